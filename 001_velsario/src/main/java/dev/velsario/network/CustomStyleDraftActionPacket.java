/*
 * Carries one edit from the editor to the server. handle runs apply on the server thread for the
 * sending player, and apply passes the action to StyleRecordingSession. Every branch then ends in
 * one CustomStyleDraftSyncPacket back to that player.
 */
package dev.velsario.network;

import dev.velsario.customstyle.StyleRecordingSession;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** An edit of the player's style draft from the editor; the server answers with a draft sync. */
public record CustomStyleDraftActionPacket(Action action, int position, String name) {
    /**
     * position is read only by MOVE_UP, MOVE_DOWN and REMOVE, and name only by RENAME and FINISH,
     * but every packet still carries both fields.
     */
    public enum Action { RENAME, MOVE_UP, MOVE_DOWN, REMOVE, UNDO, CLEAR, FINISH }

    public static void encode(CustomStyleDraftActionPacket p, FriendlyByteBuf b) {
        // The write order here (action, position, name) must match decode's reads, and both sides
        // must pass the same 256.
        b.m_130068_(p.action);
        b.m_130130_(p.position);
        b.m_130072_(p.name, 256);
    }

    public static CustomStyleDraftActionPacket decode(FriendlyByteBuf b) {
        return new CustomStyleDraftActionPacket(b.m_130066_(Action.class), b.m_130242_(), b.m_130136_(256));
    }

    public static void handle(CustomStyleDraftActionPacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // A packet with no sending player changes nothing and gets no reply, but it is still
        // marked handled.
        if (ctx.getSender() != null) ctx.enqueueWork(() -> apply(ctx.getSender(), p));
        ctx.setPacketHandled(true);
    }

    /**
     * Every edit is answered, refused ones too, so the editor leaves its pending state. A finished
     * draft is answered as finished, which closes the editor.
     */
    private static void apply(ServerPlayer player, CustomStyleDraftActionPacket p) {
        switch (p.action) {
            case RENAME -> StyleRecordingSession.rename(player, p.name);
            case MOVE_UP -> StyleRecordingSession.move(player, p.position, -1);
            case MOVE_DOWN -> StyleRecordingSession.move(player, p.position, 1);
            case REMOVE -> StyleRecordingSession.remove(player, p.position);
            case UNDO -> StyleRecordingSession.undo(player);
            case CLEAR -> StyleRecordingSession.clear(player);
            case FINISH -> {
                // Only a non-null result from finish marks the reply finished; the early return
                // keeps the shared reply below from sending a second, unfinished sync.
                CustomStyleDraftSyncPacket.send(player, StyleRecordingSession.finish(player, p.name) != null);
                return;
            }
        }
        CustomStyleDraftSyncPacket.send(player, false);
    }
}
