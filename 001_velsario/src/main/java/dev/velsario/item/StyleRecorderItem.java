/*
 * An item that, when used by a server-side player, either records a capture into that player's
 * StyleRecordingSession and reports the outcome in a translated message, or sends the player a
 * CustomStyleDraftSyncPacket instead, chosen by the player check in the use handler. Its tooltip
 * always shows two fixed translated hints, one for capturing and one for finishing.
 */
package dev.velsario.item;

import dev.velsario.customstyle.StyleRecordingSession;
import dev.velsario.network.CustomStyleDraftSyncPacket;

import java.util.List;
import java.util.Locale;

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

public final class StyleRecorderItem extends Item {
    public StyleRecorderItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public void m_7373_(final ItemStack stack, @Nullable final Level level, final List<Component> tooltip,
                        final TooltipFlag flag) {
        // Both lines are fixed, gray then gold, and depend on neither the stack, the level nor the
        // flag.
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.style_recorder.capture")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.style_recorder.finish")
                .m_130940_(ChatFormatting.GOLD));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player,
                                                      final InteractionHand hand) {
        final ItemStack tool = player.m_21120_(hand);
        // Only a server-side player captures or syncs; on the client the same holder is returned
        // without touching any session.
        if (player instanceof ServerPlayer serverPlayer) {
            if (player.m_6144_()) {
                CustomStyleDraftSyncPacket.send(serverPlayer, false);
            } else {
                // Capture runs before count, so the number in the message reflects the session
                // after this capture attempt.
                final StyleRecordingSession.CaptureResult result = StyleRecordingSession.capture(serverPlayer);
                // The key is built from the result's enum name, lowercased with Locale.ROOT so it
                // does not change with the server's default locale.
                serverPlayer.m_5661_(Component.m_237110_(
                        "message.blade_tetra.custom_style." + result.name().toLowerCase(Locale.ROOT),
                        StyleRecordingSession.count(serverPlayer),
                        6
                ), true);
            }
            return InteractionResultHolder.m_19092_(tool, level.f_46443_);
        }
        return InteractionResultHolder.m_19092_(tool, level.f_46443_);
    }
}
