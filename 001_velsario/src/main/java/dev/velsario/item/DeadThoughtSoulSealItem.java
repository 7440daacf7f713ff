/*
 * Defines an EPIC-rarity seal item whose name comes from its own key and whose tooltip always
 * shows four fixed lines.
 */
package dev.velsario.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class DeadThoughtSoulSealItem extends Item {
    public DeadThoughtSoulSealItem() {
        super(new Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name ignores the stack's data, so every seal shows the same name whatever tags it
        // carries.
        return Component.m_237115_(m_5524_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The four lines are added in this order with fixed colours, from dark red down to dark
        // gray, and depend on neither the stack nor the flag.
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.dead_thought_seal.legacy").m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.dead_thought_seal.lore").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.dead_thought_seal.stand").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.dead_thought_seal.use").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
