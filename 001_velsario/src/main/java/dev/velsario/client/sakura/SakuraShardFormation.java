/*
 * Places shards around a Frame of root, yaw, height and pitch: forward turns yaw into a horizontal
 * direction, and home spreads count shards along a half-circle arc that drifts slowly with time.
 */
package dev.velsario.client.sakura;

import net.minecraft.world.phys.Vec3;

public final class SakuraShardFormation {
    private SakuraShardFormation() {}

    public record Frame(Vec3 root, double yaw, double height, double pitch) {
        public Frame(Vec3 root, double yaw, double height) {
            this(root, yaw, height, 0.0);
        }

        public Frame interpolate(Frame next, double alpha) {
            // Yaw takes the short way round through wrap: from 3.0 to -3.0 the difference -6.0
            // wraps to about 0.28.
            return new Frame(root.m_165921_(next.root, alpha), yaw + wrap(next.yaw - yaw) * alpha,
                    height + (next.height - height) * alpha, pitch + (next.pitch - pitch) * alpha);
        }
    }

    public static double wrap(double angle) { return Math.atan2(Math.sin(angle), Math.cos(angle)); }

    public static Vec3 forward(Frame frame) {
        return new Vec3(-Math.sin(frame.yaw), 0.0, Math.cos(frame.yaw));
    }

    public static Vec3 home(Frame frame, int index, int count, double seconds) {
        // arc spans -PI/2 to PI/2 at slot centres, e.g. -1.18 for index 0 of 4; sin(arc) spreads
        // shards sideways by about 1.65, and cos(arc) raises the middle ones by up to 0.65.
        double arc = -Math.PI / 2.0 + Math.PI * (index + 0.5) / count;
        double drift = Math.sin(seconds * 0.07 + index * 1.618) * 0.055;
        Vec3 direction = forward(frame);
        Vec3 right = new Vec3(direction.f_82481_, 0.0, -direction.f_82479_);
        return frame.root.m_82520_(0.0, frame.height * 0.72, 0.0)
                .m_82546_(direction.m_82490_(0.90 + (index % 3) * 0.07))
                .m_82549_(right.m_82490_(Math.sin(arc) * (1.65 + drift)))
                .m_82520_(0.0, Math.cos(arc) * 0.65 + (index % 4 - 1.5) * 0.075, 0.0);
    }
}
