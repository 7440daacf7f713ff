// Stand-in for Minecraft's Camera: an eye position and a facing (yaw 0 looks toward +Z, positive
// pitch looks down), with the rotation and the look, up and left vectors that follow from it.
package net.minecraft.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float yaw;
    private float pitch;
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera (degrees for yaw and pitch). */
    public void set(Vec3 position, float yaw, float pitch) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0);
    }

    /** getPosition */
    public Vec3 m_90583_() { return position; }
    public float yaw() { return yaw; }
    public float pitch() { return pitch; }

    /** rotation: turns +Z into the look direction. */
    public Quaternionf m_253121_() { return rotation; }
    /** getLookVector */
    public Vector3f m_253058_() { return rotation.transform(new Vector3f(0, 0, 1)); }
    /** getUpVector */
    public Vector3f m_253028_() { return rotation.transform(new Vector3f(0, 1, 0)); }
    /** getLeftVector */
    public Vector3f m_252775_() { return rotation.transform(new Vector3f(1, 0, 0)); }
}
