// Stand-in for the modular-tool mod's UpgradeSchematic: a workbench recipe that changes a modular item in one slot.
package se.mickelus.tetra.module.schematic;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.module.data.GlyphData;

public interface UpgradeSchematic {
    String getKey();
    String getName();
    /** Where the schematic comes from (mod ids, packs). */
    String[] getSources();
    String getDescription(ItemStack stack);

    int getNumMaterialSlots();
    String getSlotName(ItemStack stack, int slot);
    ItemStack[] getSlotPlaceholders(ItemStack stack, int slot);
    int getRequiredQuantity(ItemStack stack, int slot, ItemStack material);

    /** Whether the schematic is offered for the stack at all. */
    boolean isRelevant(ItemStack stack);
    boolean matchesRequirements(CraftingContext context);
    boolean isApplicableForSlot(String slot, ItemStack stack);
    boolean acceptsMaterial(ItemStack stack, String slot, int materialSlot, ItemStack material);
    boolean isMaterialsValid(ItemStack stack, String slot, ItemStack[] materials);
    boolean isIntegrityViolation(Player player, ItemStack stack, ItemStack[] materials, String slot);
    Map<ToolAction, Integer> getRequiredToolLevels(ItemStack stack, ItemStack[] materials);

    SchematicType getType();
    GlyphData getGlyph();

    /** The upgraded copy of the stack; consume takes the materials from their stacks. */
    ItemStack applyUpgrade(ItemStack stack, ItemStack[] materials, boolean consume, String slot, Player player);
}
