// Stand-in for Forge's ViewportEvent: changes to the view of a frame.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
    private final Camera camera;
    private final double partialTick;

    protected ViewportEvent(Camera camera, double partialTick) {
        this.camera = camera;
        this.partialTick = partialTick;
    }

    /**
     * Forge names this getCamera(), and Forge's ComputeCameraAngles also carries the yaw, with
     * getYaw and setYaw, which this stub lacks.
     */
    public Camera camera() { return camera; }
    public double getPartialTick() { return partialTick; }

    /** The camera's pitch and roll, in degrees, which listeners may change. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float pitch;
        private float roll;

        public ComputeCameraAngles(Camera camera, double partialTick, float pitch, float roll) {
            super(camera, partialTick);
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getPitch() { return pitch; }
        public void setPitch(float value) { pitch = value; }
        public float getRoll() { return roll; }
        public void setRoll(float value) { roll = value; }
    }
}
