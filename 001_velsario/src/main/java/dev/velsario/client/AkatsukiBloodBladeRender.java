/*
 * Draws a glowing extension past the point of modular blade models during the blade render
 * override, then hands the same frame to the flow and thread visuals. Each model part's tip frame
 * is found once by scanning its steel-textured faces, calibrated by AkatsukiBloodGeometry and kept
 * in an LRU cache. Per frame, the current pose matrix converts a fixed view-space length into
 * model units. The extension is a tapered four-sided tube followed by two thin glow ribbons along
 * its side edges.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.velsario.client.awakening.AwakeningVisualController;
import dev.velsario.client.awakening.FloatingBladeRenderer;
import dev.velsario.easteregg.AkatsukiBloodBlade;
import dev.velsario.easteregg.AkatsukiBloodRules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class AkatsukiBloodBladeRender {
    /**
     * Cache key for one model part: the same model with a different target gets its own frame.
     */
    private record Key(WavefrontObject model, String target) {}
    // Access-ordered cache of calibrated tip frames, capped at 64 model parts
    private static final Map<Key, Optional<AkatsukiBloodGeometry.Frame>> TIPS = new LinkedHashMap<>(32, .75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Key, Optional<AkatsukiBloodGeometry.Frame>> e){ return size()>64; }
    };

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void render(RenderOverrideEvent e){
        // Internal texture passes and floating-blade renders are skipped, and only the blade and
        // damaged-blade targets are handled.
        if (MaterialTextureManager.internalPass() || FloatingBladeRenderer.isRendering()
                || !(e.getOriginalTarget().equals("blade") || e.getOriginalTarget().equals("blade_damaged"))) return;
        Player p = SenbonzakuraDispersedRender.owner(e.getStack());
        if (p == null || AwakeningVisualController.presenting(p)) return;
        float partial = Minecraft.m_91087_().getPartialTick();
        float a = AkatsukiBloodBlade.visibleFraction(p, e.getStack(), partial);
        AkatsukiBloodBlade.Flow flow = AkatsukiBloodBlade.flow(p, e.getStack(), partial);
        // A flow can still need its stream drawn while the extension is invisible, so both must be
        // negligible to stop here.
        if (a <= .001f && flow == null) return;
        ISlashBladeState state = e.getStack().getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        if (state == null) return;
        ResourceLocation id = state.getModel().orElse(null);
        if (id == null || !id.m_135827_().equals("blade_tetra")
                || !id.m_135815_().startsWith("model/modular/")) return;
        // Failed calibrations are cached as empty too, so a model part with no usable faces is
        // scanned only once.
        AkatsukiBloodGeometry.Frame tip = TIPS.computeIfAbsent(new Key(e.getOriginalModel(),e.getOriginalTarget()),AkatsukiBloodBladeRender::tip).orElse(null);
        if (tip == null) return;
        Matrix4f matrix = e.getPoseStack().m_85850_().m_252922_();
        // How much the pose matrix stretches one model unit along the blade; dividing by it keeps
        // the extension a fixed size on screen regardless of model scale.
        float unit = matrix.transformDirection(new Vector3f(tip.direction())).length();
        if (!Float.isFinite(unit) || unit < 1.0e-5f) return;
        // Example: a=1 and unit=0.5 give 4.5 model units, which is 2.25 after the pose transform.
        float length = 2.25f * a / unit;
        // Both captures run before the visibility check so flow streams and threads appear even
        // while the extension is fully hidden.
        AkatsukiBloodFlowClient.capture(p, e, tip, unit, a, flow);
        AkatsukiThreadVisual.capture(p, e, tip, unit, a);
        if (a <= .001f) return;
        VertexConsumer b = e.getBuffer().m_6299_(AkatsukiBloodRenderType.BLOOD);
        // ts runs from -0.14, reaching back over the blade by the frame's overlap, to 1 at the
        // point; ws tapers the half-width from full to 0 there.
        float[] ts = {-.14f, 0f, .22f, .55f, .84f, 1f};
        float[] ws = {1f, .68f, .65f, .48f, .22f, 0f};
        // Five segments times four sides: side k+1 = 4 wraps to side 0 through point's side&3,
        // closing the diamond tube.
        for(int i=0;i<ts.length-1;i++) for(int k=0;k<4;k++){
            Vector3f p00=tip.point(length,ts[i],ws[i],k), p10=tip.point(length,ts[i+1],ws[i+1],k), p11=tip.point(length,ts[i+1],ws[i+1],k+1), p01=tip.point(length,ts[i],ws[i],k+1);
            vertex(b,e,p00,ts[i],k);vertex(b,e,p10,ts[i+1],k);vertex(b,e,p11,ts[i+1],k+1);vertex(b,e,p01,ts[i],k+1);
        }
        // Sides 0 and 2 are the two width-axis edges; each ribbon is pushed 1.5% outward and spans
        // a quarter of the thickness on each side of that edge.
        for(int edge:new int[]{0,2}) for(int i=0;i<ts.length-1;i++){
            Vector3f a0=tip.point(length,ts[i],ws[i]*1.015f,edge),a1=tip.point(length,ts[i+1],ws[i+1]*1.015f,edge);
            Vector3f inward=new Vector3f(tip.normal()).mul(tip.thickness()*.25f);
            glow(b,e,new Vector3f(a0).sub(inward),ts[i]);glow(b,e,new Vector3f(a1).sub(inward),ts[i+1]);
            glow(b,e,new Vector3f(a1).add(inward),ts[i+1]);glow(b,e,new Vector3f(a0).add(inward),ts[i]);
        }
    }
    private static void vertex(VertexConsumer b,RenderOverrideEvent e,Vector3f p,float t,int k){
        // Heat starts at t=0.6 and reaches smooth(1) at the point; with hot at 1 the color is
        // (255,168,185).
        float hot=AkatsukiBloodRules.smooth((t-.6f)/.4f);
        int r=(int)(138+117*hot),g=(int)(8+160*hot),blue=(int)(30+155*hot);
        // Odd sides face along the normal; below t=0.6 they use a flat dark red, giving the faces
        // a two-tone look.
        if(((k&1)==1)&&t<.6f){r=82;g=3;blue=18;}
        // Vertices in the overlap (t<0) are fully transparent, so the tube fades in from the blade
        // surface.
        emit(b,e,p.x,p.y,p.z,r,g,blue,t<0?0:230);
    }
    private static void glow(VertexConsumer b,RenderOverrideEvent e,Vector3f p,float t){
        float hot=AkatsukiBloodRules.smooth((t-.5f)*2f);
        emit(b,e,p.x,p.y,p.z,255,(int)(36+190*hot),(int)(64+170*hot),t<0?0:220);
    }
    private static void emit(VertexConsumer b,RenderOverrideEvent e,float x,float y,float z,int r,int g,int bl,int a){
        PoseStack.Pose pose=e.getPoseStack().m_85850_();
        b.m_252986_(pose.m_252922_(),x,y,z).m_6122_(r,g,bl,a).m_5752_();
    }
    /**
     * Scans only the target group's faces; faces without texture coordinates are ignored.
     */
    private static Optional<AkatsukiBloodGeometry.Frame> tip(Key key){
        ArrayList<Vector3f[]> faces=new ArrayList<>();
        for(GroupObject group:key.model.groupObjects) if(group.name.equals(key.target))
            for(Face f:group.faces){
                if(f.textureCoordinates==null||f.textureCoordinates.length==0) continue;
                // only faces mapped entirely inside the steel region of the texture
                boolean steel=true; for(TextureCoordinate uv:f.textureCoordinates) steel&=uv.u>=0&&uv.u<=.5&&uv.v>=0&&uv.v<=.25;
                if(!steel) continue;
                Vector3f[] vertices=new Vector3f[f.vertices.length];
                for(int i=0;i<vertices.length;i++){Vertex v=f.vertices[i];vertices[i]=new Vector3f(v.x,v.y,v.z);}
                faces.add(vertices);
            }
        return AkatsukiBloodGeometry.calibrate(faces);
    }
    private AkatsukiBloodBladeRender(){}
}
