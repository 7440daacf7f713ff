/*
 * Client tooltip hook that builds a slash-art line from the fusion plan's name and puts it in
 * place of the first existing line with the same translation key, or adds it at the end when there
 * is none.
 */
package dev.velsario.client;

import dev.velsario.combat.ProgrammaticFusionPlan;
import dev.velsario.item.ModularSlashBladeItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A modular blade whose saya and tsuba are attuned shows its fusion, named from the two arts, on
 * its slash art line (added at the end when the tooltip has none).
 */
@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class FusionNameTooltip {
    private static final String LINE = "slashblade.tooltip.slash_art";

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (!(event.getItemStack().m_41720_() instanceof ModularSlashBladeItem)) return;
        ProgrammaticFusionPlan plan = ProgrammaticFusionPlan.from(event.getItemStack());
        // No plan means the saya and tsuba are not attuned, so the tooltip is left as it is.
        if (plan == null) return;
        // Uses the same key as the line it replaces, with the fusion name as its argument, in
        // grey.
        Component line = Component.m_237110_(LINE, ProgrammaticFusionNameGrammar.name(plan)).m_130940_(ChatFormatting.GRAY);
        List<Component> tooltip = event.getToolTip();
        for (int i = 0; i < tooltip.size(); i++) {
            // Only translatable lines with exactly this key match; the first match is replaced and
            // the method returns, so any later duplicate is left.
            if (tooltip.get(i).m_214077_() instanceof TranslatableContents contents && LINE.equals(contents.m_237508_())) {
                tooltip.set(i, line);
                return;
            }
        }
        tooltip.add(line);
    }

    private FusionNameTooltip() {
    }
}
