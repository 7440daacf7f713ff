/*
 * Builds shard paths around a center: a clamped cubic Bezier carries launch and return, a tilted
 * ellipse carries the orbit, and launch ends on the orbit moving along it.
 */
package dev.velsario.client.sakura;

import net.minecraft.world.phys.Vec3;

public final class SakuraShardTrajectory {
    public static final int LAUNCH_TICKS=4;
    public static final int SLASH_TICKS=7;
    public static final int RETURN_TICKS=7;

    /**
     * t is clamped to 0..1; at t=0.5 the four weights are 0.125, 0.375, 0.375, 0.125.
     */
    public static Vec3 cubic(Vec3 a,Vec3 b,Vec3 c,Vec3 d,double t){
        t=Math.max(0.0,Math.min(1.0,t));
        double inverse=1.0-t;
        return a.m_82490_(inverse*inverse*inverse)
                .m_82549_(b.m_82490_(3.0*inverse*inverse*t))
                .m_82549_(c.m_82490_(3.0*inverse*t*t))
                .m_82549_(d.m_82490_(t*t*t));
    }

    private static Vec3 planeRight(Vec3 forward){
        // Forward (1,0,0) gives (0,0,1); a vertical forward gives near-zero length, so the x axis
        // is used instead.
        Vec3 side=new Vec3(-forward.f_82481_,0.0,forward.f_82479_);
        return side.m_82556_()<0.001?new Vec3(1,0,0):side.m_82541_();
    }

    public static Vec3 orbit(Vec3 center,Vec3 forward,int index,int stage,double t){
        double sign=((index+stage)&1)==0?1.0:-1.0;
        double angle=(index*2.399963)+sign*t*Math.PI*2.0;
        // Index 0 at stage 3 tilts by -0.12-0.28=-0.40 rad.
        double tilt=(stage-3.5)*0.24+(index%3-1)*0.28;
        Vec3 side=planeRight(forward);
        Vec3 up=new Vec3(0,1,0);
        Vec3 axis=side.m_82490_(Math.cos(tilt)).m_82549_(up.m_82490_(Math.sin(tilt)));
        Vec3 vertical=up.m_82490_(Math.cos(tilt)).m_82546_(side.m_82490_(Math.sin(tilt)));
        // Index 5 at stage 6 gives 0.62+0.16+0.20=0.98.
        double radius=0.62+(index%4)*0.16+(stage>=5?0.20:0.0);
        return center.m_82549_(axis.m_82490_(Math.cos(angle)*radius))
                .m_82549_(vertical.m_82490_(Math.sin(angle)*radius*0.68))
                .m_82549_(forward.m_82490_(Math.sin(angle*2.0)*0.34));
    }

    public static Vec3 launch(Vec3 start,Vec3 center,Vec3 forward,int index,int stage,double t){
        Vec3 end=orbit(center,forward,index,stage,0.0);
        // Finite-difference orbit tangent scaled by 1000/5.25, so the curve reaches the orbit
        // already moving along it.
        Vec3 tangent=orbit(center,forward,index,stage,0.001).m_82546_(end).m_82490_(190.47619047619045);
        return cubic(start,start.m_82549_(forward.m_82490_(1.25)).m_82520_(0,0.25,0),end.m_82546_(tangent),end,t);
    }

    public static Vec3 returning(Vec3 start,Vec3 velocity,Vec3 home,double t){
        // Both end controls are home, so the path settles there with no end slope.
        return cubic(start,start.m_82549_(velocity.m_82490_(2.3333333333333335)),home,home,t);
    }

    public static Vec3 approach(Vec3 from,Vec3 to,double maximum){
        Vec3 delta=to.m_82546_(from);
        // Origin toward (3,4,0) with maximum 2 gives (1.2,1.6,0); closer targets are returned
        // exactly.
        return delta.m_82556_()>maximum*maximum?from.m_82549_(delta.m_82541_().m_82490_(maximum)):to;
    }

    private SakuraShardTrajectory(){}
}
