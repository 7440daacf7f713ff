/*
 * Defines the three network messages of the blade export exchange and the JSON form of the
 * snapshot. Preview is sent to the client to open BladeSealScreen, Confirm carries the player's
 * answer back to BladeSealSessions on the server, and Result returns the snapshot or a Rejection
 * reason to the screen. Every string field is written and read with the same length cap on both
 * sides.
 */
package dev.velsario.export;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class BladeSealPackets {
    /**
     * Caps both the encoded snapshot JSON and any packet string that carries it.
     */
    private static final int MAX_SNAPSHOT = 24_576;
    static final int MAX_APPEARANCE_TAG = 65_536;
    private static final Gson JSON = new GsonBuilder()
            .registerTypeAdapter(ResourceLocation.class, new ResourceLocation.Serializer())
            .create();

    static String encodeSnapshot(BladeExportSnapshot snapshot) {
        String encoded = JSON.toJson(snapshot);
        // Fails before sending, so an oversized export never reaches the packet field, which is
        // capped at the same length.
        if (encoded.length() > MAX_SNAPSHOT) throw new IllegalArgumentException("Blade export exceeds size limit");
        return encoded;
    }

    static BladeExportSnapshot decodeSnapshot(String data) {
        return JSON.fromJson(data, BladeExportSnapshot.class);
    }

    public record Preview(UUID token, UUID projectId, int menuId, Component title, boolean ready, String summary,
                          boolean omitsAwakening, String projection, String appearanceTag) {
        private static final int MAX_SUMMARY = 512;

        public void encode(FriendlyByteBuf buf) {
            // Field order here must match decode exactly.
            buf.m_130077_(token);
            buf.m_130077_(projectId);
            buf.m_130130_(menuId);
            buf.m_130083_(title);
            buf.writeBoolean(ready);
            buf.m_130072_(summary, MAX_SUMMARY);
            buf.writeBoolean(omitsAwakening);
            buf.m_130072_(projection, MAX_SNAPSHOT);
            buf.m_130072_(appearanceTag, MAX_APPEARANCE_TAG);
        }

        public static Preview decode(FriendlyByteBuf buf) {
            return new Preview(buf.m_130259_(), buf.m_130259_(), buf.m_130242_(), buf.m_130238_(), buf.readBoolean(),
                    buf.m_130136_(MAX_SUMMARY), buf.readBoolean(), buf.m_130136_(MAX_SNAPSHOT), buf.m_130136_(MAX_APPEARANCE_TAG));
        }

        public void handle(Supplier<NetworkEvent.Context> context) {
            var ctx = context.get();
            // Work is queued on the main thread and only runs on the client, where it opens the
            // seal screen.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BladeSealScreen.open(this)));
            ctx.setPacketHandled(true);
        }
    }

    public record Confirm(UUID token, boolean acknowledgeAwakeningLoss) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(token);
            buf.writeBoolean(acknowledgeAwakeningLoss);
        }

        public static Confirm decode(FriendlyByteBuf buf) {
            return new Confirm(buf.m_130259_(), buf.readBoolean());
        }

        public void handle(Supplier<NetworkEvent.Context> context) {
            var ctx = context.get();
            ctx.enqueueWork(() -> {
                // Ignored when there is no sending player.
                if (ctx.getSender() != null) BladeSealSessions.confirm(ctx.getSender(), token, acknowledgeAwakeningLoss);
            });
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Sent inside Result; NONE is the constant for no rejection, and both sides must share the
     * same set of constants.
     */
    enum Rejection { NONE, REQUEST, AWAKENING, PERMISSION, EXPIRED, WORKBENCH, ITEM, DATA, SNAPSHOT, ENCODING }

    public record Result(UUID token, String snapshot, String appearanceTag, Rejection rejection) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(token);
            // Written before the strings, unlike the record's component order; decode reads it in
            // this same position.
            buf.m_130068_(rejection);
            buf.m_130072_(snapshot, MAX_SNAPSHOT);
            buf.m_130072_(appearanceTag, MAX_APPEARANCE_TAG);
        }

        public static Result decode(FriendlyByteBuf buf) {
            UUID token = buf.m_130259_();
            Rejection rejection = buf.m_130066_(Rejection.class);
            return new Result(token, buf.m_130136_(MAX_SNAPSHOT), buf.m_130136_(MAX_APPEARANCE_TAG), rejection);
        }

        public void handle(Supplier<NetworkEvent.Context> context) {
            var ctx = context.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BladeSealScreen.receive(this)));
            ctx.setPacketHandled(true);
        }
    }

    private BladeSealPackets() {}
}
