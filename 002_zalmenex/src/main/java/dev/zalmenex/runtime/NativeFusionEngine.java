/*
 * Tracks one fusion session per player UUID and threads it through SlashBlade's native callbacks.
 * charge or releaseSuper opens a session, observeRelease keeps the single release event, and
 * motion with performMotion checks whether the native motion really committed the selected source
 * combo; enterTimeline then moves the session into an executing phase with a deadline. While a
 * source executes, tickAction replays native ticks under the source art, motion decides on each
 * natural timeout whether to advance, hand off or end, and the server tick checks the held weapon,
 * the deadline and the handoff to the response ability. The CHARGE and TIMELINE thread-locals let
 * hooks that fire inside native calls find the active session, and both are restored to their
 * previous value on exit. A session ends when it is removed from SESSIONS, and callbacks recheck
 * tracked or held so that ended sessions fall back to native behaviour.
 */
package dev.zalmenex.runtime;

import com.mojang.logging.LogUtils;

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

/**
 * Drives fusion SlashArts through the native charge/release lifecycle. A session owns the
 * preparation, one release event, source-scoped motion actions, native tick inputs, and a
 * handoff to the response ability only after the first source returns to a neutral combo.
 * The held weapon, its state, the fusion plan and the current motion must stay unchanged
 * while the session runs.
 */
public final class NativeFusionEngine {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Upper bound in level ticks from entering a source to the server tick ending the session;
     * entering at level time 1000 gives a deadline of 1200.
     */
    private static final long MAX_SOURCE_TICKS = 200L;

    /**
     * Maps a held stack to its release and response plan; null makes begin refuse a session, and
     * held re-applies it on every check, so the plan must stay equal.
     */
    private final Function<ItemStack, Pair> plans;
    /**
     * Keys are SlashArts keys of fusion arts tested by hasFusion, while releaseSuper compares the
     * supplied instances by identity; copied at construction so later changes to the caller's map
     * have no effect.
     */
    private final Map<ResourceLocation, Supplier<SlashArts>> dispatchers;
    /**
     * One session per player UUID; end removes an entry only when it maps to that exact session,
     * so ending an old session leaves a newer one under the same UUID in place.
     */
    private final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Session whose native charge is running on this thread; the selection, release and
     * contextual-art hooks that fire inside nativeCharge read it.
     */
    private final ThreadLocal<Session> CHARGE = new ThreadLocal<>();
    /**
     * Set only around a native tick replayed by tickAction, so timelineFrame can report that frame
     * to code running inside the tick.
     */
    private final ThreadLocal<Timeline> TIMELINE = new ThreadLocal<>();

    public NativeFusionEngine(
            Function<ItemStack, Pair> plans,
            Map<ResourceLocation, Supplier<SlashArts>> dispatchers) {
        this.plans = plans;
        this.dispatchers = Map.copyOf(dispatchers);
    }

    public record Pair(ResourceLocation releaseAbility, ResourceLocation responseAbility) {}

    /**
     * True only when the id resolves to a registered art and the recasting compatibility check
     * allows selecting it; motion uses it to decide whether a handoff to the response ability is
     * possible.
     */
    public static boolean available(ResourceLocation art) {
        return FusionSourceExecution.registeredArt(art) != null
                && RecastingFusionCompatibility.canSelect(art);
    }

    public ResourceLocation normalCombo(LivingEntity user) {
        return selectDuringCharge(user, SlashArts.ArtsType.Success);
    }

    public ResourceLocation justCombo(LivingEntity user) {
        return selectDuringCharge(user, SlashArts.ArtsType.Jackpot);
    }

    /**
     * Answers only the first selection made during the PREPARE phase of this user's charge; the
     * selecting flag stops re-entry when the select call itself calls back here, and a set type
     * stops a second selection. Every other case yields the NONE combo id.
     */
    private ResourceLocation selectDuringCharge(LivingEntity user, SlashArts.ArtsType type) {
        Session cast = CHARGE.get();
        if (cast == null || cast.player != user || cast.selecting
                || cast.type != null || cast.phase != Phase.PREPARE) return none();
        selectFirst(cast, type);
        return cast.selected == null ? none() : cast.selected.combo();
    }

    /**
     * Tries the release ability first and falls back to the response ability, marking the session
     * second so that a later neutral return ends it instead of handing off.
     */
    private void selectFirst(Session cast, SlashArts.ArtsType type) {
        cast.type = type;
        cast.selected = selectSource(cast, cast.plan.releaseAbility());
        if (cast.selected == null) {
            cast.second = true;
            cast.selected = selectSource(cast, cast.plan.responseAbility());
        }
    }

    /**
     * selecting is true only while select runs, and the finally clears it even when select throws.
     */
    private FusionSourceExecution.Selection selectSource(Session cast, ResourceLocation id) {
        cast.selecting = true;
        try {
            return FusionSourceExecution.select(id, cast.type, cast.player, cast.state);
        } finally {
            cast.selecting = false;
        }
    }

    /**
     * Runs the native charge inside a new session; the result is kept only when the native
     * release actually committed a motion.
     */
    public ResourceLocation charge(
            ISlashBladeState state,
            LivingEntity user,
            int elapsed,
            Supplier<ResourceLocation> nativeCharge) {
        // Non-players and blades without a fusion key get the native charge result unchanged.
        if (!(user instanceof ServerPlayer player) || !hasFusion(state)) {
            return nativeCharge.get();
        }
        // A player whose session is preparing, inside a callback or started this same tick gets
        // NONE instead of an overlapping session.
        if (busy(player)) return none();
        Session cast = begin(player, state, elapsed);
        if (cast == null) return none();
        // The outer value is saved so that nested charges on one thread restore it rather than
        // clear it.
        Session previous = CHARGE.get();
        CHARGE.set(cast);
        try {
            // The native result is ignored; cast.committed is set by motion when the release
            // motion it triggers commits.
            nativeCharge.get();
            if (cast.committed == null) {
                end(cast, "native release did not commit");
                return none();
            }
            enterTimeline(cast, cast.committed);
            return cast.committed;
        } catch (RuntimeException | LinkageError failure) {
            failed(cast, failure);
            // The session is already ended here, but a combo committed before the throw is still
            // returned, so the caller sees the motion that happened.
            return cast.committed == null ? none() : cast.committed;
        } finally {
            if (previous == null) CHARGE.remove(); else CHARGE.set(previous);
        }
    }

    /**
     * Arts other than the registered fusion dispatchers run natively; a dispatcher starts a
     * super release session that commits the selected source directly.
     */
    public ResourceLocation releaseSuper(SlashArts art, SlashArts.ArtsType type, LivingEntity user) {
        // Each supplier is called and its result compared by identity, so a dispatcher must return
        // the same instance as the art being released to be recognised.
        if (dispatchers.values().stream().noneMatch(dispatcher -> dispatcher.get() == art)) {
            return art.doArts(type, user);
        }
        if (!(user instanceof ServerPlayer player) || busy(player)) return none();
        ISlashBladeState state = player.m_21205_()
                .getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        Session cast = state == null || !hasFusion(state)
                ? null : begin(player, state, 0);
        if (cast == null) return none();
        try {
            // A super release posts no native release event; commit posts its own, and its
            // committing flag makes motion treat the resulting motion as the entry.
            selectFirst(cast, SlashArts.ArtsType.Super);
            commit(cast);
        } catch (RuntimeException | LinkageError failure) {
            failed(cast, failure);
        }
        // NONE is returned even on success, because commit has already applied the source combo
        // through updateComboSeq.
        return none();
    }

    public boolean releasing(ISlashBladeState state) {
        Session cast = CHARGE.get();
        // True only while this thread's charge for this exact state is still preparing.
        return cast != null && cast.state == state && cast.phase == Phase.PREPARE;
    }

    public SlashArts contextualArt(ISlashBladeState state) {
        // A source art scoped by withSource wins; otherwise during a preparing charge the selected
        // source's art is offered, and null leaves the caller with its own art.
        SlashArts scoped = FusionSourceExecution.sourceArt(state);
        if (scoped != null) return scoped;
        Session cast = CHARGE.get();
        return cast == null || cast.state != state || cast.selected == null
                || cast.phase != Phase.PREPARE ? null : cast.selected.art();
    }

    public void observeRelease(SlashBladeEvent.PerformSlashArtEvent event) {
        Session cast = CHARGE.get();
        if (cast == null || cast.player != event.getEntityLiving()
                || cast.state != event.getSlashBladeState()
                || cast.phase != Phase.PREPARE) return;
        // Only the first release event of a preparing charge is kept; a second one, or one fired
        // before any source was selected, is cancelled, so one release proceeds at most.
        if (cast.releaseEvent != null || cast.selected == null) {
            event.setCanceled(true);
            return;
        }
        cast.releaseEvent = event;
    }

    public Map.Entry<Integer, ResourceLocation> resolveTimeout(
            ISlashBladeState state,
            LivingEntity user,
            Supplier<Map.Entry<Integer, ResourceLocation>> resolve) {
        Session cast = session(state, user);
        // Only a top-level resolve for an executing source is scoped to the source art; nested
        // resolves and resolves from inside a motion run natively. Setting resolving is what lets
        // observeTimeout record the event.
        if (cast == null || !cast.executing() || cast.resolving || cast.inMotion) return resolve.get();
        cast.resolving = true;
        try {
            return FusionSourceExecution.withSource(
                    state, cast.selected.art(), resolve);
        } catch (RuntimeException | LinkageError failure) {
            failed(cast, failure);
            // After a throw the session is ended and an entry of 0 with the current combo sequence
            // is returned.
            return Map.entry(0, state.getComboSeq());
        } finally {
            // motion consumes the timeout when the resolve triggers one; clearing here drops a
            // timeout no motion used, so it cannot reach a later motion call.
            cast.timeout = null;
            cast.resolving = false;
        }
    }

    public void observeTimeout(SlashBladeEvent.NextOfTimeOutComboEvent event) {
        Session cast = session(event.getSlashBladeState(), event.getUser());
        if (cast == null || !cast.resolving || !cast.executing()
                || cast.inMotion || cast.timeout != null) return;
        // Keeps only the first timeout event of the current resolve; original stores the next
        // combo as first posted, so motion can tell when a listener changed it.
        cast.timeout = new Timeout(event, event.getNextCombo());
    }

    public void observeMotion(BladeMotionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Keeps the first motion event raised while performMotion runs for this player's session;
        // performMotion checks the combo change against it.
        Session cast = SESSIONS.get(player.m_20148_());
        if (cast == null || cast.player != player || !cast.inMotion
                || cast.motionEvent != null) return;
        cast.motionEvent = event;
    }

    public void motion(
            ISlashBladeState state,
            LivingEntity user,
            ResourceLocation requested,
            Runnable nativeMotion) {
        // States of untracked players run their motion natively.
        Session cast = session(state, user);
        if (cast == null) { nativeMotion.run(); return; }
        // A motion requested during another motion ends the session and the nested motion is
        // skipped.
        if (cast.inMotion) { end(cast, "nested motion"); return; }
        // The entry motion is either the one commit triggers, or, during a preparing charge, a
        // request for exactly the combo of the kept, uncancelled release event.
        boolean entry = cast.committing
                || (cast.phase == Phase.PREPARE && cast.selected != null
                && cast.releaseEvent != null && !cast.releaseEvent.isCanceled()
                && requested != null && requested.equals(cast.releaseEvent.getComboState()));
        if (!cast.held()) {
            end(cast, "weapon or player changed before motion");
            // When the weapon changed, an entry motion is dropped while any other motion still
            // runs natively.
            if (!entry) nativeMotion.run();
            return;
        }
        if (entry) {
            Motion actual = performMotion(cast, nativeMotion);
            // charge or commit reads committed after their native call returns.
            if (actual != null) cast.committed = actual.combo();
            return;
        }
        if (!cast.executing() && cast.phase != Phase.HANDOFF) { nativeMotion.run(); return; }
        Timeout timeout = cast.timeout;
        cast.timeout = null;
        Motion before = Motion.read(state);
        // A natural advance needs the motion unchanged since the last accepted one, an uncancelled
        // timeout recorded during the current resolve whose original and current next combo both
        // equal the request, and a replayed frame at least the source's required frame; with a
        // required frame of 7, frame 5 is not natural.
        boolean natural = before.equals(cast.motion)
                && cast.resolving && timeout != null && !timeout.event().isCanceled()
                && requested != null && requested.equals(timeout.original())
                && requested.equals(timeout.event().getNextCombo())
                && cast.frame >= NativeFusionLifecycle.requiredFrame(
                        cast.selected.id(), before.combo());
        Motion after = performMotion(cast, nativeMotion);
        // The native motion may have ended or replaced this session.
        if (!tracked(cast)) return;
        if (natural && after != null && requested.equals(after.combo())) {
            // A neutral combo finishes the first source: it hands off when this is not already the
            // second source and the response ability is available, and otherwise ends.
            if (FusionSourceExecution.neutral(after.combo())) {
                if (!cast.second && available(cast.plan.responseAbility())) {
                    cast.phase = Phase.HANDOFF;
                    cast.motion = after;
                }
                else end(cast, "complete");
            } else {
                cast.motion = after;
                // Resetting the frame lets tickAction replay the new combo from its first frame
                // and lets the server tick start its tick action.
                cast.frame = -1;
            }
        } else if (timeout != null || !before.equals(Motion.read(state))) {
            end(cast, "motion interrupted or timeout did not commit");
        }
    }

    /**
     * Returns the new motion only when a motion event was captured and not cancelled, the motion
     * changed, and the new combo equals the event's combo and started this tick; otherwise null.
     */
    private Motion performMotion(Session cast, Runnable nativeMotion) {
        Motion before = Motion.read(cast.state);
        cast.inMotion = true;
        try {
            nativeMotion.run();
            Motion after = Motion.read(cast.state);
            BladeMotionEvent event = cast.motionEvent;
            return event == null || event.isCanceled()
                    || after.equals(before)
                    || !after.committed(event.getCombo(), cast.now()) ? null : after;
        } finally {
            // Cleared even on a throw so the next motion never sees a stale event.
            cast.motionEvent = null;
            cast.inMotion = false;
        }
    }

    private void commit(Session cast) {
        FusionSourceExecution.Selection selected = cast.selected;
        // Commit needs a selected source, the weapon still held, the motion unchanged since the
        // session's snapshot, and a state neither broken nor sealed.
        if (selected == null || !cast.held()
                || !cast.motion.equals(Motion.read(cast.state))
                || cast.state.isBroken() || cast.state.isSealed()) {
            end(cast, "source unavailable");
            return;
        }
        cast.committing = true;
        try {
            FusionSourceExecution.withSource(cast.state, selected.art(), () -> {
                Motion before = Motion.read(cast.state);
                SlashBladeEvent.PerformSlashArtEvent event = new SlashBladeEvent.PerformSlashArtEvent(
                        cast.player, cast.elapsed, cast.state,
                        selected.combo(), selected.type());
                // Rejects when entry is not allowed, a listener cancels the posted event, the
                // session was replaced or the weapon changed during posting, the motion moved, or
                // a listener swapped in a combo that cannot be entered.
                if (!canEnter(before, selected.combo())
                        || MinecraftForge.EVENT_BUS.post(event)
                        || !tracked(cast) || !cast.held()
                        || !before.equals(Motion.read(cast.state))
                        || !canEnter(before, event.getComboState())) {
                    end(cast, "source release cancelled or rejected");
                    return null;
                }
                // Cleared so that only the motion triggered by updateComboSeq below, seen by
                // motion as an entry because committing is set, can fill it.
                cast.committed = null;
                cast.state.updateComboSeq(cast.player, event.getComboState());
                if (cast.committed != null) {
                    enterTimeline(cast, cast.committed);
                } else {
                    end(cast, "source motion did not commit");
                }
                return null;
            });
        } finally {
            cast.committing = false;
        }
    }

    /**
     * Entry needs both combos registered, a target that is not neutral and differs from the
     * current combo, and strictly lower target priority; current 100 with target 50 passes, while
     * equal priorities fail.
     */
    private static boolean canEnter(Motion before, ResourceLocation next) {
        ComboState current = FusionSourceExecution.registeredCombo(before.combo());
        ComboState target = FusionSourceExecution.registeredCombo(next);
        return current != null && target != null
                && !FusionSourceExecution.neutral(next)
                && !next.equals(before.combo())
                && current.getPriority() > target.getPriority();
    }

    /**
     * Does nothing for an ended session, and ends one whose committed combo differs from the
     * selected source combo.
     */
    private void enterTimeline(Session cast, ResourceLocation combo) {
        if (!tracked(cast)) return;
        if (!cast.selected.combo().equals(combo)) {
            end(cast, "release event replaced the source combo");
            return;
        }
        cast.phase = cast.second ? Phase.EXECUTING_B : Phase.EXECUTING_A;
        cast.motion = Motion.read(cast.state);
        cast.frame = -1;
        // The deadline counts from entering each source, so a handoff grants the response ability
        // a fresh 200 ticks.
        cast.deadline = cast.now() + MAX_SOURCE_TICKS;
        // Runs the entered combo's tick action at once; with frame -1 the first frame replayed
        // through tickAction is accepted.
        FusionSourceExecution.registeredCombo(combo).tickAction(cast.player);
    }

    public void tickAction(ComboState combo, LivingEntity user, Runnable nativeTick) {
        if (!(user instanceof ServerPlayer player)) { nativeTick.run(); return; }
        Session cast = SESSIONS.get(player.m_20148_());
        // Other players, sessions that are not executing, changed weapons or motions, and other
        // combos run the native tick unchanged.
        if (cast == null || !cast.executing() || !cast.held()
                || !cast.motion.equals(Motion.read(cast.state))
                || FusionSourceExecution.registeredCombo(cast.motion.combo()) != combo) {
            nativeTick.run();
            return;
        }
        int frame = (int) cast.state.getElapsedTime(user);
        // Each frame is replayed at most once; frame 4 after frame 4 is skipped.
        if (frame <= cast.frame) return;
        cast.frame = frame;
        Timeline previous = TIMELINE.get();
        TIMELINE.set(new Timeline(cast, frame));
        try {
            FusionSourceExecution.withSource(cast.state, cast.selected.art(), () -> {
                nativeTick.run();
                return null;
            });
        } catch (RuntimeException | LinkageError failure) {
            failed(cast, failure);
        } finally {
            if (previous == null) TIMELINE.remove(); else TIMELINE.set(previous);
        }
    }

    public int timelineFrame(LivingEntity user) {
        Timeline timeline = TIMELINE.get();
        // -1 outside a replayed tick or for another user.
        return timeline == null || timeline.cast().player != user
                ? -1 : timeline.frame();
    }

    public void tick(TickEvent.ServerTickEvent event) {
        // Iterates over a copy because end removes entries while the loop runs; sessions of other
        // servers are skipped.
        for (Session cast : List.copyOf(SESSIONS.values())) {
            if (cast.player.m_20194_() != event.getServer()) continue;
            try {
                if (!cast.held() || !cast.motion.equals(Motion.read(cast.state))) {
                    end(cast, "player, weapon, configuration or combo changed");
                } else if (cast.now() >= cast.deadline) {
                    end(cast, "native combo chain timed out");
                } else if (cast.phase == Phase.HANDOFF) {
                    // The handoff selects the response ability and commits it; commit ends the
                    // session when nothing was selected.
                    cast.second = true;
                    cast.selected = selectSource(cast, cast.plan.responseAbility());
                    commit(cast);
                } else if (cast.frame < 0 && cast.motion.started() == cast.now()) {
                    FusionSourceExecution.registeredCombo(cast.motion.combo()).tickAction(cast.player);
                }
            } catch (RuntimeException | LinkageError failure) {
                failed(cast, failure);
            }
        }
    }

    public void removePlayer(ServerPlayer player, String reason) {
        Session cast = SESSIONS.get(player.m_20148_());
        // Ends only when the stored session belongs to this same player object.
        if (cast != null && cast.player == player) end(cast, reason);
    }

    public void onLevelUnload(ServerLevel level) {
        // Drops sessions bound to the unloading level without logging.
        SESSIONS.values().removeIf(cast -> cast.level == level);
    }

    public void clear() {
        SESSIONS.clear();
    }

    /**
     * Rejects a stack without a plan or a state that is not the stack's capability, and ends any
     * previous session before storing the new one.
     */
    private Session begin(ServerPlayer player, ISlashBladeState state, int elapsed) {
        ItemStack blade = player.m_21205_();
        Pair plan = plans.apply(blade);
        if (plan == null || blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null) != state) {
            return null;
        }
        Session previous = SESSIONS.get(player.m_20148_());
        if (previous != null) end(previous, "new fusion release");
        Session cast = new Session(player, blade, state, plan, elapsed);
        SESSIONS.put(player.m_20148_(), cast);
        return cast;
    }

    private boolean busy(ServerPlayer player) {
        Session existing = SESSIONS.get(player.m_20148_());
        // started equal to now blocks a second release in the tick the session began, and the
        // TIMELINE check blocks one from inside its own replayed tick.
        return existing != null
                && (existing.phase == Phase.PREPARE || existing.committing
                || existing.selecting || existing.inMotion || existing.resolving
                || existing.started == existing.now()
                || TIMELINE.get() != null && TIMELINE.get().cast() == existing);
    }

    private Session session(ISlashBladeState state, LivingEntity user) {
        if (!(user instanceof ServerPlayer)) return null;
        Session cast = SESSIONS.get(user.m_20148_());
        return cast != null && cast.player == user && cast.state == state ? cast : null;
    }

    private boolean hasFusion(ISlashBladeState state) {
        return state.getSlashArtsKey() != null
                && dispatchers.containsKey(state.getSlashArtsKey());
    }

    private boolean tracked(Session cast) {
        // False once end removed the session or a newer one replaced it.
        return SESSIONS.get(cast.player.m_20148_()) == cast;
    }

    private void end(Session cast, String reason) {
        SESSIONS.remove(cast.player.m_20148_(), cast);
        LOGGER.debug(
                "Fusion {} player={} phase={} source={} combo={} started={} reason={}",
                cast.plan, cast.player.m_20148_(), cast.phase,
                cast.selected == null ? null : cast.selected.id(),
                cast.state.getComboSeq(), cast.started, reason);
    }

    private void failed(Session cast, Throwable failure) {
        // Ends before logging, so the session is already gone when the warning is written.
        end(cast, "native callback threw");
        LOGGER.warn("Native fusion {} failed in {} for {}",
                cast.plan, cast.phase, cast.player.m_20148_(), failure);
    }

    private static ResourceLocation none() {
        return ComboStateRegistry.NONE.getId();
    }

    /**
     * PREPARE until the release commits, EXECUTING_A or EXECUTING_B while the first or second
     * source runs, HANDOFF between them.
     */
    private enum Phase { PREPARE, EXECUTING_A, HANDOFF, EXECUTING_B }

    /**
     * Optional motion revision counter of a blade state; states without it read as 0.
     */
    public interface MotionRevision {
        long velsaRio$motionRevision();
    }

    /**
     * Snapshot of combo, start time and revision; comparing two snapshots is how the engine
     * detects any motion change.
     */
    private record Motion(ResourceLocation combo, long started, long revision) {
        static Motion read(ISlashBladeState state) {
            return new Motion(state.getComboSeq(), state.getLastActionTime(),
                    state instanceof MotionRevision motion
                            ? motion.velsaRio$motionRevision() : 0L);
        }

        boolean committed(ResourceLocation expected, long now) {
            // Committed means the expected combo is the current one and it started at now.
            return expected != null && expected.equals(combo) && now == started;
        }
    }

    private record Timeout(
            SlashBladeEvent.NextOfTimeOutComboEvent event,
            ResourceLocation original) {}

    private record Timeline(Session cast, int frame) {}

    /**
     * Per-player session; the selecting, committing, resolving and inMotion flags mark which
     * callback is running.
     */
    private final class Session {
        final ServerPlayer player;
        final ServerLevel level;
        final ItemStack blade;
        final ISlashBladeState state;
        final Pair plan;
        final int elapsed;
        final long started;
        long deadline;
        Phase phase = Phase.PREPARE;
        SlashArts.ArtsType type;
        FusionSourceExecution.Selection selected;
        ResourceLocation committed;
        SlashBladeEvent.PerformSlashArtEvent releaseEvent;
        Timeout timeout;
        BladeMotionEvent motionEvent;
        Motion motion;
        /**
         * -1 means no frame replayed yet for the current combo.
         */
        int frame = -1;
        /**
         * Set when the running source is the response ability, which blocks a further handoff.
         */
        boolean second;
        boolean selecting;
        boolean committing;
        boolean resolving;
        boolean inMotion;

        Session(ServerPlayer player, ItemStack blade, ISlashBladeState state, Pair plan, int elapsed) {
            this.player = player;
            this.level = player.m_284548_();
            this.blade = blade;
            this.state = state;
            this.plan = plan;
            this.elapsed = elapsed;
            started = now();
            deadline = started + MAX_SOURCE_TICKS;
            motion = Motion.read(state);
        }

        boolean executing() {
            return phase == Phase.EXECUTING_A || phase == Phase.EXECUTING_B;
        }

        boolean held() {
            // Valid only while the player is alive and in the session's level, holding the same
            // stack object with the same state, a fusion key and an equal plan.
            return player.m_6084_() && !player.m_213877_() && player.m_9236_() == level
                    && player.m_21205_() == blade
                    && blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null) == state
                    && hasFusion(state) && plan.equals(plans.apply(blade));
        }

        long now() {
            return level.m_46467_();
        }
    }
}
