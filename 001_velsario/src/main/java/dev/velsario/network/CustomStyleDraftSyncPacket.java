/*
 * Sends the server's copy of a player's style draft to that player's client. send takes a
 * StyleRecordingSession snapshot and posts it on ModNetwork.CHANNEL. encode and decode carry the
 * name, a counted list of action ids and the finished flag. handle passes the result to
 * CustomStyleEditorScreen on the client thread.
 */
package dev.velsario.network;

import dev.velsario.client.CustomStyleEditorScreen;
import dev.velsario.customstyle.StyleRecordingSession;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** The player's style draft as the server holds it; finished means it was just completed. */
public record CustomStyleDraftSyncPacket(String name, List<ResourceLocation> actions, boolean finished) {
    /** Sends the player's draft to that player; the editor opens, or follows it when open. */
    public static void send(ServerPlayer player, boolean finished) {
        StyleRecordingSession.Snapshot draft = StyleRecordingSession.snapshot(player);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CustomStyleDraftSyncPacket(draft.name(), draft.actions(), finished));
    }

    public static void encode(CustomStyleDraftSyncPacket p, FriendlyByteBuf b) {
        b.m_130070_(p.name);
        // The count goes first so decode knows how many ids to read; an empty draft writes just a
        // zero.
        b.m_130130_(p.actions.size());
        p.actions.forEach(b::m_130085_);
        b.writeBoolean(p.finished);
    }

    public static CustomStyleDraftSyncPacket decode(FriendlyByteBuf b) {
        String name = b.m_130277_();
        List<ResourceLocation> actions = new ArrayList<>();
        for (int i = b.m_130242_(); i > 0; i--) actions.add(b.m_130281_());
        // The flag is read only after every id, as encode wrote it, and List.copyOf gives the
        // screen a list it cannot change.
        return new CustomStyleDraftSyncPacket(name, List.copyOf(actions), b.readBoolean());
    }

    public static void handle(CustomStyleDraftSyncPacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // DistExecutor runs the screen call only on a client, so a dedicated server never loads
        // the screen class.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CustomStyleEditorScreen.accept(p)));
        ctx.setPacketHandled(true);
    }
}
