/*
 * Adds a forging-core preview to the Tetra workbench craft button tooltip. After the button's
 * update, it checks that the schematic is a composite treatise schematic, that the preview is a
 * modular slash blade, and that the materials are valid. The blade then appends its core lines to
 * a copy of the tooltip, which replaces the button's list.
 */
package dev.velsario.mixin;

import dev.velsario.forging.TreatiseForging;
import dev.velsario.item.ModularSlashBladeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import se.mickelus.tetra.blocks.workbench.gui.CraftButtonGui;
import se.mickelus.tetra.module.schematic.UpgradeSchematic;

@Mixin(value = CraftButtonGui.class, remap = false)
abstract class ForgingCraftButtonMixin {

    /**
     * The button's own tooltip lines. It can be null when update built none.
     */
    @Shadow
    private List<Component> tooltip;

    @Inject(method = "update", at = @At("TAIL"))
    private void velsaRio$previewCore(UpgradeSchematic schematic, Player player,
                                        ItemStack target, ItemStack preview,
                                        ItemStack[] materials, String slot,
                                        Map<ToolAction, Integer> tools,
                                        CallbackInfo ci) {
        // All four conditions must hold; otherwise the tooltip from update stays as it was.
        if (schematic == null
                || !TreatiseForging.isCompositeSchematic(schematic.getKey())
                || !(preview.m_41720_() instanceof ModularSlashBladeItem blade)
                || !schematic.isMaterialsValid(target, slot, materials)) return;
        // A fresh list is built, so the list object the button held before is never modified.
        List<Component> lines = tooltip == null ? new ArrayList<>()
                : new ArrayList<>(tooltip);
        int previousSize = lines.size();
        blade.appendForgingCoreTooltip(preview, lines);
        // When the blade appends nothing, a gray "none" line is added, so a valid composite
        // preview always shows a core line.
        if (lines.size() == previousSize)
            lines.add(Component.m_237115_("tooltip.blade_tetra.forging_core.none")
                    .m_130940_(ChatFormatting.GRAY));
        tooltip = lines;
    }
}
