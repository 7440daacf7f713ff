/*
 * Defines the Dangaku blade style as SlashBlade combo states, one for each non-rengeki
 * StyleBranchRules.Phase. Each state copies the frames, speed and actions of a native ComboState,
 * and its next state is chosen through StyleBranchRules and StyleCommonCommands. register must run
 * before any lookup, because IDS and PHASES are filled only there and id and phase read them. The
 * static event handlers scale damage and knockback, resize slash effects, confine hits to a front
 * arc, and give heavy phases a short damage-reduction window. They act only when the wielder's
 * blade state has the DANGAKU combo root.
 */
package dev.zalmenex.runtime;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.event.client.UserPoseOverrider;
import mods.flammpfeil.slashblade.event.handler.FallHandler;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashBladeItems;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.util.InputCommand;
import mods.flammpfeil.slashblade.util.KnockBacks;
import mods.flammpfeil.slashblade.util.TimeValueHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

final class PortableDangaku {
    /**
     * Filled only by register; rengeki phases get no entry, so IDS.get yields null for them.
     */
    private static final Map<StyleBranchRules.Phase, ResourceLocation> IDS =
            new EnumMap<>(StyleBranchRules.Phase.class);
    /**
     * Reverse of IDS; phase returns null for any id not put here, including the spin combos and
     * NONE.
     */
    private static final Map<ResourceLocation, StyleBranchRules.Phase> PHASES = new HashMap<>();

    /**
     * Ids are stored in both maps as each entry is registered, so both maps are complete once
     * register returns.
     */
    static void register() {
        for (StyleBranchRules.Phase phase : StyleBranchRules.Phase.values()) {
            if (phase.rengeki()) continue;
            String name = switch (phase) {
                case D_HEAVY -> "dangaku_cleave";
                // Drops the first two characters of the enum name, e.g. D_AIR_FIRST becomes
                // dangaku_air_first; D_HEAVY is the one exception, named dangaku_cleave.
                default -> "dangaku_" + phase.name().substring(2).toLowerCase(Locale.ROOT);
            };
            var entry = PortableCombos.COMBOS.register(name, () -> create(phase));
            IDS.put(phase, entry.getId());
            PHASES.put(entry.getId(), phase);
        }
        // The spin combos use fixed ids of their own and stay out of IDS and PHASES.
        PortableDangakuSpin.register();
    }

    /**
     * No click gives NONE; a resolved common command wins; otherwise D_SWEEP when m_20096_() is
     * true and D_AIR_FIRST when it is false.
     */
    static ResourceLocation opener(LivingEntity user) {
        EnumSet<InputCommand> commands = commands(user);
        StyleBranchRules.Intent intent = intent(commands);
        if (intent == StyleBranchRules.Intent.NONE) return id(null);
        ResourceLocation common = StyleCommonCommands.resolve(intent, user.m_20096_(),
                commands.contains(InputCommand.R_CLICK));
        return common != null ? common
                : id(user.m_20096_() ? StyleBranchRules.Phase.D_SWEEP : StyleBranchRules.Phase.D_AIR_FIRST);
    }

    private static ResourceLocation nextCombo(LivingEntity user,
                                              StyleBranchRules.Phase phase) {
        // An air-attack phase leaves for its grounded recovery as soon as m_20096_() is true,
        // before any input is read.
        if (user.m_20096_() && phase.airAttack()) {
            return id(StyleBranchRules.groundedRecovery(phase));
        }
        EnumSet<InputCommand> commands = commands(user);
        StyleBranchRules.Intent intent = intent(commands);
        long elapsed = ComboState.getElapsed(user);
        ResourceLocation common = StyleCommonCommands.resolve(intent, user.m_20096_(),
                commands.contains(InputCommand.R_CLICK));
        if (common != null) {
            // A common command is honoured only after commonMinimumTick elapsed ticks; before that
            // the same phase id is returned, so the state carries on instead of cancelling.
            return elapsed >= phase.commonMinimumTick() ? common : id(phase);
        }
        // A null result from StyleBranchRules.next maps to NONE through id.
        return id(StyleBranchRules.next(phase, elapsed, intent, user.m_20096_()));
    }

    /**
     * Ground and air versions of a phase share one native state and differ only in the rules read
     * from phase. Any phase not listed, rengeki ones included, throws, which is why register skips
     * them.
     */
    private static ComboState create(StyleBranchRules.Phase phase) {
        ComboState original = switch (phase) {
            case D_SWEEP, D_AIR_FIRST -> ComboStateRegistry.COMBO_A1.get();
            case D_RETURN, D_AIR_SECOND -> ComboStateRegistry.COMBO_A2.get();
            case D_HEAVY, D_AIR_HEAVY -> ComboStateRegistry.COMBO_A4_EX.get();
            case D_FINISH, D_AIR_FINISH -> ComboStateRegistry.CIRCLE_SLASH.get();
            case D_RECOVERY, D_AIR_RECOVERY -> ComboStateRegistry.COMBO_A4_EX_END2.get();
            case D_CIRCLE_RECOVERY, D_AIR_CIRCLE_RECOVERY -> ComboStateRegistry.CIRCLE_SLASH_END.get();
            case D_UPPER -> ComboStateRegistry.UPPERSLASH.get();
            case D_JUMP -> ComboStateRegistry.UPPERSLASH_JUMP.get();
            case D_DIVE -> ComboStateRegistry.AERIAL_CLEAVE_LOOP.get();
            case D_LAND -> ComboStateRegistry.AERIAL_CLEAVE_LANDING.get();
            default -> throw new IllegalArgumentException("Not a Dangaku phase: " + phase);
        };

        ComboState.Builder builder = motion(original, phase.duration())
                .next(user -> nextCombo(user, phase))
                .nextOfTimeout(user -> id(StyleBranchRules.timeout(phase)));
        if (phase.aerial()) builder.aerial();
        if (original.getLoop()) builder.loop();
        if (phase.airAttack()) {
            // Native click and tick actions run only while m_20096_() is false: finishIfLanded
            // returns true once it is true, and the native action is skipped. Air recovery phases
            // reset rotation instead of playing native actions.
            builder.clickAction(user -> {
                        if (!finishIfLanded(user, phase)) {
                            if (phase.recovery()) UserPoseOverrider.resetRot(user);
                            else original.clickAction(user);
                        }
                    })
                    .addTickAction(user -> {
                        if (finishIfLanded(user, phase)) return;
                        if (phase.recovery()) UserPoseOverrider.resetRot(user);
                        else original.tickAction(user);
                        // fallDecrease is applied on airborne ticks only when the native state is
                        // not itself aerial.
                        if (!original.isAerial()) FallHandler.fallDecrease(user);
                    })
                    .addHitEffect(original::hitEffect);
        } else if (phase.dive()) {
            // Starting a dive resets rotation and feeds m_20184_() through m_82542_(1.0, 0.0, 1.0)
            // into m_20256_; tickDive handles every later tick.
            builder.clickAction(user -> {
                        UserPoseOverrider.resetRot(user);
                        user.m_20256_(user.m_20184_().m_82542_(1.0, 0.0, 1.0));
                    })
                    .addTickAction(PortableDangaku::tickDive);
        } else if (phase.recovery()) {
            // Ground recovery gets no native click, tick or hit actions, only a rotation reset
            // each tick.
            builder.addTickAction(UserPoseOverrider::resetRot);
        } else {
            builder.clickAction(original::clickAction)
                    .addTickAction(original::tickAction)
                    .addHitEffect(original::hitEffect);
            // Only D_UPPER has a hold action, which can turn it into D_JUMP.
            if (phase == StyleBranchRules.Phase.D_UPPER) builder.addHoldAction(PortableDangaku::holdUpper);
        }
        return builder.build();
    }

    /**
     * The native frame span is converted to milliseconds and divided by the native speed. timeout
     * is the phase length at 50 ms per tick minus that span, so animation plus timeout equals the
     * length. For example, a 16-tick phase is 800 ms, and a 500 ms animation leaves 300.
     */
    static ComboState.Builder motion(ComboState original, int ticks) {
        int animationMs = (int) (TimeValueHelper.getMSecFromFrames(
                Math.abs(original.getEndFrame() - original.getStartFrame())) / original.getSpeed());
        return ComboState.Builder.newInstance()
                .startAndEnd(original.getStartFrame(), original.getEndFrame())
                .motionLoc(original.getMotionLoc())
                .speed(original.getSpeed())
                .priority(100)
                .timeout(ticks * 50 - animationMs);
    }

    /**
     * Tick handler that applies the same landing switch as the air-attack actions; it returns
     * early unless m_20096_() is true.
     */
    static void landing(LivingEvent.LivingTickEvent event) {
        LivingEntity user = event.getEntity();
        if (!user.m_20096_()) return;
        StyleBranchRules.Phase phase = phase(combo(user));
        if (phase != null && phase.airAttack()) finishIfLanded(user, phase);
    }

    /**
     * Returns true whenever m_20096_() is true, so callers skip native actions. It rewrites the
     * combo only while the blade still holds this phase's id, so a sequence that has already moved
     * on is left alone.
     */
    private static boolean finishIfLanded(LivingEntity user,
                                          StyleBranchRules.Phase phase) {
        if (!user.m_20096_()) return false;
        var state = state(user);
        if (state != null && id(phase).equals(state.getComboSeq())) {
            UserPoseOverrider.resetRot(user);
            state.updateComboSeq(user,
                    id(StyleBranchRules.groundedRecovery(phase)));
        }
        return true;
    }

    /**
     * When m_20096_() is true it hands off to D_LAND. In the air, elapsed ticks 0 and 1 are left
     * untouched.
     */
    private static void tickDive(LivingEntity user) {
        if (user.m_20096_()) {
            var s = state(user);
            if (s != null) s.updateComboSeq(user, id(StyleBranchRules.Phase.D_LAND));
            return;
        }

        if (ComboState.getElapsed(user) < 2) return;
        Vec3 motion = user.m_20184_();
        // Components one and three are scaled by 0.8, and component two drops by 0.25 per tick but
        // never below -1.2. Starting from 0 it goes -0.25, -0.5, -0.75, -1.0, then is clamped to
        // -1.2 on the fifth pass.
        user.m_20334_(motion.f_82479_ * 0.8, Math.max(-1.2, motion.f_82480_ - 0.25),
                motion.f_82481_ * 0.8);
        user.f_19812_ = true;
        user.f_19789_ = 1.0F;
    }

    private static void holdUpper(LivingEntity user) {
        // The equality limits the check to a single tick, the one equal to nine frames in ticks.
        // Any other tick does nothing, even with the right input held.
        if (ComboState.getElapsed(user) != (int) TimeValueHelper.getTicksFromFrames(9.0)) return;
        if (!user.m_20096_() ||
                !commands(user).containsAll(EnumSet.of(InputCommand.BACK, InputCommand.R_DOWN))) {
            return;
        }
        var s = state(user);
        if (s != null) s.updateComboSeq(user, id(StyleBranchRules.Phase.D_JUMP));
    }

    /**
     * Only SLASHBLADE items with the DANGAKU root are affected.
     */
    static void slash(SlashBladeEvent.DoSlashEvent event) {
        ItemStack blade = event.getBlade();
        var state = event.getSlashBladeState();
        if (!blade.m_150930_(SlashBladeItems.SLASHBLADE.get()) || !isDangaku(state)) return;

        ResourceLocation combo = state.getComboSeq();
        StyleBranchRules.Phase phase = phase(combo);
        // Spin ids have no phase, so isSpin is checked first, and the circle-slash rules take
        // precedence over heavy and sweep. Heavy hits deal 55% with smash knockback (10 becomes
        // 5.5); sweeps deal 85% with knockback unchanged. Other phases are not changed.
        if (PortableDangakuSpin.isSpin(combo)) {
            event.setDamage(event.getDamage() * DangakuSpinRules.damageScale(event.isCritical()));
            event.setKnockback(KnockBacks.cancel);
        } else if (DangakuCircleSlashRules.matches(phase)) {
            event.setDamage(event.getDamage() * DangakuCircleSlashRules.damageScale(event.isCritical()));
            event.setKnockback(KnockBacks.cancel);
        } else if (heavy(phase)) {
            event.setDamage(event.getDamage() * 0.55);
            event.setKnockback(KnockBacks.smash);
        } else if (sweep(phase)) {
            event.setDamage(event.getDamage() * 0.85);
        }
    }

    static void slashGeometry(EntityJoinLevelEvent event) {
        // Skips when m_5776_() is true, when the entity was loaded from disk, or when it is not an
        // EntitySlashEffect shot by a LivingEntity.
        if (event.getLevel().m_5776_() || event.loadedFromDisk() ||
                !(event.getEntity() instanceof EntitySlashEffect slash) ||
                !(slash.getShooter() instanceof LivingEntity owner)) {
            return;
        }
        ResourceLocation combo = combo(owner);
        StyleBranchRules.Phase phase = phase(combo);
        // Combos with no phase that are not the spin keep their size; the spin falls to the 1.18
        // base because heavy(null) is false.
        if (phase == null && !PortableDangakuSpin.isSpin(combo)) return;

        // Heavy strikes draw a larger slash than the other Dangaku phases.
        slash.setBaseSize(heavy(phase) ? 1.55F : 1.18F);
    }

    static void target(LivingAttackEvent event) {
        // Only sources whose m_7639_() and m_7640_() are the same living entity are checked.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) ||
                event.getSource().m_7640_() != attacker) {
            return;
        }
        StyleBranchRules.Phase phase = phase(combo(attacker));
        // Because && binds tighter than ||, each arc test applies only to its own group: heavy
        // phases use radius 6.25 and CLEAVE_MIN_DOT, sweeps use 5.25 and SWEEP_MIN_DOT. A hit
        // outside the arc is cancelled.
        if (heavy(phase) && !StyleTargeting.isInsideFrontArc(attacker, event.getEntity(),
                6.25, DangakuCombatValues.CLEAVE_MIN_DOT) ||
                sweep(phase) && !StyleTargeting.isInsideFrontArc(attacker, event.getEntity(),
                        5.25, DangakuCombatValues.SWEEP_MIN_DOT)) {
            event.setCanceled(true);
        }
    }

    static void armor(LivingHurtEvent event) {
        // Inside the armor window, damage with a non-null m_7639_() and without the f_268490_ tag
        // is cut to 65%, e.g. 10 becomes 6.5.
        if (event.getSource().m_7639_() != null &&
                !event.getSource().m_269533_(DamageTypeTags.f_268490_) &&
                armorWindow(event.getEntity())) {
            event.setAmount(event.getAmount() * 0.65F);
        }
    }

    static void knockback(LivingKnockBackEvent event) {
        // Knockback is cancelled outright over the same window.
        if (armorWindow(event.getEntity())) event.setCanceled(true);
    }

    private static boolean armorWindow(LivingEntity entity) {
        // Heavy phases only, for elapsed ticks 0 through 11, which is the first twelve ticks.
        return heavy(phase(combo(entity))) && ComboState.getElapsed(entity) <= 11L;
    }
    private static boolean heavy(StyleBranchRules.Phase phase) {
        return phase == StyleBranchRules.Phase.D_HEAVY || phase == StyleBranchRules.Phase.D_AIR_HEAVY;
    }
    /**
     * The group used for the 85% damage and the sweep arc; D_LAND counts as a sweep here.
     */
    private static boolean sweep(StyleBranchRules.Phase phase) {
        return phase == StyleBranchRules.Phase.D_SWEEP ||
                phase == StyleBranchRules.Phase.D_RETURN ||
                phase == StyleBranchRules.Phase.D_LAND ||
                phase == StyleBranchRules.Phase.D_AIR_FIRST ||
                phase == StyleBranchRules.Phase.D_AIR_SECOND;
    }

    static EnumSet<InputCommand> commands(LivingEntity user) {
        // An entity without the input capability yields an empty set, which reads as no input
        // everywhere.
        return user.getCapability(CapabilityInputState.INPUT_STATE).map(state -> state.getCommands(user))
                .orElseGet(() -> EnumSet.noneOf(InputCommand.class));
    }

    /**
     * With R_CLICK and SNEAK, BACK wins over FORWARD when both are held. Every other click,
     * including L_CLICK with SNEAK, is ATTACK.
     */
    private static StyleBranchRules.Intent intent(EnumSet<InputCommand> commands) {
        boolean r = commands.contains(InputCommand.R_CLICK);
        if (!r && !commands.contains(InputCommand.L_CLICK)) return StyleBranchRules.Intent.NONE;
        if (r && commands.contains(InputCommand.SNEAK)) {
            if (commands.contains(InputCommand.BACK)) return StyleBranchRules.Intent.BACK;
            if (commands.contains(InputCommand.FORWARD)) return StyleBranchRules.Intent.FORWARD;
        }
        return StyleBranchRules.Intent.ATTACK;
    }

    /**
     * Returns null unless the m_21205_() stack is the SLASHBLADE item and its combo root is
     * DANGAKU; every handler treats null as not Dangaku.
     */
    static ISlashBladeState state(LivingEntity user) {
        ItemStack blade = user.m_21205_();
        if (!blade.m_150930_(SlashBladeItems.SLASHBLADE.get())) return null;
        return blade.getCapability(ItemSlashBlade.BLADESTATE)
                .filter(PortableDangaku::isDangaku)
                .orElse(null);
    }

    private static boolean isDangaku(ISlashBladeState state) {
        return PortableCombos.DANGAKU.getId().equals(state.getComboRoot());
    }

    private static ResourceLocation combo(LivingEntity entity) {
        var state = state(entity);
        // NONE rather than null, so a later phase() lookup simply gives null.
        return state == null ? ComboStateRegistry.NONE.getId() : state.getComboSeq();
    }

    static StyleBranchRules.Phase phase(ResourceLocation id) {
        return PHASES.get(id);
    }

    private static ResourceLocation id(StyleBranchRules.Phase phase) {
        // null maps to NONE; a phase missing from IDS gives null.
        return phase == null ? ComboStateRegistry.NONE.getId() : IDS.get(phase);
    }

    private PortableDangaku() {
    }
}
