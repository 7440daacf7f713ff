/*
 * Replaces a Dangaku blade's combo with four registered phases that copy native moves' frames and
 * actions. open starts the chain from idle, each phase's next leads to the following one after its
 * gate frame, and a timeout returns to NONE. While a phase plays, slash scales damage and
 * knockback, slashGeometry enlarges new slash effects, and target cancels direct hits outside a
 * range and arc. armor and knockback soften the cleave's early ticks. Every handler finds the
 * phase the same way, by looking up the blade state's combo id in PHASES.
 */
package dev.velsario.combat;

import dev.velsario.item.ModularSlashBladeItem;

import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.util.KnockBacks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Dangaku style of long modular blades: a click from idle opens a chain of its own moves,
 * sweep, return cut, cleave and circle finisher, each borrowing a native move's frames. Sweeps
 * hit a wide arc in front for less damage; the cleave hits a narrow one, smashes, and its wielder
 * takes less damage and no knockback while it winds up.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class DangakuStyleCombat {
    /**
     * Declaration order is the chain order: create takes the next phase by ordinal, so reordering
     * the constants reorders the combo.
     */
    private enum Phase {
        SWEEP("dangaku_sweep", ComboStateRegistry.COMBO_A1::get, 15),
        RETURN("dangaku_return", ComboStateRegistry.COMBO_A2::get, 15),
        CLEAVE("dangaku_cleave", ComboStateRegistry.COMBO_A4_EX::get, 30),
        FINISH("dangaku_finish", ComboStateRegistry.CIRCLE_SLASH::get, 0);

        final ResourceLocation id;
        final Supplier<ComboState> motion;
        /** The frame from which a click goes on to the next phase. */
        final int gateFrame;

        Phase(String name, Supplier<ComboState> motion, int gateFrame) {
            this.id = new ResourceLocation("blade_tetra", name);
            this.motion = motion;
            this.gateFrame = gateFrame;
        }

        boolean sweep() {
            return this == SWEEP || this == RETURN;
        }
    }

    /**
     * Keyed by each phase's full id; toMap throws on a duplicate key, so phase names must stay
     * distinct.
     */
    private static final Map<ResourceLocation, Phase> PHASES =
            Stream.of(Phase.values()).collect(Collectors.toMap(phase -> phase.id, phase -> phase));

    static {
        // Registers each phase under a name taken from its id. The supplier defers create, and
        // with it the lookup of the native move, until the registry asks for the entry.
        for (Phase phase : Phase.values()) ModComboStates.COMBOS.register(phase.id.m_135815_(), () -> create(phase));
    }

    private DangakuStyleCombat() {
    }

    /** Loads the class, so its moves are in COMBOS before it is registered. */
    public static void register() {
    }

    public static boolean isSlash(ResourceLocation combo) {
        return combo != null && PHASES.containsKey(combo);
    }

    /**
     * The native move's frames, speed, timeout and actions; a click past the gate frame chains on,
     * and the finisher plays out whatever is clicked.
     */
    private static ComboState create(Phase phase) {
        ComboState motion = phase.motion.get();
        // FINISH is last, so it has no next phase and its gate frame is never read; its next names
        // FINISH itself.
        Phase next = phase.ordinal() + 1 < Phase.values().length ? Phase.values()[phase.ordinal() + 1] : null;
        // After a timeout every phase falls back to NONE, from which open can start the sweep
        // again.
        return ComboState.Builder.newInstance()
                .startAndEnd(motion.getStartFrame(), motion.getEndFrame())
                .priority(motion.getPriority())
                .speed(motion.getSpeed())
                .timeout(motion.timeout)
                .motionLoc(motion.getMotionLoc())
                .next(next == null ? user -> phase.id : ComboState.TimeoutNext.buildFromFrame(phase.gateFrame, user -> next.id))
                .nextOfTimeout(user -> ComboStateRegistry.NONE.getId())
                .clickAction(motion::clickAction)
                .addTickAction(motion::tickAction)
                .addHitEffect(motion::hitEffect)
                .build();
    }

    /** A click of an idle Dangaku blade opens with the sweep instead of its native first move. */
    @SubscribeEvent
    public static void open(SlashBladeEvent.NextComboEvent event) {
        ISlashBladeState state = event.getSlashBladeState();
        ResourceLocation current = state.getComboSeq();
        // Only an idle blade is redirected. A click mid-chain already follows the phase's own
        // next, and a native move in progress keeps its native successor.
        if (dangaku(event.getBlade()) && !isSlash(current) && (current.equals(ComboStateRegistry.NONE.getId())
                || current.equals(ComboStateRegistry.STANDBY.getId())))
            event.setNextCombo(Phase.SWEEP.id);
    }

    /** Cleaves deal 0.55 of the damage and smash; sweeps deal 0.85: 10 becomes 5.5 or 8.5. */
    @SubscribeEvent
    public static void slash(SlashBladeEvent.DoSlashEvent event) {
        // Null for a blade that isn't Dangaku or for a combo outside PHASES, so neither branch
        // touches it.
        Phase phase = dangaku(event.getBlade()) ? PHASES.get(event.getSlashBladeState().getComboSeq()) : null;
        if (phase == Phase.CLEAVE) {
            event.setDamage(event.getDamage() * DangakuCombatValues.HEAVY_DAMAGE);
            event.setKnockback(KnockBacks.smash);
        } else if (phase != null && phase.sweep()) {
            event.setDamage(event.getDamage() * DangakuCombatValues.SWEEP_DAMAGE);
        }
    }

    /** Fresh slashes of a Dangaku move are larger, the cleave's most. */
    @SubscribeEvent
    public static void slashGeometry(EntityJoinLevelEvent event) {
        // Leaves the effect alone when the level check m_5776_ holds, when the effect was loaded
        // from disk rather than freshly spawned, and when its shooter isn't living.
        if (event.getLevel().m_5776_() || event.loadedFromDisk() || !(event.getEntity() instanceof EntitySlashEffect slash)
                || !(slash.getShooter() instanceof LivingEntity owner)) return;
        Phase phase = phase(owner);
        if (phase != null)
            slash.setBaseSize(phase == Phase.CLEAVE ? DangakuCombatValues.HEAVY_SLASH_SIZE : DangakuCombatValues.SWEEP_SLASH_SIZE);
    }

    /**
     * A direct hit of a cleave lands only within 6.25 blocks and 45 degrees of the wielder's
     * facing; a sweep's within 5.25 blocks and 110 degrees.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void target(LivingAttackEvent event) {
        // Filters only hits whose two source entities, m_7639_ and m_7640_, are the same living
        // attacker; damage passed on through another entity isn't checked.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || event.getSource().m_7640_() != attacker) return;
        Phase phase = phase(attacker);
        // && binds tighter than ||, so the hit is cancelled when a cleave misses the cleave's cone
        // or a sweep misses the sweep's; FINISH or no phase never cancels.
        if (phase == Phase.CLEAVE && !inFront(attacker, event.getEntity(), DangakuCombatValues.CLEAVE_RANGE, DangakuCombatValues.CLEAVE_MIN_DOT)
                || phase != null && phase.sweep()
                && !inFront(attacker, event.getEntity(), DangakuCombatValues.SWEEP_RANGE, DangakuCombatValues.SWEEP_MIN_DOT))
            event.setCanceled(true);
    }

    /** In the cleave's first 11 ticks its wielder takes 0.65 of entity damage that armor stops. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void armor(LivingHurtEvent event) {
        // Needs a source with an m_7639_ entity and skips sources in DamageTypeTags.f_268490_;
        // only the amount is scaled, and the hit itself still lands.
        if (event.getSource().m_7639_() != null && !event.getSource().m_269533_(DamageTypeTags.f_268490_)
                && armored(event.getEntity()))
            event.setAmount(event.getAmount() * DangakuCombatValues.ARMOR_DAMAGE);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void knockback(LivingKnockBackEvent event) {
        // Cancelled over the same window that armor covers, so the cleave's wielder isn't pushed
        // out of its wind-up.
        if (armored(event.getEntity())) event.setCanceled(true);
    }

    private static boolean armored(LivingEntity entity) {
        // The bound is inclusive: the tick equal to ARMOR_END_TICK is still armored.
        return phase(entity) == Phase.CLEAVE && ComboState.getElapsed(entity) <= DangakuCombatValues.ARMOR_END_TICK;
    }

    private static boolean dangaku(ItemStack blade) {
        // Short-circuits, so StyleResolver is only asked about modular blades; a modular blade of
        // another style gets no Dangaku handling.
        return blade.m_41720_() instanceof ModularSlashBladeItem && StyleResolver.resolve(blade) == BladeStyle.DANGAKU;
    }

    /** The Dangaku move the entity's held blade plays, or null. */
    private static Phase phase(LivingEntity entity) {
        // Reads the stack from m_21205_. A blade without the state capability, or one whose combo
        // isn't a phase, yields null.
        ItemStack blade = entity.m_21205_();
        return dangaku(blade) ? blade.getCapability(ModularSlashBladeItem.BLADESTATE)
                .map(state -> PHASES.get(state.getComboSeq())).orElse(null) : null;
    }

    /** Measured flat between body midpoints; a target at the wielder's own spot counts as in front. */
    private static boolean inFront(LivingEntity attacker, LivingEntity target, double range, double minDot) {
        Vec3 to = target.m_20182_().m_82546_(attacker.m_20182_());
        // Dropping the height makes range and angle horizontal, so a target above or below is
        // judged by its ground distance.
        Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
        // Squared lengths spare a square root: a range of 5.25 compares against 27.5625.
        if (flat.m_82556_() > range * range) return false;
        // Checked before normalising, because a near-zero vector has no usable direction.
        if (flat.m_82556_() < 1.0E-6) return true;
        Vec3 look = attacker.m_20154_();
        // The dot of two unit vectors is the cosine of the angle between them: a target straight
        // ahead gives 1, one at a right angle gives 0 and one behind gives -1, each compared with
        // minDot.
        return new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82541_().m_82526_(flat.m_82541_()) >= minDot;
    }
}
