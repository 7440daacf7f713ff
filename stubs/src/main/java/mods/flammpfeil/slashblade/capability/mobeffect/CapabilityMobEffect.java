// Stand-in for the blade mod's CapabilityMobEffect: the capability key of an entity's mob-effect state.
package mods.flammpfeil.slashblade.capability.mobeffect;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;

public final class CapabilityMobEffect {
    public static final Capability<IMobEffectState> MOB_EFFECT = CapabilityManager.get(IMobEffectState.class);

    private CapabilityMobEffect() {}
}
