/*
 * Draws the floating blade of an awakening session, either in the world pass or from a
 * first-person hand-pass override event, and also draws a tinted mirror copy. prepare picks a
 * renderer for a blade stack, asking registered adapters before falling back to the SlashBlade
 * model and texture. Each render path raises the rendering counter and sets shared static fields
 * before calling the prepared model, then restores them in finally. While rendering is positive,
 * the lowest-priority filter handler reads those fields to cancel sheath parts, trim the blade,
 * and swap in mirror or overlay textures, colours and lighting.
 */
package dev.velsario.client.awakening;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velsario.client.AwakeningBladeGeometry;
import dev.velsario.easteregg.AwakeningPresentationTimeline;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class FloatingBladeRenderer {
    public interface Prepared {
        void render(ItemStack appearance, PoseStack pose, MultiBufferSource buffers, int light);
    }
    public interface RendererAdapter { Prepared prepare(ItemStack appearance); }
    private static final List<RendererAdapter> ADAPTERS = new ArrayList<>();
    // Nesting depth of our own blade renders; the override filter only acts while this is positive.
    private static int rendering;
    /**
     * mirror, fraction, energy, overlayAlpha and overlayTint are read by filter during a nested
     * model render; each render method saves them first and puts them back in finally.
     */
    private static boolean mirror;
    /**
     * 1 means the whole blade; below 0.999, filter replaces blade groups with the
     * AwakeningBladeGeometry.remaining model.
     */
    private static float fraction = 1f;
    private static boolean energy;
    private static float overlayAlpha;
    private static int overlayTint;
    /**
     * VEINS is the overlay texture when energy is false; WHITE is used while energy is true, which
     * is ticks 85 to under 89.
     */
    private static final ResourceLocation VEINS = new ResourceLocation("blade_tetra", "textures/effect/awakened/ritual/energy_veins.png");
    private static final ResourceLocation WHITE = new ResourceLocation("blade_tetra", "textures/effect/awakened/ritual/white_energy.png");

    public static boolean isRendering() { return rendering > 0; }
    /**
     * Inserting at index 0 means the most recently registered adapter is asked first by prepare.
     */
    public static void registerAdapter(RendererAdapter adapter) { ADAPTERS.add(0, adapter); }
    /**
     * Returns null when no adapter answers and the stack lacks blade state, either location, the
     * resource behind a location, or a target group with faces; otherwise the renderer draws the
     * target group, then its _luminous variant.
     */
    public static Prepared prepare(ItemStack stack) {
        for (RendererAdapter adapter : ADAPTERS) { Prepared result=adapter.prepare(stack); if(result!=null)return result; }
        ISlashBladeState state = stack.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        if (state==null)return null;
        var modelLocation=state.getModel().orElse(null); var texture=state.getTexture().orElse(null); ResourceManager resources=Minecraft.m_91087_().m_91098_();
        if(modelLocation==null||texture==null||resources.m_213713_(modelLocation).isEmpty()||resources.m_213713_(texture).isEmpty())return null;
        // Broken blades need a blade_damaged group with faces, even when a blade group exists.
        WavefrontObject model=BladeModelManager.getInstance().getModel(modelLocation); String target=state.isBroken()?"blade_damaged":"blade";
        boolean valid=model.groupObjects.stream().anyMatch(group->target.equals(group.name)&&!group.faces.isEmpty()); if(!valid)return null;
        return (item,pose,buffers,light)->{ BladeRenderState.renderOverrided(item,model,target,texture,pose,buffers,light); BladeRenderState.renderOverridedLuminous(item,model,target+"_luminous",texture,pose,buffers,light); };
    }

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void filter(RenderOverrideEvent event) {
        if(!isRendering())return;
        if(AwakeningVisibility.isSheathTarget(event.getTarget())){event.setCanceled(true);return;}
        // Mirror and overlay settings can both apply; the overlay block runs later, so its colour,
        // texture and render type win.
        if(mirror){ event.setGetRenderType(BladeRenderState::getSlashBladeBlend); event.setEnableEffect(false); BladeRenderState.setCol(new Color(170,221,255,140)); }
        // Alpha goes in the top byte over the 24-bit tint: overlayAlpha .35 rounds to 89 (0x59),
        // giving 0x59FFFFFF with the white energy tint.
        if(overlayAlpha>0){ event.setPackedLightIn(0xF000F0); event.setTexture(energy?WHITE:VEINS); event.setGetRenderType(BladeRenderState::getSlashBladeBlendLuminous); event.setEnableEffect(false); BladeRenderState.setCol(Math.round(overlayAlpha*255)<<24|overlayTint); }
        // Only groups named blade... are trimmed; a null remaining model means nothing of that
        // part is left, so it is cancelled.
        if(fraction<0.999f&&event.getTarget().startsWith("blade")){
            WavefrontObject model=AwakeningBladeGeometry.remaining(event.getModel(),event.getTarget(),fraction);
            if(model==null)event.setCanceled(true); else event.setModel(model);
        }
    }

    public static Vec3 root(AwakeningSession s,float p){ var e=s.owner; return new Vec3(Mth.m_14139_(p,e.f_19790_,e.m_20185_()),Mth.m_14139_(p,e.f_19791_,e.m_20186_()),Mth.m_14139_(p,e.f_19792_,e.m_20189_())); }
    /**
     * Horizontal unit vector: yaw 0 gives (0,0,1), and hand's side axis (-f.z,0,f.x) is then
     * (-1,0,0).
     */
    public static Vec3 forward(AwakeningSession s,float p){ double y=Math.toRadians(Mth.m_14189_(p,s.owner.f_19859_,s.owner.m_146908_())); return new Vec3(-Math.sin(y),0,Math.cos(y)); }
    /**
     * The side offset of .32 uses r as is when m_5737_() is RIGHT and negated otherwise.
     */
    public static Vec3 hand(AwakeningSession s,float p){ Vec3 f=forward(s,p), r=new Vec3(-f.f_82481_,0,f.f_82479_); double side=s.owner.m_5737_()==HumanoidArm.RIGHT?1:-1; return root(s,p).m_82520_(0,s.owner.m_20192_()-.38,0).m_82549_(f.m_82490_(.38)).m_82549_(r.m_82490_(.32*side)); }
    /**
     * The altar lies profile.forward() along f and profile.height()-1.62 above the m_20192_()
     * offset, e.g. 2.2 ahead and .53 up with the Kyouka values; y then gains sin(u·π)·.22, an arc
     * peaking at .22 when u is .5, plus a .055 bob scaled by lift.
     */
    public static Vec3 position(AwakeningSession s,float p,float tick){ Vec3 f=forward(s,p); AwakeningVisualProfile profile=AwakeningVisualProfile.get(s.data.soul()); float u=AwakeningPresentationTimeline.flight(tick,s.data.soul()); Vec3 altar=root(s,p).m_82549_(f.m_82490_(profile.forward())).m_82520_(0,s.owner.m_20192_()+profile.height()-1.62,0); float lift=AwakeningPresentationTimeline.smooth(AwakeningPresentationTimeline.progress(tick,15,25))*(1-AwakeningPresentationTimeline.progress(tick,100,120)); Vec3 v=hand(s,p).m_165921_(altar,u); if(s.data.soul()==2)v=v.m_82549_(MirrorRitualController.bladeOffset(tick,f)); return v.m_82520_(0,Math.sin(tick*.14)*.055*lift+Math.sin(u*Math.PI)*.22,0); }
    public static boolean localHandPass(AwakeningSession s){ Minecraft mc=Minecraft.m_91087_(); return s.owner==mc.f_91074_&&mc.f_91066_.m_92176_().m_90612_()&&!mc.f_91066_.f_92062_&&!s.owner.m_5833_(); }
    /**
     * Any event whose original target is not blade or blade_damaged is ignored, so the blade is
     * drawn once per hand pass.
     */
    public static void renderFirstPerson(AwakeningSession s,RenderOverrideEvent event,Matrix4f worldView,Matrix4f worldProjection){ String t=event.getOriginalTarget(); if(!"blade".equals(t)&&!"blade_damaged".equals(t))return;
        Minecraft mc=Minecraft.m_91087_(); float p=mc.getPartialTick(),tick=s.age(mc.f_91073_,p); if(s.data.soul()==2&&!MirrorRitualController.bladeVisible(tick))return;
        // The hand pose is captured so blend can mix it in by u; the projection fix scales x and y
        // by world/current ratios, e.g. 1.0/1.25 gives .8.
        NativeBladePose pose=s.bladePose; pose.capture(event.getPoseStack().m_85850_().m_252922_()); PoseStack stack=new PoseStack();
        // Rebuild the world-space view under the hand pass projection so the blade lines up with the third-person position.
        Matrix4f current=RenderSystem.getProjectionMatrix(); stack.m_252931_(new Matrix4f().scaling(worldProjection.m00()/current.m00(),worldProjection.m11()/current.m11(),1f).mul(worldView));
        Vec3 cam=mc.f_91063_.m_109153_().m_90583_(); stack.m_85837_(-cam.f_82479_,-cam.f_82480_,-cam.f_82481_);
        Vec3 world=position(s,p,tick); stack.m_85837_(world.f_82479_,world.f_82480_,world.f_82481_); Vec3 f=forward(s,p); stack.m_252781_(Axis.f_252436_.m_252961_((float)Math.atan2(-f.f_82479_,f.f_82481_))); if(s.data.soul()==2)stack.m_252781_(Axis.f_252436_.m_252977_(MirrorRitualController.bladeYaw(tick)));
        // Tilt goes from -25 degrees at u=0 to angle plus idle at u=1, e.g. -12 for Kyouka with up
        // to ±8 degrees of sway before tick 85; the 1/128 scale and -20 shift match renderAt.
        float u=AwakeningPresentationTimeline.flight(tick,s.data.soul()),angle=AwakeningVisualProfile.get(s.data.soul()).angle(); float idle=tick<85?(float)Math.sin(tick*.045)*8:0; stack.m_252781_(Axis.f_252403_.m_252977_(-25+(angle+25+idle)*u)); stack.m_85841_(.0078125f,.0078125f,.0078125f); stack.m_252880_(-20,0,0); pose.blend(stack,u);
        rendering++; float oldA=fraction,oldO=overlayAlpha; boolean oldE=energy; int oldT=overlayTint; try{
            // This first pass keeps the event's own light.
            fraction=AwakeningPresentationTimeline.bladeFraction(tick,s.data.soul()); energy=tick>=85&&tick<89; s.model.render(s.appearance,stack,event.getBuffer(),event.getPackedLightIn());
            // Before tick 100 a second full-bright pass at overlayAlpha .35 lets filter lay the
            // vein or white overlay over the blade.
            if(tick<100){overlayAlpha=.35f;overlayTint=energy?0xffffff:AwakeningPresentationTimeline.tint(s.data.soul());s.model.render(s.appearance,stack,event.getBuffer(),0xF000F0);}
        }finally{fraction=oldA;overlayAlpha=oldO;energy=oldE;overlayTint=oldT;rendering--;BladeRenderState.resetCol();}
    }
    /**
     * Draws nothing when localHandPass holds; in that case the blade is left to renderFirstPerson.
     */
    public static void render(AwakeningSession s,PoseStack pose,MultiBufferSource buffers,float p,float tick){
        // Soul 2 hides the blade from tick 56 up to 85.
        if(s.data.soul()==2&&!MirrorRitualController.bladeVisible(tick))return;
        Vec3 world=position(s,p,tick); if(!localHandPass(s))renderAt(s,pose,buffers,world,tick,p);
    }
    /**
     * The push here and the pop in finally leave the caller's PoseStack unchanged even if
     * rendering throws.
     */
    private static void renderAt(AwakeningSession s,PoseStack pose,MultiBufferSource buffers,Vec3 world,float tick,float p){
        pose.m_85836_(); rendering++; float oldA=fraction,oldO=overlayAlpha; boolean oldE=energy; int oldT=overlayTint; try{
            fraction=AwakeningPresentationTimeline.bladeFraction(tick,s.data.soul()); energy=tick>=85&&tick<89;
            pose.m_85837_(world.f_82479_,world.f_82480_,world.f_82481_); Vec3 f=forward(s,p); pose.m_252781_(Axis.f_252436_.m_252961_((float)Math.atan2(-f.f_82479_,f.f_82481_))); if(s.data.soul()==2)pose.m_252781_(Axis.f_252436_.m_252977_(MirrorRitualController.bladeYaw(tick))); float u=AwakeningPresentationTimeline.flight(tick,s.data.soul()),angle=AwakeningVisualProfile.get(s.data.soul()).angle(); float idle=tick<85?(float)Math.sin(tick*.045)*8:0; pose.m_252781_(Axis.f_252403_.m_252977_(-25+(angle+25+idle)*u)); pose.m_85841_(.0078125f,.0078125f,.0078125f); pose.m_252880_(-20,0,0); s.bladePose.blend(pose,u);
            s.model.render(s.appearance,pose,buffers,0xF000F0);
            // Overlay strength pulses as .25+.3·sin²(.2·tick), between .25 and .55, peaking near
            // tick 7.85; soul 2 uses a flat .14.
            if(tick<100){overlayAlpha=s.data.soul()==2?.14f:.25f+.3f*(float)Math.pow(Math.sin(tick*.2),2);overlayTint=energy?0xffffff:AwakeningPresentationTimeline.tint(s.data.soul());s.model.render(s.appearance,pose,buffers,0xF000F0);overlayAlpha=0;}
        }finally{ fraction=oldA; energy=oldE; overlayAlpha=oldO; overlayTint=oldT; rendering--; BladeRenderState.resetCol(); pose.m_85849_(); }
    }
    /**
     * Draws a full, untrimmed copy with no overlay and the mirror flag set, so filter switches to
     * the blend render type with the pale blue translucent colour.
     */
    public static void renderMirror(Prepared model,ItemStack appearance,PoseStack pose,MultiBufferSource buffers){ float a=fraction,o=overlayAlpha; boolean m=mirror; rendering++; try{fraction=1;overlayAlpha=0;mirror=true;BladeRenderState.setCol(new Color(170,221,255,140));model.render(appearance,pose,buffers,0xF000F0);}finally{fraction=a;overlayAlpha=o;mirror=m;rendering--;BladeRenderState.resetCol();} }
    private FloatingBladeRenderer(){}
}
