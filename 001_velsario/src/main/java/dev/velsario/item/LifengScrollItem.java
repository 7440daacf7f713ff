/*
 * Teaches the sword aura skill from a scroll: on use it asks SwordAuraMastery about the player
 * and, only after learning succeeds, consumes one scroll and sends a message. Already knowing the
 * skill, or a failed learn, leaves the scroll untouched.
 */
package dev.velsario.item;

import dev.velsario.aura.SwordAuraMastery;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class LifengScrollItem extends Item {
    public LifengScrollItem() {
        super(new Item.Properties().m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack scroll = player.m_21120_(hand);
        // This branch returns before any mastery lookup, so SwordAuraMastery is reached only
        // through the ServerPlayer path below.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(scroll);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(scroll);
        }
        // Checking knows before learn means a repeat use shows the "already" message instead of
        // calling learn again.
        if (SwordAuraMastery.knows(serverPlayer)) {
            player.m_5661_(Component.m_237115_("message.blade_tetra.lifeng.already"), true);
            return InteractionResultHolder.m_19100_(scroll);
        }
        if (!SwordAuraMastery.learn(serverPlayer)) {
            return InteractionResultHolder.m_19100_(scroll);
        }
        // The scroll shrinks by one only after learn returned true, and only when this ability
        // flag is false.
        if (!player.m_150110_().f_35937_) {
            scroll.m_41774_(1);
        }
        // The learned message passes false where the "already" message passes true, so the two are
        // displayed differently.
        player.m_5661_(Component.m_237115_("message.blade_tetra.lifeng.learned"), false);
        return InteractionResultHolder.m_19090_(scroll);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.lifeng_scroll").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.lifeng_scroll.verse").m_130940_(ChatFormatting.GRAY));
    }
}
