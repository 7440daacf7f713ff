// Stand-in for the blade mod's VmdAnimation: a player animation that plays frames from start to
// end of a motion file (no motion data is read here, so it leaves each part as it is).
package mods.flammpfeil.slashblade.compat.playerAnim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraft.resources.ResourceLocation;

public class VmdAnimation implements IAnimation {
    private final ResourceLocation motion;
    private final int end;
    private final boolean loop;
    private int frame;

    public VmdAnimation(ResourceLocation motion, int start, int end, boolean loop) {
        this.motion = motion;
        this.frame = start;
        this.end = end;
        this.loop = loop;
    }

    @Override public boolean isActive() { return loop || frame < end; }
    @Override public void tick() { frame++; }
    @Override public void setupAnim(float tick) {}
    @Override public Vec3f get3DTransform(String modelName, TransformType type, float tick, Vec3f value) { return value; }
}
