// Stand-in for the modular-tool mod's CraftingEffectCondition: a test on an upgrade at the workbench.
package se.mickelus.tetra.craftingeffect.condition;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.module.schematic.UpgradeSchematic;

public interface CraftingEffectCondition {
    boolean test(ResourceLocation[] unlocks, ItemStack upgradedStack, String slot, boolean isReplacing,
                 Player player, ItemStack[] materials, Map<ToolAction, Integer> tools,
                 UpgradeSchematic schematic, Level world, BlockPos pos, BlockState blockState);
}
