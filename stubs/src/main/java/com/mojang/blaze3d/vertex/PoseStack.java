// Stand-in for blaze3d's PoseStack: a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void m_85836_() {
        Pose top = poses.peek();
        poses.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }
    public void m_85849_() { poses.pop(); }
    public Pose m_85850_() { return poses.peek(); }
    public void m_85837_(double x, double y, double z) { poses.peek().pose.translate((float) x, (float) y, (float) z); }
    /**
     * Only the pose matrix is scaled here; Minecraft's scale also adjusts the normal matrix,
     * flipping or rescaling it for negative or uneven scales.
     */
    public void m_85841_(float x, float y, float z) { poses.peek().pose.scale(x, y, z); }
    /** translate */
    public void m_252880_(float x, float y, float z) { poses.peek().pose.translate(x, y, z); }
    /** mulPose */
    public void m_252781_(Quaternionf rotation) {
        poses.peek().pose.rotate(rotation);
        poses.peek().normal.rotate(rotation);
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {
        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }

    /** mulPoseMatrix */
    public void m_252931_(Matrix4f matrix) { poses.peek().pose.mul(matrix); }
}
