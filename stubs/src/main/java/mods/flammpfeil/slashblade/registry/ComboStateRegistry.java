// Stand-in for the blade mod's combo registry: its own moves, each a plain state whose click
// and tick actions slash through AttackManager (the rapid slash also dashes), entered by the inputs
// held and whether the user is aloft.
package mods.flammpfeil.slashblade.registry;

import java.util.EnumSet;
import java.util.function.Function;
import java.util.function.Supplier;

import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.util.AttackManager;
import mods.flammpfeil.slashblade.util.InputCommand;
import mods.flammpfeil.slashblade.util.KnockBacks;
import mods.flammpfeil.slashblade.util.TimeValueHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryBuilder;
import net.minecraftforge.registries.RegistryObject;

public final class ComboStateRegistry {
    public static final DeferredRegister<ComboState> COMBO_STATE =
            DeferredRegister.create(ComboState.REGISTRY_KEY, "slashblade");
    public static final Supplier<IForgeRegistry<ComboState>> REGISTRY = COMBO_STATE.makeRegistry(RegistryBuilder::new);

    /** Idle states rank below every move (a lower number ranks higher), so any move may take over from them. */
    private static final int IDLE_PRIORITY = 1000;
    private static final double DASH_STEP = 0.5;
    public static final RegistryObject<ComboState> NONE = idle("none");
    /** The root a blade without its own starts from: a click enters the move its inputs name, else the first cut. */
    public static final RegistryObject<ComboState> STANDBY = COMBO_STATE.register("standby", () -> ComboState.Builder.newInstance()
            .startAndEnd(0, 1).loop().priority(IDLE_PRIORITY).motionLoc(DefaultResources.ExMotionLocation).next(user -> enter(user, "combo_a1"))
            .nextOfTimeout(user -> id("standby")).build());
    public static final RegistryObject<ComboState> COMBO_A1 = move("combo_a1", 0, 20, "combo_a2", KnockBacks.cancel);
    public static final RegistryObject<ComboState> COMBO_A1_END = end("combo_a1_end");
    public static final RegistryObject<ComboState> COMBO_A2 = move("combo_a2", 20, 40, "combo_a3", KnockBacks.cancel);
    public static final RegistryObject<ComboState> COMBO_A3 = move("combo_a3", 40, 60, "combo_a4", KnockBacks.cancel);
    public static final RegistryObject<ComboState> COMBO_A3_END = end("combo_a3_end");
    public static final RegistryObject<ComboState> COMBO_A4 = move("combo_a4", 60, 85, "combo_a5", KnockBacks.smash);
    public static final RegistryObject<ComboState> COMBO_A4_EX = move("combo_a4_ex", 85, 110, "combo_a5", KnockBacks.smash);
    public static final RegistryObject<ComboState> COMBO_A4_EX_END2 = end("combo_a4_ex_end2");
    public static final RegistryObject<ComboState> COMBO_A5 = move("combo_a5", 110, 140, "none", KnockBacks.smash);
    public static final RegistryObject<ComboState> COMBO_B1 = move("combo_b1", 140, 155, "combo_b2", KnockBacks.cancel);
    public static final RegistryObject<ComboState> COMBO_B2 = move("combo_b2", 155, 170, "combo_b3", KnockBacks.cancel);
    public static final RegistryObject<ComboState> COMBO_B3 = move("combo_b3", 170, 185, "combo_b4", KnockBacks.cancel);
    public static final RegistryObject<ComboState> COMBO_B4 = move("combo_b4", 185, 200, "combo_b5", KnockBacks.cancel);
    public static final RegistryObject<ComboState> COMBO_B5 = move("combo_b5", 200, 215, "combo_b6", KnockBacks.cancel);
    public static final RegistryObject<ComboState> COMBO_B6 = move("combo_b6", 215, 230, "combo_b7", KnockBacks.cancel);
    public static final RegistryObject<ComboState> COMBO_B7 = move("combo_b7", 230, 250, "none", KnockBacks.smash);
    public static final RegistryObject<ComboState> COMBO_C = move("combo_c", 250, 270, "none", KnockBacks.cancel);
    public static final RegistryObject<ComboState> COMBO_C_END = end("combo_c_end");
    public static final RegistryObject<ComboState> UPPERSLASH = move("upperslash", 270, 290, "none", KnockBacks.toss);
    public static final RegistryObject<ComboState> UPPERSLASH_JUMP = move("upperslash_jump", 290, 305, "none", KnockBacks.toss);
    /** The rapid slash dashes: it carries its user forward while its motion plays. */
    public static final RegistryObject<ComboState> RAPID_SLASH = COMBO_STATE.register("rapid_slash", () -> moveBuilder(
            305, 330, "none", KnockBacks.cancel).addTickAction(user -> dash(user, 330 - 305)).build());
    public static final RegistryObject<ComboState> RAPID_SLASH_QUICK = move("rapid_slash_quick", 330, 345, "none", KnockBacks.cancel);
    public static final RegistryObject<ComboState> AERIAL_RAVE_A1 = move("aerial_rave_a1", 345, 360, "none", KnockBacks.cancel);
    /** The cleave falls: its time-out leads to the loop, which lasts until the user stands on the ground, then lands. */
    public static final RegistryObject<ComboState> AERIAL_CLEAVE = COMBO_STATE.register("aerial_cleave", () -> moveBuilder(
            360, 375, "aerial_cleave_loop", KnockBacks.meteor).nextOfTimeout(user -> id("aerial_cleave_loop")).build());
    public static final RegistryObject<ComboState> AERIAL_CLEAVE_LOOP = COMBO_STATE.register("aerial_cleave_loop", () -> ComboState.Builder
            .newInstance().startAndEnd(375, 380).loop().priority(50).motionLoc(DefaultResources.ExMotionLocation)
            .next(user -> id("aerial_cleave_loop")).nextOfTimeout(user -> id("aerial_cleave_loop"))
            .addTickAction(user -> { if (user.m_20096_()) user.m_21205_().getCapability(ItemSlashBlade.BLADESTATE)
                    .ifPresent(state -> state.updateComboSeq(user, id("aerial_cleave_landing"))); })
            .build());
    public static final RegistryObject<ComboState> AERIAL_CLEAVE_LANDING = end("aerial_cleave_landing");
    public static final RegistryObject<ComboState> CIRCLE_SLASH = move("circle_slash", 380, 400, "none", KnockBacks.cancel);
    public static final RegistryObject<ComboState> CIRCLE_SLASH_END = end("circle_slash_end");
    public static final RegistryObject<ComboState> JUDGEMENT_CUT = move("judgement_cut", 400, 430, "judgement_cut_end", KnockBacks.cancel);
    public static final RegistryObject<ComboState> JUDGEMENT_CUT_END = end("judgement_cut_end");
    public static final RegistryObject<ComboState> PIERCING = move("piercing", 430, 450, "piercing_end", KnockBacks.cancel);
    public static final RegistryObject<ComboState> PIERCING_END = end("piercing_end");

    private ComboStateRegistry() {}

    private static ResourceLocation id(String path) { return new ResourceLocation("slashblade", path); }

    /**
     * The move a click enters: aloft, the cleave with use, sneak and back held, else the aerial rave; on the
     * ground, with use and sneak held, the rapid slash forward or the upper slash back; else the ordinary move.
     */
    private static ResourceLocation enter(LivingEntity user, String ordinary) {
        EnumSet<InputCommand> commands = user.getCapability(CapabilityInputState.INPUT_STATE)
                .map(input -> input.getCommands(user)).orElseGet(() -> EnumSet.noneOf(InputCommand.class));
        boolean special = commands.contains(InputCommand.R_CLICK) && commands.contains(InputCommand.SNEAK);
        if (commands.contains(InputCommand.ON_AIR))
            return id(special && commands.contains(InputCommand.BACK) ? "aerial_cleave" : "aerial_rave_a1");
        if (special && commands.contains(InputCommand.FORWARD)) return id("rapid_slash");
        if (special && commands.contains(InputCommand.BACK)) return id("upperslash");
        return id(ordinary);
    }

    /** Half a block a tick along the user's look, while the move's motion plays. */
    private static void dash(LivingEntity user, int frames) {
        if (ComboState.getElapsed(user) > TimeValueHelper.getTicksFromFrames(frames)) return;
        Vec3 look = user.m_20154_();
        user.m_6034_(user.m_20185_() + look.f_82479_ * DASH_STEP, user.m_20186_(), user.m_20189_() + look.f_82481_ * DASH_STEP);
    }

    private static RegistryObject<ComboState> idle(String name) {
        return COMBO_STATE.register(name, () -> ComboState.Builder.newInstance().startAndEnd(0, 1).loop().priority(IDLE_PRIORITY)
                .motionLoc(DefaultResources.ExMotionLocation).next(user -> id(name)).nextOfTimeout(user -> id(name)).build());
    }

    private static RegistryObject<ComboState> end(String name) {
        return COMBO_STATE.register(name, () -> ComboState.Builder.newInstance().startAndEnd(0, 15).timeout(100)
                .motionLoc(DefaultResources.ExMotionLocation).next(user -> id("none")).nextOfTimeout(user -> id("none")).build());
    }

    /** A move that slashes once when clicked and chains to the next on a later click. */
    private static RegistryObject<ComboState> move(String name, int start, int end, String next, KnockBacks knockback) {
        return COMBO_STATE.register(name, () -> moveBuilder(start, end, next, knockback).build());
    }

    private static ComboState.Builder moveBuilder(int start, int end, String next, KnockBacks knockback) {
        Function<LivingEntity, ResourceLocation> following = user -> id(next);
        return ComboState.Builder.newInstance().startAndEnd(start, end).priority(50)
                .timeout(250).motionLoc(DefaultResources.ExMotionLocation)
                .next(following).nextOfTimeout(user -> id("none"))
                .clickAction(user -> AttackManager.doSlash(user, 0, knockback));
    }
}
