// Stand-in for the blade mod's input-state capability.
package mods.flammpfeil.slashblade.capability.inputstate;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;

public final class CapabilityInputState {
    public static final Capability<IInputState> INPUT_STATE = CapabilityManager.get(IInputState.class);

    private CapabilityInputState() {}
}
