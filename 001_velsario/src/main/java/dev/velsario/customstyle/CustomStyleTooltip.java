/*
 * Adds custom style details to the tooltips of Tetra scroll items on the client. The style name is
 * shown in gold and the action count in gray, followed by each action in dark gray, named by
 * CustomStyleEditorScreen.actionName. Scrolls for which CustomStyleScrolls.read returns null get
 * no extra lines.
 */
package dev.velsario.customstyle;

import dev.velsario.client.CustomStyleEditorScreen;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import se.mickelus.tetra.blocks.scroll.ScrollItem;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CustomStyleTooltip {
    private CustomStyleTooltip() {}

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (event.getItemStack().m_41720_() != ScrollItem.instance) return;
        CustomStyleSpec spec = CustomStyleScrolls.read(event.getItemStack());
        if (spec == null) return;
        event.getToolTip().add(Component.m_237110_(
                "tooltip.blade_tetra.custom_style.name", spec.name())
                .m_130940_(ChatFormatting.GOLD));
        event.getToolTip().add(Component.m_237110_(
                "tooltip.blade_tetra.custom_style.count",
                spec.actions().size()).m_130940_(ChatFormatting.GRAY));
        // Numbering is one-based: i + 1 is added before the string join, so i = 0 shows "1. ", not
        // "01. ".
        for (int i = 0; i < spec.actions().size(); i++) {
            event.getToolTip().add(Component.m_237113_(i + 1 + ". ").m_7220_(
                    CustomStyleEditorScreen.actionName(spec.actions().get(i)))
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
