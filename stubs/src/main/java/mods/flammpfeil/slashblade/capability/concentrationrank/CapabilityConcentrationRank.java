// Stand-in for the blade mod's concentration-rank capability.
package mods.flammpfeil.slashblade.capability.concentrationrank;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;

public final class CapabilityConcentrationRank {
    public static final Capability<IConcentrationRank> RANK_POINT = CapabilityManager.get(IConcentrationRank.class);

    private CapabilityConcentrationRank() {}
}
