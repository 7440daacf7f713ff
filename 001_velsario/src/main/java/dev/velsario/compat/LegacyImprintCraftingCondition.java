/*
 * Gates a Tetra crafting effect by the slot being upgraded. Slots with no legacy imprint part
 * fail, and slots mapped to a part other than blade pass without looking at the item. Blade slots
 * pass only when the upgraded item's tag shows one of three markers: an imprinted material, a
 * legacy imprint entry, or a named material variant. The slot-to-part mapping, the generic variant
 * and the named-variant test all come from NamedLegacyImprintStorage and NamedBladeMaterial.
 */
package dev.velsario.compat;

import dev.velsario.forging.NamedBladeMaterial;
import dev.velsario.forging.NamedLegacyImprintStorage;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.craftingeffect.condition.CraftingEffectCondition;
import se.mickelus.tetra.module.schematic.UpgradeSchematic;

/** Passes for blade upgrades whose material is imprinted, named, or still has a legacy imprint entry. */
public final class LegacyImprintCraftingCondition implements CraftingEffectCondition {
    @Override
    public boolean test(
            ResourceLocation[] unlocks, ItemStack upgradedStack, String slot, boolean isReplacing,
            Player player, ItemStack[] materials, Map<ToolAction, Integer> tools,
            UpgradeSchematic schematic, Level world, BlockPos pos, BlockState blockState
    ) {
        String part = NamedLegacyImprintStorage.partForSlot(slot);
        // A null part means the slot has no legacy imprint mapping, so the effect is refused.
        if (part == null) return false;
        if (!"blade".equals(part)) return true;
        // A null stack, one reporting m_41619_, or one without a tag cannot carry any marker, so
        // it fails.
        if (upgradedStack == null || upgradedStack.m_41619_()) return false;
        CompoundTag tag = upgradedStack.m_41783_();
        if (tag == null) return false;
        // The slot key holds the module placed in that slot, and that module's material sits under
        // module + "_material".
        String module = tag.m_128461_(slot);
        // For example, with part blade this is true only when that material string equals
        // genericVariant("blade").
        boolean materialImprinted = !module.isEmpty()
                && NamedLegacyImprintStorage.genericVariant(part).equals(tag.m_128461_(module + "_material"));
        // A string entry for this part in the legacy imprint compound (10 = compound, 8 = string)
        boolean durabilityImprinted = tag.m_128425_("blade_tetra_named_imprints", 10)
                && tag.m_128469_("blade_tetra_named_imprints").m_128425_(part, 8);
        String current = tag.m_128461_(module + "_material");
        // Any one marker is enough, and the named-variant test uses the same material string as
        // the imprint comparison.
        return materialImprinted || durabilityImprinted
                || NamedBladeMaterial.namedVariant(current);
    }
}
