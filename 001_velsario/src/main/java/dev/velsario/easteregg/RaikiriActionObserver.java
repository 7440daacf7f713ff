/*
 * Tracks, per player UUID, a session for a held blade that passes eligible(), and turns blade
 * motions into path segments and landings for RaikiriFieldService. A BladeMotionEvent only records
 * a Pending. At the end of each server tick, tick() calls observe(), which checks the player's
 * movement, turns the Pending into a Run through committed(), then extends that Run by one segment
 * per call until it breaks or hits a limit. playerTick() separately watches aerial-cleave combos
 * so it can plant on landing. All state lives in the static SESSIONS map, and the handlers for
 * teleport, death, logout, dimension change, level unload and server stop each end in clear().
 */
package dev.velsario.easteregg;

import dev.velsario.item.ModularSlashBladeItem;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class RaikiriActionObserver {
    /**
     * NBT key under which id() keeps a per-stack UUID; Session records it at creation and compares
     * it on every valid() call, so a re-tagged or swapped blade ends the session.
     */
    static final String BLADE_ID = "blade_tetra_awakened_v2_id";
    /**
     * Keyed by player UUID, so each player has at most one session; session() stops creating new
     * ones once 512 exist.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    private RaikiriActionObserver() {
    }

    /**
     * Returns the stack's blade UUID and writes a fresh random one the first time, so even checks
     * such as Session.valid() can change the stack's tag.
     */
    static UUID id(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128403_(BLADE_ID)) tag.m_128362_(BLADE_ID, UUID.randomUUID());
        return tag.m_128342_(BLADE_ID);
    }

    /**
     * All three must hold: AwakenedBladeCombat allows it, the slashblade mod is loaded with
     * version string exactly 1.9.63 (any other version, or the mod being absent, gives false), and
     * the stack has the RAIKIRI soul legacy enabled.
     */
    static boolean eligible(ItemStack stack) {
        return AwakenedBladeCombat.replacesLegacy()
                && ModList.get().getModContainerById("slashblade")
                .map(mod -> "1.9.63".equals(mod.getModInfo().getVersion().toString()))
                .orElse(false)
                && SoulSkillState.enabled(stack, SoulLegacyState.Legacy.RAIKIRI);
    }

    /**
     * True only with a valid session whose armor is active and while m_21023_ holds for the ARMOR
     * effect; the effect alone is not enough.
     */
    static boolean thunderArmored(ServerPlayer player) {
        Session session = SESSIONS.get(player.m_20148_());
        return session != null
                && session.valid(player)
                && session.armor.active()
                && player.m_21023_(RaikiriThunderArmorEffect.ARMOR.get());
    }

    /**
     * Drops a stale session through clear(), then creates a new one only if the held stack is
     * eligible, m_6084_ is true, m_5833_ is false and fewer than 512 sessions exist; otherwise it
     * returns null.
     */
    static Session session(ServerPlayer player) {
        Session session = SESSIONS.get(player.m_20148_());
        if (session != null && !session.valid(player)) {
            clear(player.m_20148_(), player.m_20194_());
            session = null;
        }
        if (session == null && eligible(player.m_21205_()) && player.m_6084_()
                && !player.m_5833_() && SESSIONS.size() < 512) {
            session = new Session(player, player.m_21205_());
            SESSIONS.put(player.m_20148_(), session);
        }
        return session;
    }

    static boolean finite(Vec3 value) {
        return Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_) && Double.isFinite(value.f_82481_);
    }

    /**
     * The whole box must lie inside all four border bounds; touching a bound still counts as
     * inside.
     */
    static boolean withinBorder(ServerLevel level, AABB box) {
        WorldBorder border = level.m_6857_();
        return box.f_82288_ >= border.m_61955_() && box.f_82291_ <= border.m_61957_()
                && box.f_82290_ >= border.m_61956_() && box.f_82293_ <= border.m_61958_();
    }

    /**
     * Rejects non-finite corners, boxes whose bottom is below m_141937_ and boxes whose top
     * reaches m_151558_, then requires every chunk column in the X/Z span to pass m_7232_. Chunk
     * indices are block coordinates shifted right by 4, so x from -0.5 to 31.9 covers blocks -1 to
     * 31, which is chunks -1 to 1.
     */
    static boolean loaded(ServerLevel level, AABB box) {
        if (!Double.isFinite(box.f_82288_) || !Double.isFinite(box.f_82291_)
                || !Double.isFinite(box.f_82289_) || !Double.isFinite(box.f_82292_)
                || !Double.isFinite(box.f_82290_) || !Double.isFinite(box.f_82293_)) return false;
        if (box.f_82289_ < level.m_141937_() || box.f_82292_ >= level.m_151558_()) return false;
        for (int chunkX = BlockPos.m_274561_(box.f_82288_, 0.0D, 0.0D).m_123341_() >> 4;
             chunkX <= BlockPos.m_274561_(box.f_82291_, 0.0D, 0.0D).m_123341_() >> 4;
             chunkX++) {
            for (int chunkZ = BlockPos.m_274561_(0.0D, 0.0D, box.f_82290_).m_123343_() >> 4;
                 chunkZ <= BlockPos.m_274561_(0.0D, 0.0D, box.f_82293_).m_123343_() >> 4;
                 chunkZ++) {
                if (!level.m_7232_(chunkX, chunkZ)) return false;
            }
        }
        return true;
    }

    /**
     * Only records the motion and decides nothing. The Pending keeps the event itself, so
     * committed() can later see whether it was canceled and which combo it carried.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void motion(BladeMotionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !eligible(player.m_21205_())) return;
        Session session = session(player);
        if (session != null) {
            // Armor input needs SNEAK, FORWARD and R_CLICK held together; a missing input
            // capability counts as false.
            boolean input = player.getCapability(CapabilityInputState.INPUT_STATE).map(state ->
                    state.getCommands().containsAll(EnumSet.of(
                            InputCommand.SNEAK, InputCommand.FORWARD, InputCommand.R_CLICK))).orElse(false);
            // A newer motion overwrites any Pending that has not yet been resolved.
            session.pending = new Pending(event, player.m_9236_().m_46467_(), player.m_20182_(), input);
        }
    }

    /**
     * Resolves the Pending against the blade state. With pending.tick 100, it can commit at tick
     * 100 or 101; at 102 or later, or if the event was canceled or its combo is not RAPID_SLASH,
     * it is dropped. If the state has not caught up yet (combo not active, or last action time
     * differs), the Pending is kept for the next call.
     */
    private static void committed(ServerPlayer player, Session session) {
        Pending pending = session.pending;
        if (pending == null) return;
        long tick = player.m_9236_().m_46467_();
        var state = player.m_21205_().getCapability(ModularSlashBladeItem.BLADESTATE).orElse(null);
        if (pending.event.isCanceled()
                || !ComboStateRegistry.RAPID_SLASH.getId().equals(pending.event.getCombo())
                || tick - pending.tick > 1L || tick < pending.tick) {
            session.pending = null;
            return;
        }
        if (state == null || !ComboStateRegistry.RAPID_SLASH.getId().equals(activeCombo(player, state))
                || state.getLastActionTime() != pending.tick) return;
        // A Run starts once per motion stamp, so a second commit with the same stamp keeps the
        // current Run instead of restarting it; any previous Run goes through finish() first.
        if (session.rapid == null || session.rapid.stamp != pending.tick) {
            finish(session);
            session.rapid = new Run(pending);
            if (pending.armorInput) session.armor.start(player);
        }
        session.pending = null;
    }

    /**
     * Returns the stored combo only while it is still running, and NONE otherwise. Age is in ticks
     * and is multiplied by 50 ms: with the action at tick 100, at tick 110 the age is 10, which is
     * 500 ms, so a node timeout of 400 ms gives NONE. Negative ages, ages over 40 ticks and
     * unknown combos also give NONE.
     */
    static ResourceLocation activeCombo(ServerPlayer player, ISlashBladeState state) {
        ResourceLocation raw = state.getComboSeq();
        var node = ComboStateRegistry.REGISTRY.get().getValue(raw);
        long age = player.m_9236_().m_46467_() - state.getLastActionTime();
        return node != null && age >= 0L && age <= 40L && age * 50L <= node.getTimeoutMS()
                ? raw : ComboStateRegistry.NONE.getId();
    }

    static void observe(ServerPlayer player, Session session) {
        long tick = player.m_9236_().m_46467_();
        double limit = RaikiriConfig.MAX_SEGMENT.get();
        // Within one tick the player may move at most MAX_SEGMENT in a straight line (compared
        // squared, so 2.5 gives 6.25); across ticks RaikiriRules.continuous decides. A failure
        // clears the whole session, not only the run.
        boolean moved = tick == session.observedTick
                ? finite(player.m_20182_()) && player.m_20182_().m_82557_(session.observedPosition) <= limit * limit
                : RaikiriRules.continuous(point(session.observedPosition), point(player.m_20182_()),
                        session.observedTick, tick, limit);
        if (!moved) {
            clear(player.m_20148_(), player.m_20194_());
            return;
        }
        // Stored before committed() and the run checks, so the next call measures from this tick
        // even if the run ends below.
        session.observedPosition = player.m_20182_();
        session.observedTick = tick;
        committed(player, session);
        Run run = session.rapid;
        if (run == null) return;
        var state = player.m_21205_().getCapability(ModularSlashBladeItem.BLADESTATE).orElse(null);
        // The run ends quietly (finish, not clear) once the blade's last action time differs from
        // the run's stamp or RAPID_SLASH stops being the active combo.
        if (state == null || state.getLastActionTime() != run.stamp
                || !ComboStateRegistry.RAPID_SLASH.getId().equals(activeCombo(player, state))) {
            finish(session);
            return;
        }
        Vec3 current = player.m_20182_();
        // A second call in the same tick adds nothing once the run has more than one position, or
        // when the player has not moved (squared distance under 1e-6).
        if (tick == run.lastTick && (run.positions > 1 || current.m_82557_(run.last) < 1.0E-6D)) return;
        double length = current.m_82554_(run.last);
        // For a same-tick segment the start tick is taken as one earlier, so continuous() always
        // sees a span of at least one tick.
        boolean continuous = RaikiriRules.continuous(point(run.last), point(current),
                tick == run.lastTick ? tick - 1L : run.lastTick, tick, RaikiriConfig.MAX_SEGMENT.get());
        if (!continuous || !legalSegment(player, run.last, current)) {
            clear(player.m_20148_(), player.m_20194_());
            return;
        }
        // These limits end the run but keep the session: more than MAX_OBSERVE_TICKS since the
        // stamp, 32 positions, or a path over MAX_PATH. With 11.0 already walked, a 1.5 segment
        // and a limit of 12.0, the segment is not added.
        if (tick - run.stamp > RaikiriConfig.MAX_OBSERVE_TICKS.get()
                || run.positions >= 32
                || run.length + length > RaikiriConfig.MAX_PATH.get()) {
            finish(session);
            return;
        }
        // Length grows with every accepted segment, but only segments longer than 0.001 count as
        // positions and are passed to RaikiriFieldService.
        run.length += length;
        if (length > 1.0E-3D) {
            run.positions++;
            RaikiriFieldService.segment(player, session, run.id, run.last, current, run.lastTick, tick);
        }
        run.last = current;
        run.lastTick = tick;
    }


    private static RaikiriRules.Point point(Vec3 value) {
        return new RaikiriRules.Point(value.f_82479_, value.f_82480_, value.f_82481_);
    }

    /**
     * The segment box must be loaded, within the world border and pass m_45756_ for this player;
     * all three checks use the same box.
     */
    private static boolean legalSegment(ServerPlayer player, Vec3 start, Vec3 end) {
        // Box covering both the previous and the current player position
        AABB travel = player.m_20191_().m_82383_(start.m_82546_(end));
        return loaded(player.m_284548_(), travel.m_82367_(player.m_20191_()))
                && withinBorder(player.m_284548_(), travel.m_82367_(player.m_20191_()))
                && player.m_284548_().m_45756_(player, travel.m_82367_(player.m_20191_()));
    }

    /**
     * Tells RaikiriFieldService that the run ended and forgets it; the session and its armor stay.
     */
    private static void finish(Session session) {
        if (session.rapid != null) RaikiriFieldService.finish(session.rapid.id);
        session.rapid = null;
    }

    @SubscribeEvent
    public static void teleport(EntityTeleportEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player.m_20148_(), player.m_20194_());
        }
    }

    /**
     * Being hurt ends the current run and discards any unresolved motion, but keeps the session
     * and its armor.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void interrupted(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Session session = SESSIONS.get(player.m_20148_());
            if (session != null) {
                finish(session);
                session.pending = null;
            }
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Session session = session(player);
        if (session == null) return;
        ResourceLocation combo = player.m_21205_()
                .getCapability(ModularSlashBladeItem.BLADESTATE)
                .map(state -> activeCombo(player, state))
                .orElse(null);
        boolean air = ComboStateRegistry.AERIAL_CLEAVE.getId().equals(combo)
                || ComboStateRegistry.AERIAL_CLEAVE_LOOP.getId().equals(combo);
        long now = player.m_9236_().m_46467_();
        if (air && !player.m_20096_() && !session.observedAir) {
            session.cleaving = true;
            session.cleaveStarted = now;
        }
        session.observedAir = air;
        if (session.cleaving && player.m_20096_()) {
            if ((air || ComboStateRegistry.AERIAL_CLEAVE_LANDING.getId().equals(combo))
                    && RaikiriRules.landing(true, true, RaikiriFieldService.support(player) != null,
                    now - session.cleaveStarted)) {
                RaikiriFieldService.plant(player, session);
            }
            session.cleaving = false;
        } else if ((!air && !ComboStateRegistry.AERIAL_CLEAVE_LANDING.getId().equals(combo))
                || now - session.cleaveStarted > 100L) {
            session.cleaving = false;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var server = event.getServer();
        // Iterates over a copy of the keys because observe() and clear() remove entries during the
        // loop.
        for (UUID id : List.copyOf(SESSIONS.keySet())) {
            Session session = SESSIONS.get(id);
            ServerPlayer player = owner(server, session);
            if (!session.valid(player)) {
                clear(id, server);
                continue;
            }
            observe(player, session);
            // Armor ticks only if observe() left this exact session in place.
            if (SESSIONS.get(id) == session) session.armor.tick(player);
        }
        // Field ticking runs once per server tick, after every session has been observed.
        RaikiriFieldService.tick(server);
    }

    static ServerPlayer owner(MinecraftServer server, Session session) {
        var level = server.m_129880_(session.dimension);
        return level != null && level.m_46003_(session.owner) instanceof ServerPlayer player ? player : null;
    }

    /**
     * Removes the session and stops its armor. The player is looked up first in the session's
     * dimension and then by UUID in the player list; null is passed if the player is offline or
     * the server is null. RaikiriFieldService is cleared for the UUID even when no session
     * existed.
     */
    static void clear(UUID player, MinecraftServer server) {
        Session session = SESSIONS.remove(player);
        if (session != null) {
            ServerPlayer online = server == null ? null : owner(server, session);
            if (online == null && server != null) online = server.m_6846_().m_11259_(player);
            session.armor.stop(online);
        }
        RaikiriFieldService.clear(player, server);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // No session exists yet at login, so thunderArmored() is false whatever effects the player
        // carries; m_21195_ is applied to the ARMOR effect here.
        event.getEntity().m_21195_(RaikiriThunderArmorEffect.ARMOR.get());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity().m_20148_(), event.getEntity().m_20194_());
        RaikiriFieldService.forgetViewer(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        clear(event.getEntity().m_20148_(), event.getEntity().m_20194_());
        RaikiriFieldService.forgetViewer(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player.m_20148_(), player.m_20194_());
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            for (UUID player : List.copyOf(SESSIONS.keySet())) {
                // Only sessions recorded in the unloading level's dimension are cleared.
                if (SESSIONS.get(player).dimension.equals(level.m_46472_())) {
                    clear(player, level.m_7654_());
                }
            }
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        for (UUID player : List.copyOf(SESSIONS.keySet())) {
            clear(player, event.getServer());
        }
        // After every session has been cleared, the field service is reset as a whole.
        RaikiriFieldService.reset();
    }

    /**
     * One captured motion: the event, the tick it fired, the player's position at that tick and
     * whether the armor input was held.
     */
    private record Pending(BladeMotionEvent event, long tick, Vec3 position, boolean armorInput) {}

    /**
     * A single rapid-slash path. stamp is the motion tick and never changes; last and lastTick
     * hold the most recent accepted point; positions starts at 1 to count the starting point; id
     * is new for each run and identifies it to RaikiriFieldService.
     */
    private static final class Run {
        final UUID id = UUID.randomUUID();
        final long stamp;
        Vec3 last;
        long lastTick;
        double length;
        int positions = 1;

        Run(Pending pending) {
            stamp = pending.tick;
            last = pending.position;
            lastTick = pending.tick;
        }
    }

    /**
     * Per-player state. owner, blade, dimension, slot and stack are fixed at creation and checked
     * by valid(); the other fields are mutable progress for runs, cleaves and armor.
     */
    static final class Session {
        final UUID owner;
        final UUID blade;
        final UUID nonce = UUID.randomUUID();
        final ResourceKey<Level> dimension;
        final int slot;
        final ItemStack stack;
        long cleaveStarted;
        boolean cleaving;
        boolean observedAir;
        final RaikiriThunderArmor armor = new RaikiriThunderArmor();
        Pending pending;
        Run rapid;
        Vec3 observedPosition;
        long observedTick;

        Session(ServerPlayer player, ItemStack stack) {
            owner = player.m_20148_();
            blade = id(stack);
            dimension = player.m_9236_().m_46472_();
            slot = player.m_150109_().f_35977_;
            this.stack = stack;
            observedPosition = player.m_20182_();
            observedTick = player.m_9236_().m_46467_();
        }

        /**
         * A change of dimension, of the selected slot index f_35977_, of the exact ItemStack
         * instance, of its blade UUID or of its eligibility makes the session invalid, and so do a
         * null player, m_6084_ being false or m_5833_ being true.
         */
        boolean valid(ServerPlayer player) {
            return player != null && player.m_6084_() && !player.m_5833_()
                    && RaikiriActionObserver.eligible(stack)
                    && player.m_9236_().m_46472_().equals(dimension)
                    && player.m_150109_().f_35977_ == slot
                    && player.m_21205_() == stack
                    && blade.equals(RaikiriActionObserver.id(stack));
        }
    }
}
