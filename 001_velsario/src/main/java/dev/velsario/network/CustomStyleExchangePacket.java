/*
 * Moves style share codes between the exchange screen and the server. The client sends a Request
 * tagged with a requestId. answer runs on the server thread, reads the player's draft or held
 * scroll through StyleRecordingSession, CustomStyleScrolls and CustomStyleDependencyResolver, and
 * replies with a Reply that echoes the requestId and mode. After a successful import, a
 * CustomStyleDraftSyncPacket follows the Reply.
 */
package dev.velsario.network;

import dev.velsario.client.CustomStyleExchangeScreen;
import dev.velsario.customstyle.CustomStyleDependencyResolver;
import dev.velsario.customstyle.CustomStyleScrolls;
import dev.velsario.customstyle.CustomStyleSpec;
import dev.velsario.customstyle.StyleRecordingSession;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Share codes of styles: the exchange screen asks, the server answers. */
public final class CustomStyleExchangePacket {
    /** Codes are at most 4096 characters, as the screen's box takes them. */
    private static final int CODE_LENGTH = 4096;

    private CustomStyleExchangePacket() {
    }

    /**
     * Only EXPORT_DRAFT and IMPORT compare expectedDraft, and only PREVIEW and IMPORT read code;
     * the other modes still send both fields.
     */
    public enum Mode { EXPORT_DRAFT, EXPORT_SCROLL, PREVIEW, IMPORT }

    /** expectedDraft is the hash of the draft the screen was opened with. */
    public record Request(int requestId, Mode mode, int expectedDraft, String code) {
        public static void encode(Request p, FriendlyByteBuf b) {
            b.m_130130_(p.requestId);
            b.m_130068_(p.mode);
            b.writeInt(p.expectedDraft);
            b.m_130072_(p.code, CODE_LENGTH);
        }

        public static Request decode(FriendlyByteBuf b) {
            return new Request(b.m_130242_(), b.m_130066_(Mode.class), b.readInt(), b.m_130136_(CODE_LENGTH));
        }

        public static void handle(Request p, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context ctx = supplier.get();
            // A request with no sending player is dropped but still marked handled.
            if (ctx.getSender() != null) ctx.enqueueWork(() -> answer(ctx.getSender(), p));
            ctx.setPacketHandled(true);
        }
    }

    /** error is empty or the screen's lang suffix of what went wrong; an empty code leaves the screen's. */
    public record Reply(int requestId, Mode mode, String error, CustomStyleDependencyResolver.Preview preview, String code) {
        public static void encode(Reply p, FriendlyByteBuf b) {
            b.m_130130_(p.requestId);
            b.m_130068_(p.mode);
            b.m_130070_(p.error);
            // A presence flag goes before the preview so null can travel; decode reads the flag
            // before it decides whether to call Preview.read.
            b.writeBoolean(p.preview != null);
            if (p.preview != null) p.preview.write(b);
            b.m_130072_(p.code, CODE_LENGTH);
        }

        public static Reply decode(FriendlyByteBuf b) {
            // Java evaluates arguments left to right, so these reads run in the same order encode
            // wrote the fields.
            return new Reply(b.m_130242_(), b.m_130066_(Mode.class), b.m_130277_(),
                    b.readBoolean() ? CustomStyleDependencyResolver.Preview.read(b) : null, b.m_130136_(CODE_LENGTH));
        }

        public static void handle(Reply p, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context ctx = supplier.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CustomStyleExchangeScreen.accept(p)));
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Exports write the draft's or the held scroll's code; a preview reads a code; an import
     * replaces the draft with a code's style when every action can be played, and then also sends
     * the new draft, which brings the editor back.
     */
    private static void answer(ServerPlayer player, Request request) {
        StyleRecordingSession.Snapshot draft = StyleRecordingSession.snapshot(player);
        // If the current snapshot's hashCode differs from the one the screen sent, an export or
        // import gives draft_changed instead of acting on a draft the player did not see.
        boolean sameDraft = draft.hashCode() == request.expectedDraft();
        String error = "";
        String code = "";
        CustomStyleDependencyResolver.Preview preview = null;
        switch (request.mode()) {
            case EXPORT_DRAFT -> {
                // A stale draft is reported before the content checks. An empty action list, or a
                // name that CustomStyleSpec.validName rejects, gives no_draft and leaves code
                // empty.
                if (!sameDraft) error = "draft_changed";
                else if (draft.actions().isEmpty() || !CustomStyleSpec.validName(draft.name())) error = "no_draft";
                else code = CustomStyleDependencyResolver.encode(new CustomStyleSpec(draft.name(), draft.actions()));
            }
            case EXPORT_SCROLL -> {
                // The main hand is tried first; the off hand is read only when the main hand holds
                // no readable scroll.
                CustomStyleSpec scroll = CustomStyleScrolls.read(player.m_21120_(InteractionHand.MAIN_HAND));
                if (scroll == null) scroll = CustomStyleScrolls.read(player.m_21120_(InteractionHand.OFF_HAND));
                if (scroll == null) error = "no_scroll";
                else code = CustomStyleDependencyResolver.encode(scroll);
            }
            // A preview changes nothing: error stays empty and the resolver's preview is returned
            // as it is.
            case PREVIEW -> preview = CustomStyleDependencyResolver.preview(request.code());
            case IMPORT -> {
                preview = CustomStyleDependencyResolver.preview(request.code());
                // blocked is checked before draft_changed, so a blocked code reports blocked even
                // when the draft has also changed; replace runs only when both checks pass.
                if (!preview.allowed()) error = "blocked";
                else if (!sameDraft) error = "draft_changed";
                else StyleRecordingSession.replace(player, preview.style());
            }
        }
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Reply(request.requestId(), request.mode(), error, preview, code));
        // The draft sync goes out after the Reply, and only for an import that left error empty,
        // so a refused import sends no draft.
        if (request.mode() == Mode.IMPORT && error.isEmpty()) CustomStyleDraftSyncPacket.send(player, false);
    }
}
