/*
 * Client-side manager for the sakura shard effects drawn around players holding a supported blade.
 * Server packets arrive through accept and acceptRecall and are turned into commands on a
 * per-owner View, whose SakuraShardPool animates the shards. The client tick refreshes the up to
 * eight nearest eligible owners, retries packets that could not yet be applied, keeps group goals
 * on their live targets and advances each pool. draw then renders the pools in nearest-first order
 * under a shared vertex budget, and camera adds a short shake near a tier-3 recall bloom. All
 * state is static and is dropped whenever the client level changes.
 */
package dev.velsario.client.sakura;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.velsario.client.awakening.AwakeningVisualController;
import dev.velsario.config.ClientVisualConfig;
import dev.velsario.easteregg.SakuraShardAttackRules;
import dev.velsario.easteregg.SakuraStanceController;
import dev.velsario.network.AwakenedBladeVfxPacket;
import dev.velsario.network.SakuraRecallPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class SakuraCombatVisualController {
    public static final int MAX_OWNERS = 8;
    /**
     * Per-owner views keyed by player UUID; size is capped at MAX_OWNERS by view().
     */
    private static final Map<UUID, View> VIEWS = new LinkedHashMap<>();
    /**
     * Views to render this frame, rebuilt each tick sorted nearest-first so the draw budget goes
     * to close owners first.
     */
    private static final List<View> DRAW_ORDER = new ArrayList<>(MAX_OWNERS);
    /**
     * Packets whose owner could not be resolved yet, each retried every tick until its expiry
     * tick.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /**
     * Level the state belongs to; compared by identity in syncWorld so that a level switch wipes
     * every view.
     */
    private static ClientLevel world;

    /**
     * Also resets SakuraBladeAnchor's shared state, so the anchors captured during rendering never
     * outlive the views.
     */
    public static void clear() {
        VIEWS.clear();
        DRAW_ORDER.clear();
        PENDING.clear();
        world = null;
        SakuraBladeAnchor.clear();
    }

    private static void syncWorld() {
        ClientLevel next = Minecraft.m_91087_().f_91073_;
        if (world != next) {
            clear();
            world = next;
        }
    }

    private static boolean enabled() {
        return ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get()
            && ClientVisualConfig.BLADE_COMBAT_VFX_INTENSITY.get() > 0.0;
    }

    /**
     * The configured range is capped at 64 blocks; callers square it and compare it with squared
     * distances.
     */
    private static double distance() {
        return Math.min(64.0, ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get());
    }

    /**
     * The blade identity is the held item's "id" tag string; an item with no tag gives "", which
     * eligibility rejects as blank.
     */
    private static String bladeId(Player owner) {
        CompoundTag tag = owner.m_21205_().m_41783_();
        return tag == null ? "" : tag.m_128461_("id");
    }

    /**
     * Owners must be alive, hold a supported blade with a non-blank id, not be in the awakening
     * presentation and, if a local player exists, be within distance() of it.
     */
    private static boolean eligible(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        return player.m_6084_() && SakuraStanceController.supported(player.m_21205_())
            && !AwakeningVisualController.presenting(player)
            && !bladeId(player).isBlank()
            && (mc.f_91074_ == null || mc.f_91074_.m_20280_(player) <= distance() * distance());
    }

    private static boolean stanceEligible(Player p) {
        return p.m_6084_() && SakuraStanceController.supported(p.m_21205_())
            && !AwakeningVisualController.presenting(p) && !bladeId(p).isBlank()
            && (Minecraft.m_91087_().f_91074_ == null
            || Minecraft.m_91087_().f_91074_.m_20280_(p) <= distance() * distance());
    }

    /**
     * An active stance transition takes priority; without one the pool reports its own partial
     * fraction at that time.
     */
    private static float fraction(View v, double now) {
        SakuraStanceTransition t = v.pool.stance();
        return t == null ? v.pool.partialFraction(now) : t.fraction(now);
    }

    /**
     * Uses the view's animated fraction with the partial tick added to the game time; if there is
     * no view, or the held blade changed, it falls back to the item's stored fraction.
     */
    public static float bladeFraction(Player owner, float partial) {
        View v = VIEWS.get(owner.m_20148_());
        return v != null && v.bladeId.equals(bladeId(owner))
            ? fraction(v, (double) owner.m_9236_().m_46467_() + partial)
            : SakuraStanceController.fraction(owner.m_21205_());
    }

    /**
     * Anchor capture is skipped when the held blade no longer matches, so stale grip and tip
     * positions are never recorded.
     */
    public static void capture(Player owner, RenderOverrideEvent e, boolean firstPerson) {
        View v = VIEWS.get(owner.m_20148_());
        if (v != null && v.bladeId.equals(bladeId(owner))) v.anchor.capture(owner, e, firstPerson);
    }

    /**
     * Number of shards per owner for the configured quality preset.
     */
    private static int count() {
        // Quality 0 gives 24 shards, 2 gives 72, and 1 or any other value gives 48.
        return switch (ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get()) {
            case 0 -> 24;
            case 2 -> 72;
            default -> 48;
        };
    }

    private static SakuraShardFormation.Frame frame(Player p) {
        return new SakuraShardFormation.Frame(p.m_20182_(), Math.toRadians(p.m_146908_()),
            p.m_20192_(), Math.toRadians(p.m_146909_()));
    }

    /**
     * Returns the owner's view, rebuilding it when the blade id changed, the local player switched
     * hotbar slot, or the quality changed the shard count. Returns null when eight other owners
     * already hold views.
     */
    private static View view(Player p) {
        View view = VIEWS.get(p.m_20148_());
        String id = bladeId(p);
        if (view != null && (!view.bladeId.equals(id)
            || p == Minecraft.m_91087_().f_91074_ && view.slot != p.m_150109_().f_35977_
            || view.pool.shards.length != count())) {
            VIEWS.remove(p.m_20148_());
            view = null;
        }
        if (view == null && VIEWS.size() < MAX_OWNERS) {
            view = new View(p, id, world.m_46467_());
            VIEWS.put(p.m_20148_(), view);
        }
        return view;
    }

    /**
     * Packets older than 24 ticks or more than 5 ticks in the future are ignored; for example,
     * actionAt 100 at game time 130 is dropped. A packet whose owner is not ready is queued for up
     * to 6 ticks, with at most 32 in the queue.
     */
    public static void accept(AwakenedBladeVfxPacket packet) {
        syncWorld();
        if (world == null || !enabled() || !packet.valid() || packet.sakura() == null
            || !packet.sakura().dimension().equals(world.m_46472_().m_135782_())) {
            return;
        }
        long age = world.m_46467_() - packet.sakura().actionAt();
        if (age < -5 || age > 24) return;
        if (!apply(packet) && PENDING.size() < 32) {
            PENDING.add(new Pending(packet, world.m_46467_() + 6));
        }
    }

    /**
     * START opens a recall, and later packets in the sequence only advance it. Packets more than
     * 12 ticks late or 5 early, for another slot of the local player, or for a different blade are
     * ignored.
     */
    public static void acceptRecall(SakuraRecallPacket p) {
        syncWorld();
        if (world == null || !enabled() || !p.valid()
            || !p.dimension().equals(world.m_46472_().m_135782_())) return;
        Player owner = world.m_46003_(p.owner());
        if (owner == null || !stanceEligible(owner) || !p.bladeId().equals(bladeId(owner))
            || owner == Minecraft.m_91087_().f_91074_
            && owner.m_150109_().f_35977_ != p.slot()) return;
        long now = world.m_46467_();
        if (now - p.at() > 12 || now - p.at() < -5) return;
        View v = view(owner);
        if (v == null) return;

        if (p.kind() == SakuraRecallPacket.Kind.START) {
            // Replayed or older sequences are rejected, as is an anchor more than 12 blocks
            // (squared 144) from the owner.
            if (p.sequence() <= v.stanceSequence || p.anchor().m_82557_(owner.m_20182_()) > 144) {
                return;
            }
            // Reading the fraction before beginStance lets the new stance start from the current
            // visual state instead of snapping.
            float from = fraction(v, now);
            v.stanceSequence = p.sequence();
            v.recallSequence = p.sequence();
            v.recallUpdateAt = p.at();
            v.recallKind = 0;
            v.pool.beginStance(false, now, v.anchor.grip(owner), v.anchor.tip(owner), from);
            v.pool.strikeRecall(p.anchor(), p.tier(), p.height(), p.releaseTicks());
            v.recallEnemy = world.m_6815_(p.target()) instanceof LivingEntity enemy
                ? enemy : null;
            // Clearing targets forces bindTargets or the tick to rebind groups against the new
            // pool state.
            Arrays.fill(v.targets, null);
            return;
        }

        // Updates are accepted only for the open recall while a stance runs, ordered by time and
        // then by kind ordinal. At an equal tick a kind with a lower or equal ordinal than the
        // last one is dropped as a duplicate or reordered packet.
        if (v.recallSequence != p.sequence() || v.pool.stance() == null
            || p.at() < v.recallUpdateAt || p.at() == v.recallUpdateAt
            && p.kind().ordinal() <= v.recallKind) return;
        v.recallUpdateAt = p.at();
        v.recallKind = p.kind().ordinal();
        switch (p.kind()) {
            case STAGE -> v.pool.recallStage(p.tier());
            case RELEASE -> {
                // Place the release at the same elapsed time after the local stance start.
                v.pool.releaseRecall(p.anchor(), v.pool.stance().startedAt()
                    + p.at() - p.started(), p.tier());
                v.recallEnemy = null;
            }
            case HIT -> v.pool.confirmRecall(now);
            case BLOOM -> v.pool.confirmBloom(now);
            case CANCEL -> {
                v.pool.abortRecall(now);
                v.recallEnemy = null;
            }
            default -> {}
        }
    }

    /**
     * Returns false only when the owner is missing, not eligible or not holding the cued blade,
     * which tells callers to queue or keep retrying. Every other outcome, including being dropped,
     * counts as consumed.
     */
    private static boolean apply(AwakenedBladeVfxPacket packet) {
        AwakenedBladeVfxPacket.SakuraCue cue = packet.sakura();
        Player owner = world.m_46003_(cue.owner());
        // Types 11 and up are stance cues, where 11 means disperse and the others gather.
        boolean stance = packet.type() >= 11;
        if (owner == null || !(stance ? stanceEligible(owner) : eligible(owner))
            || !cue.matchesHeld(owner.m_20148_(), bladeId(owner), owner.m_150109_().f_35977_,
            owner == Minecraft.m_91087_().f_91074_)) return false;
        boolean existed = VIEWS.containsKey(owner.m_20148_());
        View view = view(owner);
        if (view == null) return true;
        if (stance) {
            if (cue.sequence() <= view.stanceSequence) return true;
            view.stanceSequence = cue.sequence();
            float from = fraction(view, world.m_46467_());
            boolean disperse = packet.type() == 11;
            // A disperse while fully gathered and idle hides the shards first, so the scatter
            // starts from the hidden state.
            if (disperse && view.pool.stance() == null && from >= 0.999F) view.pool.hide();
            // A freshly created view gathering at once starts fully visible; without this its
            // shards would fade in from their initial visibility.
            if (!existed && !disperse) {
                for (SakuraShardPool.Shard shard : view.pool.shards) {
                    shard.previousVisibility = 1;
                    shard.visibility = 1;
                }
            }
            view.pool.beginStance(disperse, world.m_46467_(), view.anchor.grip(owner),
                view.anchor.tip(owner), from);
            view.recallEnemy = null;
            if (!disperse && cue.targetId() >= 0) {
                Vec3 goal = new Vec3(packet.endX(), packet.endY(), packet.endZ());
                if (goal.m_82557_(owner.m_20182_()) <= 144
                    && world.m_6815_(cue.targetId()) instanceof LivingEntity enemy) {
                    view.pool.strikeRecall(goal, 0, 3.0F);
                    view.recallEnemy = enemy;
                }
            }
            Arrays.fill(view.targets, null);
            return true;
        }
        // Attack cues whose sequence does not exceed the last stance sequence are stale against
        // that stance and are consumed silently.
        if (cue.sequence() <= view.stanceSequence) return true;
        Vec3 target = new Vec3(packet.endX(), packet.endY(), packet.endZ());
        if (target.m_82557_(owner.m_20182_()) > 144) return true;
        long now = world.m_46467_();
        if (packet.type() == 9) {
            if (packet.variant() == -1) view.pool.recall(cue.sequence());
            else if (packet.variant() >= SakuraShardAttackRules.CONCERTO_VARIANT) {
                // The variant packs (tempo * slots + slot) * 2 + flag, where bit 0 is the flag,
                // value / 2 % slots is the slot and value / 2 / slots the tempo. Tempos above 2
                // are dropped, and each tempo step fires one tick earlier than FIRE_TICK.
                int value = packet.variant() - SakuraShardAttackRules.CONCERTO_VARIANT;
                int slots = SakuraShardAttackRules.LOGICAL_SHARDS;
                int tempo = value / 2 / slots;
                if (tempo <= 2 && now - cue.actionAt() <= 12) {
                    view.pool.concerto(value / 2 % slots, (value & 1) != 0, cue.sequence(),
                        cue.actionAt(), now, target, cue.targetId(), SakuraShardAttackRules.FIRE_TICK - tempo);
                }
            } else {
                if (now - cue.actionAt() <= 12) {
                    view.pool.launch(cue.stage(), cue.sequence(), cue.actionAt(), now, target,
                        cue.targetId(), false);
                }
            }
        } else {
            view.pool.confirm(cue.sequence(), target, cue.targetId(), now);
        }
        bindTargets(view);
        return true;
    }

    /**
     * Keeps targets[i] in step with groups[i]. A replaced group object clears its binding, and a
     * changed target id clears the cached entity.
     */
    private static void bindTargets(View view) {
        for (int i = 0; i < view.pool.groups.length; i++) {
            SakuraShardPool.Group group = view.pool.groups[i];
            if (group != view.boundGroups[i]) {
                view.targets[i] = null;
                view.boundGroups[i] = group;
            }
            if (group != null) {
                if (view.targets[i] != null && view.targets[i].m_19879_() != group.targetId) {
                    view.targets[i] = null;
                }
                if (group.targetId >= 0 && view.targets[i] == null
                    && world.m_6815_(group.targetId) instanceof LivingEntity living) {
                    view.targets[i] = living;
                    if (group.concerto) {
                        // Concerto groups keep their goal's offset from the target's box centre,
                        // so the tick moves the goal with the target while preserving the offset.
                        group.targetOffset = group.goal.m_82546_(living.m_20191_().m_82399_());
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Runs once per client tick, after the game tick.
        if (e.phase != TickEvent.Phase.END) return;
        syncWorld();
        // With no level or effects disabled all state is dropped, so nothing lingers when the
        // effects are turned back on.
        if (world == null || !enabled()) {
            VIEWS.clear();
            DRAW_ORDER.clear();
            PENDING.clear();
            return;
        }
        // Paused games keep state without advancing, so the animation resumes where it stopped.
        if (Minecraft.m_91087_().m_91104_()) return;
        long now = world.m_46467_();
        // A view is dropped when its owner entity object was replaced in the level (for example
        // after a respawn) or is no longer eligible.
        VIEWS.values().removeIf(view -> world.m_46003_(view.owner.m_20148_()) != view.owner
            || !eligible(view.owner));
        List<Player> candidates = new ArrayList<>();
        for (Player p : world.m_6907_()) {
            if (eligible(p)) candidates.add(p);
        }
        Player local = Minecraft.m_91087_().f_91074_;
        candidates.sort(Comparator.comparingDouble(
            p -> local == null ? 0.0 : local.m_20280_(p)));
        int owners = Math.min(MAX_OWNERS, candidates.size());
        // Only the nearest MAX_OWNERS candidates keep views; views for farther owners are removed
        // before new ones are created.
        VIEWS.values().removeIf(view -> !candidates.subList(0, owners).contains(view.owner));
        DRAW_ORDER.clear();
        for (int i = 0; i < owners; i++) {
            View chosen = view(candidates.get(i));
            if (chosen != null) DRAW_ORDER.add(chosen);
        }

        Iterator<Pending> pending = PENDING.iterator();
        while (pending.hasNext()) {
            Pending item = pending.next();
            // Entries stay while not expired and still unresolved; expired or consumed entries are
            // removed.
            if (now <= item.expires && !apply(item.packet)) continue;
            pending.remove();
        }

        for (View v : VIEWS.values()) {
            // A jump of more than 8 blocks (squared 64) since the last tick rebuilds the pool at
            // the new position, so shards do not streak across the gap.
            if (v.owner.m_20182_().m_82557_(v.lastRoot) > 64) {
                v.recallEnemy = null;
                v.pool = new SakuraShardPool(count(), frame(v.owner), now);
                v.pool.initialFraction(SakuraStanceController.fraction(v.owner.m_21205_()));
                Arrays.fill(v.targets, null);
            }
            v.lastRoot = v.owner.m_20182_();
            for (int i = 0; i < v.pool.groups.length; i++) {
                SakuraShardPool.Group group = v.pool.groups[i];
                LivingEntity target = v.targets[i];
                if (group == null) {
                    v.targets[i] = null;
                } else if (group.targetId >= 0) {
                    // A target is released when dead, removed, replaced in the level or more than
                    // 12 blocks from the owner; the group then aims at its own centre.
                    if (target == null || target.m_19879_() != group.targetId || !target.m_6084_()
                        || target.m_213877_() || world.m_6815_(target.m_19879_()) != target
                        || target.m_20280_(v.owner) > 144) {
                        group.targetId = -1;
                        v.targets[i] = null;
                        group.goal = group.center;
                    } else {
                        group.goal = target.m_20191_().m_82399_().m_82549_(
                            group.concerto ? group.targetOffset : Vec3.f_82478_);
                    }
                }
            }
            // An enemy still held more than 8 ticks into a stance that has stopped charging is let
            // go, so the recall stops following it.
            if (v.recallEnemy != null && v.pool.stance() != null && !v.pool.charging(now)
                && now - v.pool.stance().startedAt() > 8.0) {
                v.recallEnemy = null;
            }
            if (v.recallEnemy != null) {
                LivingEntity enemy = v.recallEnemy;
                // Tracking requires the enemy within 8 blocks and in the owner's line of sight;
                // losing either aborts the recall.
                if (enemy.m_6084_() && !enemy.m_213877_() && world.m_6815_(enemy.m_19879_()) == enemy
                    && enemy.m_20280_(v.owner) <= 64 && v.owner.m_142582_(enemy)) {
                    v.pool.trackRecall(enemy.m_20191_().m_82399_(), now);
                } else {
                    v.pool.abortRecall(now);
                    v.recallEnemy = null;
                }
            }
            float desired = SakuraStanceController.fraction(v.owner.m_21205_());
            if (desired != v.lastFraction) {
                // A change in the item's fraction is animated only when no stance transition is
                // active, but lastFraction is updated either way, so a change during a stance is
                // not replayed afterwards.
                if (v.pool.stance() == null || !v.pool.stance().active(now)) {
                    v.pool.partial(fraction(v, now), desired, now, v.anchor.grip(v.owner),
                        v.anchor.tip(v.owner));
                }
                v.lastFraction = desired;
            }
            v.pool.tick(frame(v.owner), now, v.anchor.grip(v.owner), v.anchor.tip(v.owner));
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        Minecraft mc = Minecraft.m_91087_();
        if (world == null || mc.f_91074_ == null || mc.m_91104_() || !enabled()
            || !ClientVisualConfig.ENABLE_BLADE_COMBAT_CAMERA_IMPACT.get()) return;
        // Partial tick is added so the shake is smooth between ticks.
        double now = (double) world.m_46467_() + e.getPartialTick();
        double strength = 0.0;
        for (View v : VIEWS.values()) {
            double age = v.pool.recallBloomAge(now);
            Vec3 center = v.pool.recallTarget();
            // Only tier-3 recalls shake, during the first 4 ticks after the bloom.
            if (center != null && v.pool.recallTier() == 3 && !(age < 0.0) && !(age >= 4.0)) {
                double distance = mc.f_91074_.m_146892_().m_82554_(center);
                // Strength fades linearly with camera distance up to 8 blocks and with age up to 4
                // ticks; at 4 blocks and age 1 it is 0.5 * 0.75 = 0.375.
                strength = Math.max(strength,
                    Math.max(0.0, 1.0 - distance / 8.0) * (1.0 - age / 4.0));
            }
        }
        // Config intensity is capped at 1, so the shake is at most 0.30 in pitch and 0.20 in roll.
        float pulse = (float) (strength
            * Math.min(1.0, ClientVisualConfig.BLADE_COMBAT_CAMERA_INTENSITY.get()));
        e.setPitch(e.getPitch() + (float) Math.sin(now * 2.7) * pulse * 0.30F);
        e.setRoll(e.getRoll() + (float) Math.cos(now * 3.2) * pulse * 0.20F);
    }

    public static void draw(BufferBuilder buffer, Matrix4f matrix, Vec3 eye, float partial,
                            float intensity, Frustum frustum) {
        if (world == null || !enabled()) return;
        int quality = ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get();
        // Budget shared by all owners this frame: 1024, 3072 or 6144 for quality 0, 1 or 2 and
        // above.
        int budget = quality == 0 ? 1024 : quality == 1 ? 3072 : 6144;
        for (View view : DRAW_ORDER) {
            if (!eligible(view.owner)
                || view.owner.m_20238_(eye) > distance() * distance()) continue;
            // Culling box covers the owner grown by 3, the recall target extended 16 upward, and
            // each group centre grown by 2, so off-screen owners whose shards fly into view still
            // draw.
            AABB bounds = view.owner.m_20191_().m_82400_(3);
            if (view.pool.recallTarget() != null) {
                bounds = bounds.m_82367_(new AABB(view.pool.recallTarget(),
                    view.pool.recallTarget()).m_82400_(2).m_82363_(0, 16, 0));
            }
            for (SakuraShardPool.Group group : view.pool.groups) {
                if (group != null) bounds = bounds.m_82367_(new AABB(group.center,
                    group.center).m_82400_(2));
            }
            if (!frustum.m_113029_(bounds)) continue;
            // The renderer returns the remaining budget; once it is spent, farther owners are
            // skipped.
            budget = SakuraShardRenderer.draw(buffer, matrix, eye, view.pool, partial,
                intensity, quality, budget);
            if (budget <= 0) break;
        }
    }

    /**
     * Per-owner effect state, tied to one player entity, blade id and hotbar slot; a change of
     * blade or slot rebuilds it through view().
     */
    private static final class View {
        final Player owner;
        final String bladeId;
        final int slot;
        /**
         * Highest stance sequence seen; stance cues and attack cues at or below it are ignored.
         */
        long stanceSequence;
        long recallSequence;
        long recallUpdateAt;
        /**
         * Ordinal of the last accepted recall kind, paired with recallUpdateAt for ordering
         * updates within one tick.
         */
        int recallKind;
        final SakuraBladeAnchor anchor = new SakuraBladeAnchor();
        SakuraShardPool pool;
        /**
         * Enemy bound to each pool group by index, kept in step with boundGroups.
         */
        final LivingEntity[] targets = new LivingEntity[6];
        final SakuraShardPool.Group[] boundGroups = new SakuraShardPool.Group[6];
        LivingEntity recallEnemy;
        /**
         * Owner position at the previous tick, used to detect teleports.
         */
        Vec3 lastRoot;
        long predictedAt = Long.MIN_VALUE;
        int predictedStage;
        float lastFraction;

        View(Player owner, String id, long time) {
            this.owner = owner;
            this.bladeId = id;
            this.slot = owner.m_150109_().f_35977_;
            this.lastRoot = owner.m_20182_();
            this.pool = new SakuraShardPool(count(), frame(owner), time);
            this.lastFraction = SakuraStanceController.fraction(owner.m_21205_());
            this.pool.initialFraction(this.lastFraction);
        }
    }

    /**
     * A queued cue with the last game tick at which it may still be applied.
     */
    private record Pending(AwakenedBladeVfxPacket packet, long expires) {}

    private SakuraCombatVisualController() {}
}
