/*
 * Registers six extra combo nodes, sakura_dance_b1 to b6, that copy the frames, motion, speed and
 * hold, hit and release actions of the native B1 to B6 nodes. Each node loops back to itself,
 * times out to NONE, and routes clicks and ticks to SakuraInfiniteDanceSA. attackTick generates
 * the slashes a stage fires at a given elapsed tick.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.ModComboStates;

import java.util.ArrayList;
import java.util.List;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.util.AttackManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.RegistryObject;

/** Dance nodes copy the timing and actions of the native B-attack nodes. */
public final class SakuraDanceCombos {
    /**
     * Filled in the static initializer, where index stage - 1 holds that stage's node.
     */
    private static final List<RegistryObject<ComboState>> NODES = new ArrayList<>();

    static {
        for (int i = 1; i <= 6; ++i) {
            int stage = i;
            NODES.add(ModComboStates.COMBOS.register(
                    "sakura_dance_b" + i, () -> create(stage)));
        }
    }

    /**
     * Its empty body still forces class initialization, which runs the static block that registers
     * the nodes.
     */
    public static void register() {
    }

    /**
     * True only when the slashblade mod is loaded and its version string equals the literal
     * exactly. Any other version, or no mod, gives false.
     */
    public static boolean compatible() {
        return net.minecraftforge.fml.ModList.get()
                .getModContainerById("slashblade")
                .map(m -> "1.9.63".equals(m.getModInfo().getVersion().toString()))
                .orElse(false);
    }

    /**
     * Valid for stages 1 to 6, since other values fall outside the list and List.get throws.
     */
    public static ResourceLocation id(int stage) {
        return NODES.get(stage - 1).getId();
    }

    public static boolean owns(ResourceLocation id) {
        return NODES.stream().anyMatch(n -> n.getId().equals(id));
    }

    /**
     * Any stage other than 1 to 5, including 0 or 7, maps to B6.
     */
    public static ComboState nativeNode(int stage) {
        return switch (stage) {
            case 1 -> ComboStateRegistry.COMBO_B1.get();
            case 2 -> ComboStateRegistry.COMBO_B2.get();
            case 3 -> ComboStateRegistry.COMBO_B3.get();
            case 4 -> ComboStateRegistry.COMBO_B4.get();
            case 5 -> ComboStateRegistry.COMBO_B5.get();
            default -> ComboStateRegistry.COMBO_B6.get();
        };
    }

    private static ComboState create(int stage) {
        ComboState original = nativeNode(stage);
        // next returns this same node's id, so the stage repeats until the 1500 timeout sends it
        // to NONE.
        ComboState.Builder builder = ComboState.Builder.newInstance()
                .startAndEnd(original.getStartFrame(), original.getEndFrame())
                .motionLoc(original.getMotionLoc()).speed(original.getSpeed())
                .priority(0)
                .timeout(1500).next(user -> id(stage))
                .nextOfTimeout(user -> ComboStateRegistry.NONE.getId())
                .addHoldAction(original::holdAction)
                .addHitEffect(original::hitEffect)
                .releaseAction(original::releaseAction)
                .clickAction(user -> SakuraInfiniteDanceSA.committed(
                        user, stage));
        builder.addTickAction(user -> SakuraInfiniteDanceSA.nativeTick(
                user, stage));
        return builder.build();
    }

    /**
     * Stage 1 fires two fixed-angle slashes at elapsed 6, then one slash per tick from 7 to 14.
     * Every other stage fires one per tick from 0 to 6.
     */
    static void attackTick(LivingEntity user, int stage, int elapsed) {
        if (stage == 1 && elapsed == 6) {
            AttackManager.doSlash(user, -30.0F, false, false, 0.244F);
            AttackManager.doSlash(user, 145.0F, true, false, 0.244F);
            return;
        }
        if (stage == 1 ? elapsed < 7 || elapsed > 14 : elapsed < 0 || elapsed > 6) {
            return;
        }
        // Alternate slash direction every tick, with a random roll in the matching half.
        boolean reverse = ((elapsed - (stage == 1 ? 7 : 0)) & 1) != 0;
        // For example, stage 1 at elapsed 8 gives 8 - 7 = 1, which is odd, so reverse is true and
        // the roll falls in [90, 270). Even offsets fall in [-90, 90).
        float roll = (reverse ? 90 : -90) + 180.0F * user.m_217043_().m_188501_();
        // Only stage 3 at elapsed 2 uses 0.24, while every other slash uses 0.244.
        double ratio = stage == 3 && elapsed == 2 ? 0.24F : 0.244F;
        AttackManager.doSlash(user, roll, AttackManager.genRushOffset(user),
                reverse, false, ratio);
    }

    private SakuraDanceCombos() {
    }
}
