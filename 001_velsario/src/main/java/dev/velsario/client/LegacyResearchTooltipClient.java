/*
 * Handles client item tooltips for named blades by adding imprint hints. An item with no imprint
 * kind gets nothing. An extractable item gets a gold ready line, and one blocked only by
 * durability gets a grey repair line. Holding Alt lists each part that is not FULL with its
 * support level, and the catalog id line depends on a tooltip flag.
 */
package dev.velsario.client;

import dev.velsario.forging.NamedBladeIngotEligibility;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds imprint extraction hints to named blade tooltips. Per-part visual
 * support details appear only while Alt is held.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegacyResearchTooltipClient {
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        var extraction = NamedBladeIngotEligibility.inspect(event.getItemStack());
        // This early return also suppresses the Alt details and the catalog id.
        if (extraction.kind() == null) return;
        if (extraction.extractable()) {
            event.getToolTip().add(Component.m_237115_(
                    "tooltip.blade_tetra.imprint.ingot_ready").m_130940_(ChatFormatting.GOLD));
        } else if (extraction.status()
                == NamedBladeIngotEligibility.Status.INSUFFICIENT_DURABILITY) {
            event.getToolTip().add(Component.m_237115_(
                    "tooltip.blade_tetra.imprint.ingot_repair").m_130940_(ChatFormatting.GRAY));
        }
        if (ClientTooltipKeyState.isAltDown()) {
            // The first Alt tooltip for a kind may load and parse its model; later ones hit the
            // caches.
            var visual = LegacyResearchabilityClient.inspect(extraction.kind());
            for (var entry : visual.parts().entrySet()) {
                var part = entry.getKey(); var support = entry.getValue();
                // Only the parts with limitations are listed.
                if (support == LegacyRenderSources.Support.FULL) continue;
                // The enum name becomes the key suffix, so NEEDS_ADAPTER reads
                // tooltip.blade_tetra.imprint.visual.needs_adapter.
                String status = support.name().toLowerCase(Locale.ROOT);
                event.getToolTip().add(Component.m_237110_(
                                "tooltip.blade_tetra.imprint.visual_part",
                                Component.m_237115_("tooltip.blade_tetra.imprint.part." + part.key()),
                                Component.m_237115_("tooltip.blade_tetra.imprint.visual." + status))
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
        if (event.getFlags().m_7050_()) {
            event.getToolTip().add(Component.m_237110_(
                    "tooltip.blade_tetra.imprint.catalog_id",
                    extraction.kind().id()).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    private LegacyResearchTooltipClient() {}
}
