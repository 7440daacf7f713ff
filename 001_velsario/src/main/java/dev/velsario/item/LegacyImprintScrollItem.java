/*
 * Declares a scroll item that does nothing on a targeted use and shows a two-line tooltip; it
 * reads no stack data.
 */
package dev.velsario.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class LegacyImprintScrollItem extends Item {
    public LegacyImprintScrollItem() {
        super(new Properties().m_41487_(16));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Returning PASS leaves the interaction to other handlers, so the scroll itself never acts
        // on a targeted use.
        return InteractionResult.PASS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Both lines are constant keys, with the subtitle styled darker than the memory line.
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.legacy_imprint_scroll.subtitle")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.legacy_imprint_scroll.memory")
                .m_130940_(ChatFormatting.GRAY));
    }
}
