/*
 * Coordinates a two-stage fusion release on a SlashBlade. When the blade's arts key has a
 * dispatcher, a charge or super release opens a per-player Session. The Session picks a source
 * ability from the Pair plan, trying the release ability first and the response ability as a
 * fallback. It lets the native combo code run that source's motion, then follows the combo's
 * timeline tick by tick. The native callbacks (charge, motion, tickAction, resolveTimeout) run the
 * supplied native code and learn what it committed through the CHARGE/TIMELINE thread-locals and
 * the observe* event hooks. A Session moves from PREPARE to EXECUTING_A, may pass through HANDOFF
 * to EXECUTING_B, and is dropped by end() once the player, blade, combo snapshot or deadline no
 * longer match, while the server tick drives handoff, deadlines and first-frame ticks.
 */
package dev.velsario.combat;

import com.mojang.logging.LogUtils;

import dev.velsario.compat.fusion.RecastingFusionCompatibility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.slf4j.Logger;

public final class NativeFusionEngine {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Upper bound in level-time ticks, measured with now(), for a source to run. begin sets the
     * first deadline from it and enterTimeline resets it, so each committed source gets 200 ticks
     * before tick() ends the session.
     */
    private static final long MAX_SOURCE_TICKS = 200;
    private final Function<ItemStack, Pair> plans;
    private final Map<ResourceLocation, Supplier<SlashArts>> dispatchers;
    /**
     * Active sessions keyed by player UUID. A player holds at most one, because begin ends the
     * previous entry before putting the new one. end() removes entries while tick() is iterating,
     * which is why tick walks a copy.
     */
    private final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Session whose native charge is running on this thread. selectDuringCharge, releasing,
     * contextualArt and observeRelease react only while it is set. charge restores any outer value
     * afterwards so nested charges unwind correctly.
     */
    private final ThreadLocal<Session> CHARGE = new ThreadLocal<>();
    /**
     * Set only while tickAction runs a native tick. This lets timelineFrame report the frame and
     * lets busy refuse a new release from inside that tick.
     */
    private final ThreadLocal<Timeline> TIMELINE = new ThreadLocal<>();

    public NativeFusionEngine(Function<ItemStack, Pair> plans, Map<ResourceLocation, Supplier<SlashArts>> dispatchers) {
        this.plans = plans;
        // Map.copyOf takes an immutable snapshot, so later changes to the caller's map do not
        // alter which arts keys count as fusion. It also rejects null keys or values.
        this.dispatchers = Map.copyOf(dispatchers);
    }

    /**
     * True only when the id resolves to a registered art and the recasting compatibility layer
     * allows selecting it. motion uses it to decide whether a response ability can follow the
     * first source.
     */
    public static boolean available(ResourceLocation art) {
        return FusionSourceExecution.registeredArt(art) != null && RecastingFusionCompatibility.canSelect(art);
    }

    public ResourceLocation normalCombo(LivingEntity user) {
        return selectDuringCharge(user, SlashArts.ArtsType.Success);
    }

    public ResourceLocation justCombo(LivingEntity user) {
        return selectDuringCharge(user, SlashArts.ArtsType.Jackpot);
    }

    /**
     * Reached from native charge code through normalCombo/justCombo, and selection happens once
     * per session. Later calls, calls for another entity, calls re-entered from inside
     * selectSource, and calls after PREPARE all return the NONE combo.
     */
    private ResourceLocation selectDuringCharge(LivingEntity user, SlashArts.ArtsType type) {
        Session cast = CHARGE.get();
        if (cast == null || cast.player != user || cast.selecting || cast.type != null || cast.phase != Phase.PREPARE) {
            return none();
        }
        selectFirst(cast, type);
        return cast.selected == null ? none() : cast.selected.combo();
    }

    /**
     * If FusionSourceExecution returns no selection for the release ability, the response ability
     * is tried and the session is marked second. That flag later makes enterTimeline choose
     * EXECUTING_B and stops motion from scheduling a handoff.
     */
    private void selectFirst(Session cast, SlashArts.ArtsType type) {
        cast.type = type;
        cast.selected = selectSource(cast, cast.plan.releaseAbility());
        if (cast.selected == null) {
            cast.second = true;
            cast.selected = selectSource(cast, cast.plan.responseAbility());
        }
    }

    private FusionSourceExecution.Selection selectSource(Session cast, ResourceLocation id) {
        // The flag stays set while select runs, so a re-entrant normalCombo/justCombo sees
        // selecting and returns NONE instead of recursing. finally clears it even when select
        // throws.
        cast.selecting = true;
        try {
            return FusionSourceExecution.select(id, cast.type, cast.player, cast.state);
        } finally { cast.selecting = false; }
    }

    /**
     * Runs the native charge with CHARGE pointing at a fresh session, so selection, the release
     * event and the entry motion are captured. motion() stores the combo that actually started in
     * cast.committed, and only that combo is returned; otherwise the session ends and NONE is
     * returned. Non-players and blades without a fusion key bypass all of this.
     */
    public ResourceLocation charge(ISlashBladeState state, LivingEntity user, int elapsed, Supplier<ResourceLocation> nativeCharge) {
        if (!(user instanceof ServerPlayer player) || !hasFusion(state)) return nativeCharge.get();
        if (busy(player)) return none();
        Session cast = begin(player, state, elapsed);
        if (cast == null) return none();
        Session previous = CHARGE.get();
        CHARGE.set(cast);
        try {
            // The return value is ignored; what counts is what motion() recorded in cast.committed
            // during this call.
            nativeCharge.get();
            if (cast.committed == null) { end(cast, "native release did not commit"); return none(); }
            enterTimeline(cast, cast.committed);
            return cast.committed;
        } catch (RuntimeException | LinkageError failure) {
            failed(cast, failure);
            // A failure after the motion committed still reports the committed combo, although
            // failed() has already dropped the session.
            return cast.committed == null ? none() : cast.committed;
        } finally { if (previous == null) CHARGE.remove(); else CHARGE.set(previous); }
    }

    /**
     * Arts that are not one of the dispatcher arts are released natively. Fusion arts always
     * return NONE to the caller, because commit drives the source release itself with elapsed 0
     * and type Super.
     */
    public ResourceLocation releaseSuper(SlashArts art, SlashArts.ArtsType type, LivingEntity user) {
        // Each dispatcher supplier is invoked and compared by identity with the art being
        // released.
        if (dispatchers.values().stream().noneMatch(dispatcher -> dispatcher.get() == art)) return art.doArts(type, user);
        if (!(user instanceof ServerPlayer player) || busy(player)) return none();
        ISlashBladeState state = player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        Session cast = state != null && hasFusion(state) ? begin(player, state, 0) : null;
        if (cast == null) return none();
        try { selectFirst(cast, SlashArts.ArtsType.Super); commit(cast); } catch (RuntimeException | LinkageError failure) { failed(cast, failure); }
        return none();
    }

    public boolean releasing(ISlashBladeState state) {
        Session cast = CHARGE.get();
        return cast != null && cast.state == state && cast.phase == Phase.PREPARE;
    }

    /**
     * Prefers the art FusionSourceExecution has scoped to this state. Otherwise, during the
     * PREPARE phase of a charge on this state, it reports the selected source art.
     */
    public SlashArts contextualArt(ISlashBladeState state) {
        SlashArts scoped = FusionSourceExecution.sourceArt(state);
        if (scoped != null) return scoped;
        Session cast = CHARGE.get();
        return cast != null && cast.state == state && cast.selected != null && cast.phase == Phase.PREPARE ? cast.selected.art() : null;
    }

    /**
     * Keeps only the first PerformSlashArtEvent of a preparing charge. Any later one, or one fired
     * before a source was selected, is cancelled, so motion() matches its requested combo against
     * a single recorded event.
     */
    public void observeRelease(SlashBladeEvent.PerformSlashArtEvent event) {
        Session cast = CHARGE.get();
        if (cast == null || cast.player != event.getEntityLiving() || cast.state != event.getSlashBladeState() || cast.phase != Phase.PREPARE) return;
        if (cast.releaseEvent != null || cast.selected == null) event.setCanceled(true);
        else cast.releaseEvent = event;
    }

    /**
     * For an executing session, runs the native timeout resolution under the source art with
     * resolving set. observeTimeout can then capture the event, and motion() can judge whether the
     * next combo arrived naturally. Re-entry, motions in progress and unrelated users fall through
     * to plain resolve, and a failure returns 0 paired with the current combo sequence. The
     * captured timeout is cleared afterwards in every case.
     */
    public Map.Entry<Integer, ResourceLocation> resolveTimeout(ISlashBladeState state, LivingEntity user, Supplier<Map.Entry<Integer, ResourceLocation>> resolve) {
        Session cast = session(state, user);
        if (cast == null || !cast.executing() || cast.resolving || cast.inMotion) return resolve.get();
        cast.resolving = true;
        try { return FusionSourceExecution.withSource(state, cast.selected.art(), resolve); }
        catch (RuntimeException | LinkageError failure) { failed(cast, failure); return Map.entry(0, state.getComboSeq()); }
        finally { cast.timeout = null; cast.resolving = false; }
    }

    /**
     * Stores the first timeout event seen during resolveTimeout together with its next combo at
     * that moment. motion() later requires the event's final next combo to still equal this
     * original, so a listener that rewrote it does not count as natural completion.
     */
    public void observeTimeout(SlashBladeEvent.NextOfTimeOutComboEvent event) {
        Session cast = session(event.getSlashBladeState(), event.getUser());
        if (cast != null && cast.resolving && cast.executing() && !cast.inMotion && cast.timeout == null)
            cast.timeout = new Timeout(event, event.getNextCombo());
    }

    /**
     * Records the first motion event raised while performMotion runs for this player;
     * performMotion consumes and clears it.
     */
    public void observeMotion(BladeMotionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Session cast = SESSIONS.get(player.m_20148_());
        if (cast != null && cast.player == player && cast.inMotion && cast.motionEvent == null) cast.motionEvent = event;
    }

    /**
     * An entry motion, either during commit or the one requested by the recorded release event, is
     * run and becomes cast.committed if it really started. While executing or in HANDOFF, a motion
     * counts as natural progress only when the timeout resolver asked for exactly this combo, the
     * state is unchanged since the last snapshot and the source reached its required frame.
     * Anything else that changes the combo or follows a timeout ends the session.
     */
    public void motion(ISlashBladeState state, LivingEntity user, ResourceLocation requested, Runnable nativeMotion) {
        Session cast = session(state, user);
        if (cast == null) { nativeMotion.run(); return; }
        // A motion requested from inside another motion of the same session ends it without
        // running the nested motion.
        if (cast.inMotion) { end(cast, "nested motion"); return; }
        boolean entry = cast.committing || (cast.phase == Phase.PREPARE && cast.selected != null
                && cast.releaseEvent != null && !cast.releaseEvent.isCanceled() && requested != null
                && requested.equals(cast.releaseEvent.getComboState()));
        if (!cast.held()) {
            end(cast, "weapon or player changed before motion");
            // An entry motion is suppressed here because its session is gone; other motions still
            // run natively.
            if (!entry) nativeMotion.run();
            return;
        }
        if (entry) { Motion actual = performMotion(cast, nativeMotion); if (actual != null) cast.committed = actual.combo(); return; }
        if (!cast.executing() && cast.phase != Phase.HANDOFF) { nativeMotion.run(); return; }
        Timeout timeout = cast.timeout; cast.timeout = null;
        Motion before = Motion.read(state);
        // For example, with a source requiring frame 7 and cast.frame at 5, even a matching
        // timeout is not natural, so the motion ends the session.
        boolean natural = before.equals(cast.motion) && cast.resolving && timeout != null && !timeout.event().isCanceled()
                && requested != null && requested.equals(timeout.original()) && requested.equals(timeout.event().getNextCombo())
                && cast.frame >= NativeFusionLifecycle.requiredFrame(cast.selected.id(), before.combo());
        Motion after = performMotion(cast, nativeMotion);
        if (!tracked(cast)) return;
        if (natural && after != null && requested.equals(after.combo())) {
            // A neutral combo means the source finished. After the first source, a selectable
            // response ability turns the session into HANDOFF for tick() to commit; otherwise the
            // session completes. A non-neutral combo continues the chain with a fresh snapshot and
            // frame counter.
            if (FusionSourceExecution.neutral(after.combo())) {
                if (!cast.second && available(cast.plan.responseAbility())) { cast.phase = Phase.HANDOFF; cast.motion = after; }
                else end(cast, "complete");
            } else { cast.motion = after; cast.frame = -1; }
        } else if (timeout != null || !before.equals(Motion.read(state))) end(cast, "motion interrupted or timeout did not commit");
    }

    /**
     * Returns the new snapshot only if a motion event was observed and not cancelled, the state
     * changed, and the new combo equals the event's combo with a start time of this very tick. For
     * example, a state whose last action time stays at an earlier tick yields null even when the
     * event fired.
     */
    private Motion performMotion(Session cast, Runnable nativeMotion) {
        Motion before = Motion.read(cast.state); cast.inMotion = true;
        try { nativeMotion.run(); Motion after = Motion.read(cast.state); BladeMotionEvent event = cast.motionEvent;
            return event == null || event.isCanceled() || after.equals(before) || !after.committed(event.getCombo(), cast.now()) ? null : after;
        } finally { cast.motionEvent = null; cast.inMotion = false; }
    }

    /**
     * Requires a selection, a still-held blade, an unchanged motion snapshot, and a blade that is
     * neither broken nor sealed. Under the source art it posts its own PerformSlashArtEvent, then
     * calls updateComboSeq. With committing set, motion() treats the resulting motion as an entry
     * and fills cast.committed, which decides between entering the timeline and ending.
     */
    private void commit(Session cast) {
        FusionSourceExecution.Selection selected = cast.selected;
        if (selected == null || !cast.held() || !cast.motion.equals(Motion.read(cast.state)) || cast.state.isBroken() || cast.state.isSealed()) { end(cast, "source unavailable"); return; }
        cast.committing = true;
        try { FusionSourceExecution.withSource(cast.state, selected.art(), () -> {
            Motion before = Motion.read(cast.state);
            SlashBladeEvent.PerformSlashArtEvent event = new SlashBladeEvent.PerformSlashArtEvent(cast.player, cast.elapsed, cast.state, selected.combo(), selected.type());
            // These checks run after posting because listeners may cancel the event, replace its
            // combo state, or change the player, blade or combo. A replaced combo must still pass
            // canEnter.
            if (!canEnter(before, selected.combo()) || MinecraftForge.EVENT_BUS.post(event) || !tracked(cast) || !cast.held() || !before.equals(Motion.read(cast.state)) || !canEnter(before, event.getComboState())) { end(cast, "source release cancelled or rejected"); return null; }
            // committed is cleared so that only a motion produced by this updateComboSeq call can
            // set it.
            cast.committed = null; cast.state.updateComboSeq(cast.player, event.getComboState());
            if (cast.committed != null) enterTimeline(cast, cast.committed); else end(cast, "source motion did not commit");
            return null;
        }); } finally { cast.committing = false; }
    }

    /**
     * A source combo may interrupt the current one only when both are registered, the target is
     * not neutral, it differs from the current combo and it has strictly lower priority. For
     * example, current priority 100 with target 50 passes, but equal priorities do not.
     */
    private static boolean canEnter(Motion before, ResourceLocation next) {
        ComboState current = FusionSourceExecution.registeredCombo(before.combo());
        ComboState target = FusionSourceExecution.registeredCombo(next);
        return current != null && target != null && !FusionSourceExecution.neutral(next) && !next.equals(before.combo())
                && current.getPriority() > target.getPriority();
    }

    /**
     * Accepts only the combo the selection promised; a release event that swapped it ends the
     * session. It then snapshots the motion, resets the frame counter and deadline, and runs the
     * combo's first tickAction immediately.
     */
    private void enterTimeline(Session cast, ResourceLocation combo) {
        if (!tracked(cast)) return;
        if (!cast.selected.combo().equals(combo)) { end(cast, "release event replaced the source combo"); return; }
        cast.phase = cast.second ? Phase.EXECUTING_B : Phase.EXECUTING_A; cast.motion = Motion.read(cast.state);
        cast.frame = -1; cast.deadline = cast.now() + MAX_SOURCE_TICKS;
        FusionSourceExecution.registeredCombo(combo).tickAction(cast.player);
    }

    /**
     * For the executing session whose snapshot still matches and whose combo is this one, the
     * native tick runs at most once per elapsed frame, under the source art and with TIMELINE set.
     * All other callers get the plain native tick.
     */
    public void tickAction(ComboState combo, LivingEntity user, Runnable nativeTick) {
        if (!(user instanceof ServerPlayer player)) { nativeTick.run(); return; }
        Session cast = SESSIONS.get(player.m_20148_());
        if (cast == null || !cast.executing() || !cast.held() || !cast.motion.equals(Motion.read(cast.state))
                || FusionSourceExecution.registeredCombo(cast.motion.combo()) != combo) { nativeTick.run(); return; }
        int frame = (int) cast.state.getElapsedTime(user);
        // Frames not beyond the last processed one are skipped. The tick from enterTimeline moves
        // cast.frame from -1 to the current elapsed time, so a second call at that same time does
        // nothing.
        if (frame <= cast.frame) return;
        cast.frame = frame; Timeline previous = TIMELINE.get(); TIMELINE.set(new Timeline(cast, frame));
        try { FusionSourceExecution.withSource(cast.state, cast.selected.art(), () -> { nativeTick.run(); return null; }); }
        catch (RuntimeException | LinkageError failure) { failed(cast, failure); }
        finally { if (previous == null) TIMELINE.remove(); else TIMELINE.set(previous); }
    }

    /**
     * Returns -1 when no timeline tick is running on this thread or when it belongs to another
     * entity.
     */
    public int timelineFrame(LivingEntity user) {
        Timeline timeline = TIMELINE.get();
        return timeline == null || timeline.cast().player != user ? -1 : timeline.frame();
    }

    /**
     * Runs per server tick over a copy of the sessions and skips sessions of another server. A
     * session is ended if held() fails, its snapshot changed or its deadline passed. A HANDOFF
     * session selects the response ability and commits it, and a timeline that started this tick
     * with no processed frame gets its first tickAction here.
     */
    public void tick(TickEvent.ServerTickEvent event) {
        for (Session cast : List.copyOf(SESSIONS.values())) {
            if (cast.player.m_20194_() != event.getServer()) continue;
            try {
                if (!cast.held() || !cast.motion.equals(Motion.read(cast.state))) { end(cast, "player, weapon, configuration or combo changed"); continue; }
                if (cast.now() >= cast.deadline) { end(cast, "native combo chain timed out"); continue; }
                if (cast.phase == Phase.HANDOFF) { cast.second = true; cast.selected = selectSource(cast, cast.plan.responseAbility()); commit(cast); continue; }
                if (cast.frame < 0 && cast.motion.started() == cast.now())
                    FusionSourceExecution.registeredCombo(cast.motion.combo()).tickAction(cast.player);
            } catch (RuntimeException | LinkageError failure) { failed(cast, failure); }
        }
    }

    /**
     * Ends only the session owned by this exact player object, so another instance with the same
     * UUID leaves the current session alone.
     */
    public void removePlayer(ServerPlayer player, String reason) {
        Session cast = SESSIONS.get(player.m_20148_());
        if (cast != null && cast.player == player) end(cast, reason);
    }

    /**
     * Drops sessions on the unloading level directly, without going through end() or its logging.
     */
    public void onLevelUnload(ServerLevel level) { SESSIONS.values().removeIf(cast -> cast.level == level); }

    public void clear() { SESSIONS.clear(); }

    /**
     * Returns null without touching an existing session when the player's m_21205_ stack has no
     * plan or its blade state is not the instance passed in. Otherwise the previous session is
     * ended first, so one player never has two.
     */
    private Session begin(ServerPlayer player, ISlashBladeState state, int elapsed) {
        ItemStack blade = player.m_21205_(); Pair plan = plans.apply(blade);
        if (plan == null || blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null) != state) return null;
        Session previous = SESSIONS.get(player.m_20148_()); if (previous != null) end(previous, "new fusion release");
        Session cast = new Session(player, blade, state, plan, elapsed); SESSIONS.put(player.m_20148_(), cast); return cast;
    }

    /**
     * Refuses a new release while the existing session is preparing, is inside a guarded callback,
     * began this tick, or owns the timeline tick running on this thread. A session that is merely
     * executing between ticks does not block, and begin then replaces it.
     */
    private boolean busy(ServerPlayer player) {
        Session existing = SESSIONS.get(player.m_20148_());
        return existing != null && (existing.phase == Phase.PREPARE || existing.committing || existing.selecting || existing.inMotion
                || existing.resolving || existing.started == existing.now() || TIMELINE.get() != null && TIMELINE.get().cast() == existing);
    }

    private Session session(ISlashBladeState state, LivingEntity user) {
        if (!(user instanceof ServerPlayer)) return null;
        Session cast = SESSIONS.get(user.m_20148_());
        return cast != null && cast.player == user && cast.state == state ? cast : null;
    }

    /**
     * A state counts as fusion only when its arts key is non-null and is one of the dispatcher
     * keys.
     */
    private boolean hasFusion(ISlashBladeState state) { return state.getSlashArtsKey() != null && dispatchers.containsKey(state.getSlashArtsKey()); }
    private boolean tracked(Session cast) { return SESSIONS.get(cast.player.m_20148_()) == cast; }

    /**
     * The two-argument remove deletes the entry only while it still maps to this session, so
     * ending an already-replaced session leaves the newer one in place.
     */
    private void end(Session cast, String reason) {
        SESSIONS.remove(cast.player.m_20148_(), cast);
        LOGGER.debug("Fusion {} player={} phase={} source={} combo={} started={} reason={}", cast.plan, cast.player.m_20148_(), cast.phase, cast.selected == null ? null : cast.selected.id(), cast.state.getComboSeq(), cast.started, reason);
    }

    /**
     * The session is ended before logging, so a failure never leaves it tracked.
     */
    private void failed(Session cast, Throwable failure) {
        end(cast, "native callback threw");
        LOGGER.warn("Native fusion {} failed in {} for {}", cast.plan, cast.phase, cast.player.m_20148_(), failure);
    }

    private static ResourceLocation none() { return ComboStateRegistry.NONE.getId(); }
    public record Pair(ResourceLocation releaseAbility, ResourceLocation responseAbility) {}
    private enum Phase { PREPARE, EXECUTING_A, HANDOFF, EXECUTING_B }

    public interface MotionRevision {
        long velsaRio$motionRevision();
    }

    /**
     * Snapshot used to detect any change to a blade state: combo sequence, last action time, and a
     * revision counter when the state implements MotionRevision (otherwise 0). Record equality
     * compares all three.
     */
    private record Motion(ResourceLocation combo, long started, long revision) {
        static Motion read(ISlashBladeState state) { return new Motion(state.getComboSeq(), state.getLastActionTime(),
                state instanceof MotionRevision motion ? motion.velsaRio$motionRevision() : 0L); }
        boolean committed(ResourceLocation expected, long now) {
            return expected != null && expected.equals(combo) && now == started;
        }
    }
    private record Timeout(SlashBladeEvent.NextOfTimeOutComboEvent event, ResourceLocation original) {}
    private record Timeline(Session cast, int frame) {}

    private final class Session {
        final ServerPlayer player; final ServerLevel level; final ItemStack blade; final ISlashBladeState state;
        final Pair plan; final int elapsed; final long started; long deadline; Phase phase = Phase.PREPARE;
        SlashArts.ArtsType type; FusionSourceExecution.Selection selected; ResourceLocation committed;
        SlashBladeEvent.PerformSlashArtEvent releaseEvent; Timeout timeout; BladeMotionEvent motionEvent;
        /**
         * frame is the last timeline frame processed, -1 before the first. second marks the
         * response ability as the active source. The remaining flags mark callbacks in progress
         * for busy() and the re-entry checks.
         */
        Motion motion; int frame = -1; boolean second, selecting, committing, resolving, inMotion;

        Session(ServerPlayer player, ItemStack blade, ISlashBladeState state, Pair plan, int elapsed) {
            this.player = player; level = player.m_284548_();
            this.blade = blade; this.state = state; this.plan = plan; this.elapsed = elapsed;
            started = now(); deadline = started + MAX_SOURCE_TICKS; motion = Motion.read(state);
        }

        boolean executing() { return phase == Phase.EXECUTING_A || phase == Phase.EXECUTING_B; }
        /**
         * Confirms the session still applies: m_6084_ and m_213877_ pass, the player is in the
         * same level, and m_21205_ returns the same stack object. That stack's capability must
         * still be this state, which still has a fusion key and the same plan.
         */
        boolean held() {
            return player.m_6084_() && !player.m_213877_() && player.m_9236_() == level && player.m_21205_() == blade
                    && blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null) == state && hasFusion(state) && plan.equals(plans.apply(blade));
        }
        long now() { return level.m_46467_(); }
    }
}
