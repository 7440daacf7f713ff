/*
 * Defines a Tetra schematic that fuses a slash art onto a modular slash blade, with no material
 * slots and no required tool levels. isRelevant gates whether it is offered: the item must be a
 * ModularSlashBladeItem with no active legacy fusion and a fusion candidate, while
 * ProgrammaticFusionPlan.from returns nothing. matchesRequirements, isApplicableForSlot and
 * isMaterialsValid all funnel into that check. applyUpgrade works on a copy, asks
 * ProgrammaticFusionAttunement to confirm it, then syncs the blade state and refreshes the modular
 * identifier.
 */
package dev.velsario.forging;

import dev.velsario.combat.LegacyFusionHandler;
import dev.velsario.combat.ProgrammaticFusionAttunement;
import dev.velsario.combat.ProgrammaticFusionPlan;
import dev.velsario.item.ModularSlashBladeItem;

import java.util.Map;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.items.modular.IModularItem;
import se.mickelus.tetra.module.data.GlyphData;
import se.mickelus.tetra.module.schematic.BaseSchematic;
import se.mickelus.tetra.module.schematic.CraftingContext;
import se.mickelus.tetra.module.schematic.SchematicType;

public final class ProgrammaticFusionSchematic extends BaseSchematic {
    public static final String KEY = "slashblade/fuse_slash_art";
    private static final String TEXT = "blade_tetra.schematic.fuse_slash_art.";

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String getName() {
        return Component.m_237115_(TEXT + "name").getString();
    }

    @Override
    public String[] getSources() {
        return new String[] { "blade_tetra" };
    }

    @Override
    public String getDescription(ItemStack stack) {
        NamedLegacyParts parts = NamedLegacyParts.fromStack(stack);
        // Both the saya and the tsuba must resolve; otherwise the description is empty rather than
        // a partial sentence.
        if (parts.saya() == null || parts.tsuba() == null) return "";
        return Component.m_237110_(TEXT + "description",
                Component.m_237115_(parts.saya().translationKey()),
                Component.m_237115_(parts.tsuba().translationKey())).getString();
    }

    @Override
    public int getNumMaterialSlots() {
        // With zero material slots, the slot name, placeholders and required quantity below are
        // all empty or zero.
        return 0;
    }

    @Override
    public String getSlotName(ItemStack stack, int slot) {
        return "";
    }

    @Override
    public ItemStack[] getSlotPlaceholders(ItemStack stack, int slot) {
        return new ItemStack[0];
    }

    @Override
    public int getRequiredQuantity(ItemStack stack, int slot, ItemStack material) {
        return 0;
    }

    @Override
    public boolean isRelevant(ItemStack stack) {
        // The last two checks require a candidate while from still returns null. Once from yields
        // a plan for the stack, the schematic is no longer offered.
        return stack != null
                && stack.m_41720_() instanceof ModularSlashBladeItem
                && LegacyFusion.active(stack) == null
                && ProgrammaticFusionPlan.candidate(stack) != null
                && ProgrammaticFusionPlan.from(stack) == null;
    }

    @Override
    public boolean matchesRequirements(CraftingContext context) {
        return context != null && isRelevant(context.targetStack);
    }

    @Override
    public boolean isApplicableForSlot(String slot, ItemStack stack) {
        return "slashblade/blade".equals(slot) && isRelevant(stack);
    }

    @Override
    public boolean acceptsMaterial(ItemStack stack, String slot, int materialSlot, ItemStack material) {
        return false;
    }

    @Override
    public boolean isMaterialsValid(ItemStack stack, String slot, ItemStack[] materials) {
        // The materials array is ignored; validity reduces to the slot being the blade slot and
        // the stack being relevant.
        return isApplicableForSlot(slot, stack);
    }

    @Override
    public boolean isIntegrityViolation(Player player, ItemStack stack, ItemStack[] materials, String slot) {
        return false;
    }

    @Override
    public Map<ToolAction, Integer> getRequiredToolLevels(ItemStack stack, ItemStack[] materials) {
        return Map.of();
    }

    @Override
    public SchematicType getType() {
        return SchematicType.other;
    }

    @Override
    public GlyphData getGlyph() {
        return new GlyphData(144, 16);
    }

    @Override
    public ItemStack applyUpgrade(ItemStack stack, ItemStack[] materials, boolean consume, String slot, Player player) {
        // The input stack is never passed to the mutating calls; they all act on this copy, which
        // is returned even when validation or confirmation fails.
        ItemStack crafted = stack.m_41777_();
        if (!isMaterialsValid(stack, slot, materials) || !ProgrammaticFusionAttunement.confirm(crafted)) {
            return crafted;
        }
        // The sync runs only if the copy exposes the SlashBlade state capability. The identifier
        // update below runs for every confirmed result either way.
        crafted.getCapability(ItemSlashBlade.BLADESTATE)
                .ifPresent(state -> LegacyFusionHandler.sync(crafted, state));
        IModularItem.updateIdentifier(crafted);
        return crafted;
    }
}
