/*
 * Draws curved blood streams while a blade flow is active: one along the blade itself and one from
 * the player's chest through the elbow to the hand. The blade stream is drawn inside capture
 * during the blade render, which also records the hand's world position per player. The arm stream
 * is drawn later, after particles, from those anchors. The AFTER_SKY stage must run first so the
 * view matrix and camera position used to convert pose coordinates into world space are current.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.velsario.config.ClientVisualConfig;
import dev.velsario.easteregg.AkatsukiBloodBlade;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class AkatsukiBloodFlowClient {
    /**
     * World-space grip position and the game time it was recorded at.
     */
    private record Anchor(Vec3 grip,long at){}
    private static final Map<UUID,Anchor> ANCHORS=new HashMap<>();
    private static final Matrix4f VIEW=new Matrix4f();
    private static Vec3 camera=Vec3.f_82478_; private static ClientLevel world; private static boolean ready;
    private static float intensity(){ return ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get()?ClientVisualConfig.BLADE_COMBAT_VFX_INTENSITY.get().floatValue():0;}
    static void capture(Player p,RenderOverrideEvent e,AkatsukiBloodGeometry.Frame frame,float unit,float amount,AkatsukiBloodBlade.Flow flow){
        if(flow==null||intensity()<=0)return;
        boolean first=SenbonzakuraDispersedRender.firstPersonPass();
        // Anchors are taken only from third-person passes, once the stage handler has stored the
        // view matrix for this frame.
        if(!first&&ready){
            // world-space grip position, remembered for the arm stream drawn after particles
            Vector3f v=new Matrix4f(VIEW).invert().mul(e.getPoseStack().m_85850_().m_252922_()).transformPosition(new Vector3f(frame.grip()));
            Vec3 grip=new Vec3(v.x,v.y,v.z).m_82549_(camera);
            // Rejects grips more than 4 blocks from the player; past 128 entries the whole map is
            // cleared rather than trimmed.
            if(Double.isFinite(grip.f_82479_)&&grip.m_82557_(p.m_20182_())<16){if(ANCHORS.size()>128)ANCHORS.clear();ANCHORS.put(p.m_20148_(),new Anchor(grip,p.m_9236_().m_46467_()));}
        }
        VertexConsumer b=e.getBuffer().m_6299_(AkatsukiBloodRenderType.BLOOD);Matrix4f matrix=e.getPoseStack().m_85850_().m_252922_();
        // Outgoing, the blade stream waits until progress 0.18 and reaches its head at 1;
        // returning, it finishes by progress 0.65.
        float head=flow.returning()?flow.progress()/.65f:(flow.progress()-.18f)/.82f;
        Vector3f end=frame.point(2.25f*amount/unit,1f,0f,0);
        // In first person the stream starts 0.16 view units behind the grip, against the blade
        // direction.
        Vector3f start=new Vector3f(frame.grip());if(first)start.fma(-.16f/unit,frame.direction());
        // The control point sits 45% of the way toward the tip, bowed out by 0.8 blade widths
        // along the normal.
        Vector3f mid=new Vector3f(start).lerp(end,.45f).fma(frame.width()*.8f,frame.normal());
        streams(b,matrix,vec(start),vec(mid),vec(end),head,flow.returning(),
                frame.width()*(flow.returning()?.24:.16),frame.normal(),(flow.returning()?.75f+.25f*flow.strength():.65f+.35f*flow.strength())*intensity());
    }
    @SubscribeEvent public static void stage(RenderLevelStageEvent e){
        Minecraft mc=Minecraft.m_91087_();
        // A new level invalidates all anchors and the stored view.
        if(world!=mc.f_91073_){world=mc.f_91073_;ANCHORS.clear();ready=false;}
        if(e.getStage()==RenderLevelStageEvent.Stage.AFTER_SKY){VIEW.set(e.getPoseStack().m_85850_().m_252922_());camera=e.getCamera().m_90583_();ready=true;return;}
        if(e.getStage()!=RenderLevelStageEvent.Stage.AFTER_PARTICLES||world==null||intensity()<=0)return;
        MultiBufferSource.BufferSource buffers=mc.m_91269_().m_110104_();VertexConsumer b=null;
        float partial=e.getPartialTick();double distance=ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get();
        for(Player p:world.m_6907_()){
            if(!p.m_6084_()||p.m_20145_()||p.m_20238_(camera)>distance*distance||(p==mc.f_91074_&&mc.f_91066_.m_92176_().m_90612_()))continue;
            AkatsukiBloodBlade.Flow flow=AkatsukiBloodBlade.flow(p,p.m_21205_(),partial);Anchor anchor=ANCHORS.get(p.m_20148_());
            // Anchors older than one tick are treated as stale, since the blade was not rendered
            // recently enough to place the hand.
            if(flow==null||anchor==null||world.m_46467_()-anchor.at>1)continue;
            if(b==null)b=buffers.m_6299_(AkatsukiBloodRenderType.BLOOD);
            double yaw=Math.toRadians(Mth.m_14189_(partial,p.f_20884_,p.f_20883_));int hand=p.m_5737_()==HumanoidArm.RIGHT?1:-1;
            Vec3 right=new Vec3(Math.cos(yaw)*hand,0,Math.sin(yaw)*hand);Vec3 position=new Vec3(Mth.m_14139_(partial,p.f_19790_,p.m_20185_()),Mth.m_14139_(partial,p.f_19791_,p.m_20186_()),Mth.m_14139_(partial,p.f_19792_,p.m_20189_()));
            Vec3 chest=position.m_82520_(0,p.m_6047_()?1.05:1.28,0).m_82549_(right.m_82490_(.12));Vec3 handPoint=anchor.grip;
            Vec3 elbow=chest.m_165921_(handPoint,.48).m_82549_(right.m_82490_(.15)).m_82520_(0,-.08,0);
            // Outgoing, the arm stream runs during progress 0 to 0.43, before the blade stream;
            // returning, it runs during 0.5 to 1, after the blade stream has pulled back. Example:
            // outgoing progress 0.43 gives arm head 1 and blade head 0.305.
            float head=flow.returning()?(flow.progress()-.5f)/.5f:flow.progress()/.43f;
            // Falls back to the z axis when the arm line is nearly parallel to the side vector.
            Vec3 normal=right.m_82537_(handPoint.m_82546_(chest));if(normal.m_82556_()<1.0e-3)normal=new Vec3(0,0,1);else normal=normal.m_82541_();
            // Points are made camera-relative because the stage pose matrix does not include the
            // camera position.
            streams(b,e.getPoseStack().m_85850_().m_252922_(),chest.m_82546_(camera),elbow.m_82546_(camera),handPoint.m_82546_(camera),head,flow.returning(),
                    flow.returning()?.035:.025,new Vector3f((float)normal.f_82479_,(float)normal.f_82480_,(float)normal.f_82481_),(flow.returning()?.75f+.25f*flow.strength():.65f+.35f*flow.strength())*intensity());
        }
        // Anchors are pruned after two ticks without a refresh.
        if(b!=null)buffers.m_109912_(AkatsukiBloodRenderType.BLOOD);ANCHORS.entrySet().removeIf(a->world.m_46467_()-a.getValue().at>2);
    }
    private static Vec3 vec(Vector3f v){return new Vec3(v.x,v.y,v.z);}
    // quadratic Bezier through a, with control point c, to b
    private static Vec3 curve(Vec3 a,Vec3 c,Vec3 b,double t){return a.m_82490_((1-t)*(1-t)).m_82549_(c.m_82490_(2*t*(1-t))).m_82549_(b.m_82490_(t*t));}
    /**
     * Each strand's head leads the previous by 0.13; a head of phase*1.4 lets the 0.48-long tail
     * of eight 0.06 segments almost reach the end at phase 1. Segments entirely outside 0..1 are
     * skipped and the rest clipped; inward reverses the parameter so the stream runs from end to
     * start.
     */
    private static void streams(VertexConsumer b,Matrix4f m,Vec3 start,Vec3 control,Vec3 end,float phase,boolean inward,double width,Vector3f n,float a){
        int strands=ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get()==0?2:3;Vec3 side=vec(n).m_82541_();
        for(int s=0;s<strands;s++){float head=phase*1.4f-s*.13f;for(int i=0;i<8;i++){double t0=head-i*.06,t1=t0-.06;if(t0<=0||t1>=1)continue;
            t0=Math.min(1,t0);t1=Math.max(0,t1);double u0=inward?1-t0:t0,u1=inward?1-t1:t1;
            // The sin(pi*u) factor pins the wave to zero at both ends so strands meet at start and
            // end. Example: phase 0.5 puts strand 0's head at 0.7 and its last segment at 0.22 to
            // 0.28.
            double wave0=Math.sin(u0*Math.PI*2+s*2)*width*2*Math.sin(u0*Math.PI),wave1=Math.sin(u1*Math.PI*2+s*2)*width*2*Math.sin(u1*Math.PI);
            // Ribbon width and alpha fade toward the tail; the second, perpendicular ribbon at
            // half alpha keeps the strand visible edge-on.
            Vec3 a0=curve(start,control,end,u0).m_82549_(side.m_82490_(wave0)),a1=curve(start,control,end,u1).m_82549_(side.m_82490_(wave1));Vec3 w=side.m_82490_(width*(1-i/10.0));
            int alpha=(int)(Math.min(1,a)*230*(1-i/9f));quad(b,m,a0.m_82549_(w),a1.m_82549_(w),a1.m_82546_(w),a0.m_82546_(w),alpha,i==0);
            Vec3 cross=a1.m_82546_(a0).m_82537_(side);if(cross.m_82556_()>1.0e-8){cross=cross.m_82541_().m_82490_(width*.55);quad(b,m,a0.m_82549_(cross),a1.m_82549_(cross),a1.m_82546_(cross),a0.m_82546_(cross),alpha/2,i==0);} }}
    }
    private static void quad(VertexConsumer b,Matrix4f m,Vec3 a,Vec3 c,Vec3 d,Vec3 f,int alpha,boolean hot){
        // The leading segment uses the brighter color.
        for(Vec3 v:new Vec3[]{a,c,d,f})b.m_252986_(m,(float)v.f_82479_,(float)v.f_82480_,(float)v.f_82481_).m_6122_(hot?255:190,hot?92:8,hot?110:35,alpha).m_5752_();
    }
    private AkatsukiBloodFlowClient(){}
}
