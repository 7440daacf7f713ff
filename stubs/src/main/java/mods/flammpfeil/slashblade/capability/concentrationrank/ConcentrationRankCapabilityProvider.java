// Stand-in for the blade mod's concentration-rank provider (the same capability).
package mods.flammpfeil.slashblade.capability.concentrationrank;

import net.minecraftforge.common.capabilities.Capability;

public final class ConcentrationRankCapabilityProvider {
    public static final Capability<IConcentrationRank> RANK_POINT = CapabilityConcentrationRank.RANK_POINT;

    private ConcentrationRankCapabilityProvider() {}
}
