/*
 * Beginning imprinting from a block use always passes and beginning from a packet does nothing,
 * while finishing only removes the player's persistent legacy imprint tag, whatever the score or
 * profile.
 */
package dev.velsario.forging;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public final class LegacyImprinting {

    public static InteractionResult tryBegin(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public static void beginFromPacket(ServerPlayer player, InteractionHand hand, BlockPos table) {}

    public static void finish(ServerPlayer player, int score, LegacyCalibrationProfile profile) {
        player.getPersistentData().m_128473_("blade_tetra_legacy_imprint");
    }

    private LegacyImprinting() {}
}
