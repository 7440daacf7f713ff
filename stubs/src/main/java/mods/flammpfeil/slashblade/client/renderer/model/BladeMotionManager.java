// Stand-in for the blade mod's BladeMotionManager: the VMD motions of the combo states, by file;
// no motion data is read here, so each motion has no frames.
package mods.flammpfeil.slashblade.client.renderer.model;

import java.util.HashMap;
import java.util.Map;

import jp.nyatla.nymmd.MmdVmdMotionMc;

import mods.flammpfeil.slashblade.init.DefaultResources;

import net.minecraft.resources.ResourceLocation;

public final class BladeMotionManager {
    private static final BladeMotionManager INSTANCE = new BladeMotionManager();
    private final Map<ResourceLocation, MmdVmdMotionMc> motions = new HashMap<>();

    public static BladeMotionManager getInstance() { return INSTANCE; }

    /** The motion of the file; null gives the default motion. */
    public MmdVmdMotionMc getMotion(ResourceLocation location) {
        return motions.computeIfAbsent(location == null ? DefaultResources.ExMotionLocation : location, l -> new MmdVmdMotionMc(0));
    }
}
