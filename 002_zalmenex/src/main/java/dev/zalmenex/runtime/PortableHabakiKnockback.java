package dev.zalmenex.runtime;

import java.util.ArrayDeque;
import java.util.Deque;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.util.KnockBacks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * Rescales the horizontal knockback of hits from reinforced-habaki blades: half of
 * the velocity before the hit is kept and the rest of the change is scaled by 1.5.
 */
public final class PortableHabakiKnockback {
    private static final String REINFORCED_SLASH = "bt_export_reinforced_slash";
    /**
     * Targets that carry this key in their persistent data are never rescaled.
     */
    private static final String NATIVE_KNOCKBACK_FACTOR = "knockback_factor";
    private static final double HORIZONTAL_SCALE = 1.5D;

    private record SlashContext(EntitySlashEffect slash) {}
    /**
     * Each stack is removed from its ThreadLocal once it empties, so idle threads keep no entries.
     */
    private static final ThreadLocal<Deque<SlashContext>> SLASHES =
        ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Deque<Hit>> HITS =
        ThreadLocal.withInitial(ArrayDeque::new);

    /** Synchronous melee and slash hits may overlap, so keep a stack. */
    private static final class Hit {
        private final Entity target;
        private final boolean reinforced;
        private final boolean slash;
        private Vec3 before;
        private boolean applied;
        private Hit(Entity target, boolean reinforced, boolean slash) {
            this.target = target;
            this.reinforced = reinforced;
            this.slash = slash;
        }
    }

    static void slashSpawn(EntityJoinLevelEvent event) {
        // Only newly spawned, direct slashes with cancel knockback and a living shooter are
        // considered. Slashes loaded from disk are skipped and keep whatever tag they were saved
        // with.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()
            || !(event.getEntity() instanceof EntitySlashEffect slash)
            || slash.getIndirect()
            || slash.getKnockBack() != KnockBacks.cancel
            || !(slash.getShooter() instanceof LivingEntity user)) return;
        // Tag slashes spawned while the owner is in an ordinary reinforced combo.
        if (isReinforcedOrdinary(user))
            slash.getPersistentData().m_128379_(REINFORCED_SLASH, true);
    }
    /** Tracks the slash effect currently ticking so hits during its tick are attributed to it. */
    public static void beginSlashTick(EntitySlashEffect slash) { SLASHES.get().push(new SlashContext(slash)); }
    /**
     * Must pair with beginSlashTick. A pop on an empty stack is ignored.
     */
    public static void endSlashTick() {
        Deque<SlashContext> stack = SLASHES.get(); if (!stack.isEmpty()) stack.pop();
        if (stack.isEmpty()) SLASHES.remove();
    }
    public static boolean keepMomentum(EntitySlashEffect slash) {
        return slash.getKnockBack() == KnockBacks.cancel && slash.getPersistentData().m_128471_(REINFORCED_SLASH);
    }
    /**
     * Inside a slash tick the slash's own tag decides. Otherwise the user's current blade and
     * combo decide. A null target is never reinforced. Every call must pair with endMelee.
     */
    public static void beginMelee(LivingEntity user, Entity target) {
        EntitySlashEffect activeSlash = SLASHES.get().isEmpty() ? null : SLASHES.get().peek().slash();
        boolean reinforced = target != null && !target.getPersistentData().m_128441_(NATIVE_KNOCKBACK_FACTOR)
            && (activeSlash != null ? keepMomentum(activeSlash) : isReinforcedOrdinary(user));
        HITS.get().push(new Hit(target, reinforced, activeSlash != null));
    }
    public static void endMelee() {
        Deque<Hit> stack = HITS.get(); if (!stack.isEmpty()) stack.pop();
        if (stack.isEmpty()) HITS.remove();
    }
    public static void beforeKnockback(LivingEntity target) {
        Deque<Hit> stack = HITS.get(); if (stack.isEmpty()) return;
        Hit hit = stack.peek();
        // Velocity is captured only once for the top hit, so a second knockback call in the same
        // hit keeps the earliest value.
        if (hit.reinforced && hit.target == target && hit.before == null) hit.before = target.m_20184_();
    }
    public static void afterKnockback(LivingEntity target) {
        Deque<Hit> stack = HITS.get(); if (stack.isEmpty()) return;
        Hit hit = stack.peek();
        // The rescale runs at most once per hit.
        if (hit.reinforced && hit.target == target && hit.before != null && !hit.applied) {
            hit.applied = true;
            Vec3 added = target.m_20184_();
            // Equal velocities mean no knockback was added, so nothing is rescaled.
            Vec3 before = hit.before; if (added.equals(before)) return;
            double x = horizontal(before.f_82479_, added.f_82479_);
            double z = horizontal(before.f_82481_, added.f_82481_);
            // Slash hits keep the vertical velocity from before the knockback; melee hits keep the new one.
            target.m_20334_(x, hit.slash ? before.f_82480_ : added.f_82480_, z);
            return;
        }
    }
    /** Keeps half of the incoming velocity and scales the rest of the change by HORIZONTAL_SCALE. */
    public static double horizontal(double before, double addedOnce) {
        return before * 0.5D + (addedOnce - before * 0.5D) * HORIZONTAL_SCALE;
    }

    /** Whether the user's held blade has a reinforced habaki and is in an ordinary combo. */
    private static boolean isReinforcedOrdinary(LivingEntity user) {
        if (user.m_9236_().m_5776_()) return false;
        ItemStack stack = user.m_21205_();
        PortableProfiles.Profile profile = PortableProfiles.forBlade(stack, LogicalSide.SERVER);
        if (profile == null || !profile.effects().reinforcedHabaki()) return false;
        ISlashBladeState state = stack.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        // Broken blades and combos rooted at DANGAKU are excluded even when the current move is
        // ordinary.
        return state != null && !state.isBroken()
            && !PortableCombos.DANGAKU.getId().equals(state.getComboRoot())
            && ordinaryCombo(state.getComboSeq());
    }
    /** Portable moves, the aerial rave/cleave combos, and this mod's sequence and iaido combos count as ordinary. */
    static boolean ordinaryCombo(ResourceLocation id) {
        if (id == null) return false;
        if (PortableCombos.hasMove(id) || id.equals(ComboStateRegistry.AERIAL_RAVE_A1.getId())
            || id.equals(ComboStateRegistry.AERIAL_CLEAVE.getId())) return true;
        // Apart from the portable moves and the two aerial combos, only this mod's namespace can
        // count.
        if (!"bt_export_runtime".equals(id.m_135827_())) return false;
        String path = id.m_135815_();
        // The whole path must match. sequence_3_slash counts; sequence_7_slash and sequence_3 do
        // not.
        if (path.startsWith("sequence_")) return path.matches("sequence_[0-6]_[a-z0-9_]+");
        return path.equals("iaido_draw") || path.equals("iaido_follow")
            || path.equals("iaido_return") || path.equals("iaido_finish")
            || path.equals("iaido_sheathe");
    }
    private PortableHabakiKnockback() {}
}
