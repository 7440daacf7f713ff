// Stand-in for Minecraft's Frustum: the view volume of a view and projection matrix, tested
// with JOML; a frustum made without matrices sees everything.
package net.minecraft.client.renderer.culling;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final FrustumIntersection intersection;

    /** A frustum that culls nothing. */
    public Frustum() { intersection = null; }

    /** view: camera-relative view matrix; projection: the projection matrix. */
    public Frustum(Matrix4f view, Matrix4f projection) {
        intersection = new FrustumIntersection(new Matrix4f(projection).mul(view));
    }

    /** isVisible */
    public boolean m_113029_(AABB box) {
        if (intersection == null) return true;
        // Tests the box as given; the game first subtracts the camera position set by prepare.
        return intersection.testAab((float) box.f_82288_, (float) box.f_82289_, (float) box.f_82290_,
                (float) box.f_82291_, (float) box.f_82292_, (float) box.f_82293_);
    }
}
