/*
 * Gives the mirror ritual's timing and geometry as pure functions of the tick: phase bounds,
 * per-facet formation and gather curves, the blade's offset and yaw while the mirror encloses and
 * bursts, and each animated facet vertex. FACETS is a fixed set of triangles built once, and a
 * facet's index drives its staggered timing, shard direction and swirl lane. FloatingBladeRenderer
 * reads bladeVisible, bladeOffset and bladeYaw for soul 2, while drawMirror passes the blade's
 * mirror-frame position to vertex as the focus.
 */
package dev.velsario.client.awakening;

import dev.velsario.easteregg.AwakeningPresentationTimeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class MirrorRitualController {
    public enum Phase { FORM, ENCLOSE, CRACK, BURST, ABSORB, END }
    public record Facet(int index, Vec3 a, Vec3 b, Vec3 c) { public Vec3 center(){return a.m_82549_(b).m_82549_(c).m_82490_(1.0/3.0);} }
    public static final List<Facet> FACETS = makeFacets();
    public static Phase phase(float t){return t<54?Phase.FORM:t<72?Phase.ENCLOSE:t<85?Phase.CRACK:t<97?Phase.BURST:t<112?Phase.ABSORB:Phase.END;}
    /**
     * Hidden from tick 56 up to 85, when the burst phase starts.
     */
    public static boolean bladeVisible(float t){return t<56||t>=85;}
    public static float crack(float t){return AwakeningPresentationTimeline.smooth(AwakeningPresentationTimeline.progress(t,72,85));}
    /**
     * Gather is staggered by i%3 over ticks 97–111; formation is staggered by (i%6)*2, starting
     * between 24 and 34 and ending between 44 and 54.
     */
    public static float gather(float t,int i){return AwakeningPresentationTimeline.smooth(AwakeningPresentationTimeline.progress(t,97+i%3,109+i%3));}
    public static float formation(float t,int i){return AwakeningPresentationTimeline.smooth(AwakeningPresentationTimeline.progress(t,24+(i%6)*2,44+(i%6)*2));}
    public static Vec3 bladeOffset(float t,Vec3 forward){
        // The net forward offset reaches .25 while enclosed, then -.85 during the burst; each term
        // fades out later.
        double enclose=.25*AwakeningPresentationTimeline.smooth(AwakeningPresentationTimeline.progress(t,40,56))*(1-AwakeningPresentationTimeline.smooth(AwakeningPresentationTimeline.progress(t,85,91)));
        double burst=-.85*AwakeningPresentationTimeline.smooth(AwakeningPresentationTimeline.progress(t,85,91))*(1-AwakeningPresentationTimeline.smooth(AwakeningPresentationTimeline.progress(t,100,112)));
        return forward.m_82490_(enclose+burst);
    }
    public static float bladeYaw(float t){return -55*AwakeningPresentationTimeline.smooth(AwakeningPresentationTimeline.progress(t,36,56))*(1-AwakeningPresentationTimeline.smooth(AwakeningPresentationTimeline.progress(t,85,92)));}
    public static Vec3 vertex(Facet f,Vec3 v,float t,Vec3 focus){
        Vec3 c=f.center(); float form=formation(t,f.index()),burst=AwakeningPresentationTimeline.smooth(AwakeningPresentationTimeline.progress(t,85,94)),absorb=gather(t,f.index());
        // Golden-angle spread so the shards scatter evenly.
        double a=f.index()*2.3999632297; Vec3 shard=new Vec3(Math.cos(a)*(.5+c.m_82553_()*.6),Math.sin(a)*.65+.12,-.35-(f.index()%4)*.12).m_82490_(burst);
        // The swirl radius .55 is scaled by sin(absorb·π), so it is zero at absorb 0 and 1, and
        // index%3 spaces the lanes 120 degrees apart.
        Vec3 b=c.m_82549_(shard); double packed=(f.index()%3)*Math.PI*2/3; Vec3 line=new Vec3(Math.cos(packed+absorb*3)*.55,Math.sin(packed+absorb*3)*.55,-.3).m_82490_(Math.sin(absorb*Math.PI)); b=b.m_165921_(focus,absorb).m_82549_(line);
        // Scaling by form·(1-absorb) collapses the triangle onto its moving centre before it forms
        // and once it is absorbed.
        Vec3 d=v.m_82546_(c).m_82524_((float)(burst*Math.sin(a)*1.6)).m_82535_((float)(burst*Math.cos(a)*1.1)).m_82490_(form*(1-absorb));
        // Unformed facets are pushed .65 outward along their centre direction, shrinking to
        // nothing as form reaches 1.
        return b.m_82549_(d).m_82549_(c.m_82541_().m_82490_((1-form)*.65));
    }
    private static List<Facet> makeFacets(){
        ArrayList<Facet> out=new ArrayList<>();
        // Each 30-degree sector adds one triangle from the origin to ring .43 and two spanning
        // rings .43 and 1, giving 36 facets whose index equals their list position.
        for(int i=0;i<12;i++){double a=i*Math.PI/6,b=(i+1)*Math.PI/6;Vec3 a0=point(a,.43),b0=point(b,.43),a1=point(a,1),b1=point(b,1);out.add(new Facet(out.size(),Vec3.f_82478_,a0,b0));out.add(new Facet(out.size(),a0,a1,b1));out.add(new Facet(out.size(),a0,b1,b0));}
        return List.copyOf(out);
    }
    /**
     * Points are stretched to .95 wide and 1.3 tall, with z set to .22·scale², e.g. about .0407 at
     * .43 and .22 at 1, which curves the mirror.
     */
    private static Vec3 point(double angle,double scale){return new Vec3(Math.cos(angle)*scale*.95,Math.sin(angle)*scale*1.3,scale*scale*.22);}
    private MirrorRitualController(){}
}
