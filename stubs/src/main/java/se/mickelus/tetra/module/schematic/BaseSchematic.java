// Stand-in for the modular-tool mod's BaseSchematic: an upgrade schematic with plain defaults.
package se.mickelus.tetra.module.schematic;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.module.data.GlyphData;

public abstract class BaseSchematic implements UpgradeSchematic {
    @Override public String[] getSources() { return new String[0]; }
    @Override public String getDescription(ItemStack stack) { return ""; }
    @Override public String getSlotName(ItemStack stack, int slot) { return ""; }
    @Override public ItemStack[] getSlotPlaceholders(ItemStack stack, int slot) { return new ItemStack[0]; }

    /** Requirements hold when the schematic is relevant for the context's stack. */
    @Override public boolean matchesRequirements(CraftingContext context) {
        return context != null && isRelevant(context.targetStack);
    }

    @Override public boolean isIntegrityViolation(Player player, ItemStack stack, ItemStack[] materials, String slot) {
        return false;
    }

    @Override public Map<ToolAction, Integer> getRequiredToolLevels(ItemStack stack, ItemStack[] materials) {
        return Map.of();
    }

    @Override public SchematicType getType() { return SchematicType.other; }
    @Override public GlyphData getGlyph() { return new GlyphData(); }

    @Override public String toString() { return getClass().getSimpleName() + "[" + getKey() + "]"; }
}
