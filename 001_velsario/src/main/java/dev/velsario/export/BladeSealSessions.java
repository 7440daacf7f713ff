/*
 * Keeps at most one pending export draft per server player, created when a workbench menu asks to
 * open the studio and consumed when the client confirms with the matching token. open checks
 * permission and sends the Preview that begin builds. begin copies and snapshots the blade,
 * projects it through the awakening export policy and runs preflight, and it stores a Draft only
 * when preflight is ready. confirm calls authorize, which checks the draft against the live menu
 * and stack before anything is encoded, then replies with a Result packet. close drops a draft
 * when the menu that made it closes.
 */
package dev.velsario.export;

import com.mojang.logging.LogUtils;

import dev.velsario.network.ModNetwork;
import dev.velsario.visual.MaterialAppearance;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-authorized preview sessions for Blade Tetra sealing.
 *
 * <p>A preview token authorizes one copy of the current item.  Confirming re-checks the
 * menu, workbench access, exact stack contents, and export eligibility immediately before the
 * snapshot leaves the server.</p>
 */
final class BladeSealSessions {
    /** Draft lifetime in server ticks. */
    private static final int LIFETIME_TICKS = 60 * 60;

    /**
     * One draft per player, so putting a new draft replaces the old one and its token. Weak keys
     * let an entry go once the player object is otherwise unreachable.
     */
    private static final Map<ServerPlayer, Draft> DRAFTS = new WeakHashMap<>();

    /**
     * Returns true whenever a Preview was sent, including one flagged not ready. Exceptions from
     * begin become a "blocked" chat message carrying the exception text. WorkbenchMenu.m_6366_
     * uses this result as its button result.
     */
    static boolean open(ServerPlayer player, BladeSealWorkbench.WorkbenchMenu menu) {
        if (!BladeExportSnapshot.mayExport(player)) {
            DRAFTS.remove(player);
            player.m_213846_(Component.m_237115_("blade_tetra.export.permission"));
            return false;
        }
        try {
            BladeSealPackets.Preview preview = begin(player, menu);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), preview);
            return true;
        } catch (IllegalArgumentException | IllegalStateException error) {
            player.m_213846_(Component.m_237110_("blade_tetra.export.blocked", error.getMessage()));
            return false;
        }
    }

    /**
     * The old draft is removed first, so any failure here leaves the player with no draft at all.
     * The menu must be the one held in player.f_36096_ and must pass its own validity check.
     */
    static BladeSealPackets.Preview begin(ServerPlayer player, BladeSealWorkbench.WorkbenchMenu menu) {
        DRAFTS.remove(player);
        if (!BladeExportSnapshot.mayExport(player) || menu != player.f_36096_ || !menu.m_6875_(player)) {
            throw new IllegalStateException("No eligible Blade Sealing Workbench is open");
        }
        // The live reference is kept so that authorize can later check identity against
        // menu.blade().
        ItemStack live = menu.blade();
        BladeExportSnapshot source = BladeExportSnapshot.captureOwnedStack(live.m_41777_());
        BladeAwakeningExportPolicy.Projection projection = BladeAwakeningExportPolicy.project(source, live);
        BladeExportPreflight.Report report = BladeExportPreflight.inspect(projection.snapshot(), projection.blade());
        // A token is made even for a preview that is not ready, but it is never stored. Confirming
        // such a preview is therefore rejected with REQUEST.
        UUID token = UUID.randomUUID();
        // A not-ready preview carries empty snapshot and art strings.
        if (!report.ready()) {
            return new BladeSealPackets.Preview(token, menu.studioProject(), menu.f_38840_,
                    live.m_41786_().m_6881_(), false, report.summary(), projection.omitsAwakening(), "", "");
        }
        // Both encodings run before DRAFTS.put. If appearanceTag throws its size error, open
        // reports it as blocked and no draft exists.
        String compactSnapshot = BladeSealPackets.encodeSnapshot(projection.snapshot());
        String compactArt = appearanceTag(projection.blade());
        // The draft keeps the live stack (for the identity check) and a frozen copy (for the data
        // check). It also keeps the pre-projection snapshot and the material appearance, both for
        // recapture comparison, plus the projected export. The expiry is the current server tick
        // plus 3600.
        DRAFTS.put(player, new Draft(
                token, menu, live, authorizationCopy(live), source, projection.snapshot(),
                projection.blade(), projection.omitsAwakening(), MaterialAppearance.fromStack(live),
                player.f_8924_.m_129921_() + LIFETIME_TICKS));
        return new BladeSealPackets.Preview(token, menu.studioProject(), menu.f_38840_,
                live.m_41786_().m_6881_(), true, report.summary(), projection.omitsAwakening(),
                compactSnapshot, compactArt);
    }

    /**
     * A Result is always sent. On rejection the snapshot string is empty and the rejection code
     * explains why. Since authorize has already removed the draft by the time encoding runs, an
     * ENCODING failure needs a fresh preview.
     */
    static void confirm(ServerPlayer player, UUID requestToken, boolean acknowledgeOmission) {
        // Authorization runs first; encoding happens only for an approved draft.
        BladeSealPackets.Rejection rejection;
        String compactSnapshot = "";
        String compactArt = "";
        try {
            Decision decision = authorize(player, requestToken, acknowledgeOmission);
            rejection = decision.rejection();
            if (decision.approval() != null) {
                compactArt = appearanceTag(decision.approval().blade());
                compactSnapshot = BladeSealPackets.encodeSnapshot(decision.approval().data());
            }
        } catch (IllegalArgumentException | IllegalStateException encodingFault) {
            LogUtils.getLogger().warn("Could not encode approved Blade Seal snapshot", encodingFault);
            rejection = BladeSealPackets.Rejection.ENCODING;
        }
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new BladeSealPackets.Result(requestToken, compactSnapshot, compactArt, rejection));
    }

    /** Serialized appearance tag, capped at the export limit. */
    private static String appearanceTag(ItemStack stack) {
        // With no tag the value is "{}". The cap is counted in characters: a 70000-character tag
        // throws, which surfaces as "blocked" in begin and as ENCODING in confirm.
        CompoundTag tag = stack.m_41783_();
        String value = tag == null ? "{}" : tag.toString();
        if (value.length() > 65536) {
            throw new IllegalArgumentException("Blade appearance data exceeds the export limit");
        }
        return value;
    }

    /** A frozen copy of the stack, compared against the live stack at confirmation. */
    private static ItemStack authorizationCopy(ItemStack source) {
        // The frozen copy does not follow later edits to the live stack, so comparing it with a
        // fresh copy exposes in-place changes.
        ItemStack copy = source.m_41777_();
        copy.getShareTag();
        return copy;
    }

    /**
     * Holds the projected export data and a copy of the projected blade.
     */
    record Approved(BladeExportSnapshot data, ItemStack blade) {}

    /**
     * Returns the approved export for the request, or null if the request is rejected.
     */
    static Approved takeConfirmed(ServerPlayer player, UUID requestToken) {
        // Passing false means a draft flagged omitsAwakening is rejected with AWAKENING and left
        // in place.
        return takeConfirmed(player, requestToken, false);
    }

    static Approved takeConfirmed(
            ServerPlayer player, UUID requestToken, boolean acknowledgeOmission) {
        // Consumes the draft just as confirm does, but returns only the approval. It returns null
        // for every rejection.
        return authorize(player, requestToken, acknowledgeOmission).approval();
    }

    /**
     * approval is non-null only when rejection is NONE.
     */
    private record Decision(Approved approval, BladeSealPackets.Rejection rejection) {
        Decision(BladeSealPackets.Rejection rejection) { this(null, rejection); }
    }

    /**
     * The checks run in this order: token, omission acknowledgement, then removal of the draft.
     * From the removal on, every outcome, approved or rejected, uses up the token, so a token
     * cannot be replayed. After that come permission, expiry, workbench, stack identity, stack
     * data, and the recaptured snapshot and appearance.
     */
    private static Decision authorize(ServerPlayer player, UUID requestToken, boolean acknowledgeOmission) {
        Draft draft = DRAFTS.get(player);
        if (draft == null || !draft.token().equals(requestToken)) {
            return new Decision(BladeSealPackets.Rejection.REQUEST);
        }
        if (draft.omitsAwakening() && !acknowledgeOmission) {
            // Keep the draft so the player can still confirm the omission.
            return new Decision(BladeSealPackets.Rejection.AWAKENING);
        }
        DRAFTS.remove(player);
        if (!BladeExportSnapshot.mayExport(player)) {
            return new Decision(BladeSealPackets.Rejection.PERMISSION);
        }
        // The comparison is strict. For a draft made at tick 1000, expiresAt is 4600: confirming
        // at 4600 passes and at 4601 fails.
        if (draft.expiresAt() < player.f_8924_.m_129921_()) {
            return new Decision(BladeSealPackets.Rejection.EXPIRED);
        }
        if (player.f_36096_ != draft.menu() || !draft.menu().m_6875_(player)) {
            return new Decision(BladeSealPackets.Rejection.WORKBENCH);
        }
        // This is a reference check, so an equal but different stack placed in the slot still
        // fails with ITEM.
        if (draft.menu().blade() != draft.blade()) {
            return new Decision(BladeSealPackets.Rejection.ITEM);
        }
        if (!ItemStack.m_41728_(draft.frozen(), authorizationCopy(draft.blade()))) {
            return new Decision(BladeSealPackets.Rejection.DATA);
        }
        // The blade is recaptured from a copy and compared with the snapshot taken in begin. Its
        // material appearance is compared too.
        BladeExportSnapshot current = BladeExportSnapshot.captureOwnedStack(draft.blade().m_41777_());
        if (!draft.original().equals(current) || !draft.appearance().equals(
                MaterialAppearance.fromStack(draft.blade()))) {
            return new Decision(BladeSealPackets.Rejection.SNAPSHOT);
        }
        // A copy of the projected blade is handed out, so the caller never holds the draft's
        // stack.
        return new Decision(new Approved(draft.exported(), draft.exportedBlade().m_41777_()), BladeSealPackets.Rejection.NONE);
    }

    /**
     * The draft is removed only when it belongs to this menu, so closing an older menu leaves a
     * newer menu's draft alone.
     */
    static void close(ServerPlayer player, BladeSealWorkbench.WorkbenchMenu menu) {
        Draft draft = DRAFTS.get(player);
        if (draft != null && draft.menu() == menu) DRAFTS.remove(player);
    }

    private BladeSealSessions() {}

    private record Draft(
            UUID token, BladeSealWorkbench.WorkbenchMenu menu, ItemStack blade, ItemStack frozen,
            BladeExportSnapshot original,
            BladeExportSnapshot exported, ItemStack exportedBlade, boolean omitsAwakening,
            MaterialAppearance appearance, long expiresAt) {}
}
