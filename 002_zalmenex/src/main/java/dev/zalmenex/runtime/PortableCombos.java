/*
 * Registers SlashBlade combo states under the bt_export_runtime namespace and chooses which state
 * follows which. Four looping root states pick the first state from the user's inputs. The iaido
 * states and the seven numbered copies of each native move reuse the native animation and actions
 * but replace the transitions. The static block fills STEPS and POSITIONS: STEPS maps a native
 * move to its seven copies, and POSITIONS maps each copy back to its slot. For the custom root,
 * customOpener enters slot 0 of the blade profile's first move, and next then advances through the
 * profile's moves slot by slot.
 */
package dev.zalmenex.runtime;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

final class PortableCombos {
    static final DeferredRegister<ComboState> COMBOS =
            DeferredRegister.create(ComboState.REGISTRY_KEY, "bt_export_runtime");
    /**
     * Native move id to its seven copy ids in slot order 0 to 6; only moves in the static block's
     * list have an entry, which is all hasMove checks.
     */
    private static final Map<ResourceLocation, List<ResourceLocation>> STEPS = new HashMap<>();
    /**
     * Copy id to slot index; next reads it to find where the current state sits in the sequence,
     * and customOpener reads it to refuse a fresh start while a copy is playing.
     */
    private static final Map<ResourceLocation, Integer> POSITIONS = new HashMap<>();

    /**
     * Each root hands the choice of first state to a function of the user; rengeki and iaido pass
     * their ordinary first state through open, so special inputs still take precedence.
     */
    static final RegistryObject<ComboState> RENGEKI = COMBOS.register("rengeki_root",
            () -> root(user -> open(user, ComboStateRegistry.COMBO_B1.getId())));
    static final RegistryObject<ComboState> IAIDO = COMBOS.register("iaido_root",
            () -> root(user -> open(user, id("iaido_draw"))));
    static final RegistryObject<ComboState> DANGAKU = COMBOS.register("dangaku_root",
            () -> root(PortableDangaku::opener));
    static final RegistryObject<ComboState> CUSTOM = COMBOS.register("custom_root",
            () -> root(PortableCombos::customOpener));

    static {
        PortableDangaku.register();
        iaido("iaido_draw", ComboStateRegistry.COMBO_C, 15, "iaido_return",
                ComboStateRegistry.COMBO_C_END.getId());
        iaido("iaido_follow", ComboStateRegistry.COMBO_A1, 5, "iaido_return",
                ComboStateRegistry.COMBO_A1_END.getId());
        iaido("iaido_return", ComboStateRegistry.COMBO_A2, 5, "iaido_sheathe",
                id("iaido_sheathe"));
        iaido("iaido_finish", ComboStateRegistry.COMBO_A3, 9, "iaido_draw",
                ComboStateRegistry.COMBO_A3_END.getId());
        iaido("iaido_sheathe", ComboStateRegistry.COMBO_C_END, 7, "iaido_draw",
                ComboStateRegistry.NONE.getId());
        // Each move gets one copy per slot so that the same native move used at different slots
        // yields different state ids, which POSITIONS can tell apart.
        for (var move : List.of(ComboStateRegistry.COMBO_A1, ComboStateRegistry.COMBO_A2,
                ComboStateRegistry.COMBO_A3, ComboStateRegistry.COMBO_A4,
                ComboStateRegistry.COMBO_A4_EX, ComboStateRegistry.COMBO_A5,
                ComboStateRegistry.COMBO_C, ComboStateRegistry.COMBO_B1,
                ComboStateRegistry.COMBO_B2, ComboStateRegistry.COMBO_B3,
                ComboStateRegistry.COMBO_B4, ComboStateRegistry.COMBO_B5,
                ComboStateRegistry.COMBO_B6, ComboStateRegistry.COMBO_B7,
                ComboStateRegistry.UPPERSLASH, ComboStateRegistry.RAPID_SLASH,
                ComboStateRegistry.RAPID_SLASH_QUICK)) {
            var positions = new ArrayList<ResourceLocation>(7);
            for (int index = 0; index < 7; index++) {
                String name = "sequence_" + index + "_" + move.getId().m_135815_();
                // Copies end with noNext so the native chain never advances them on its own; next
                // supplies the follow-up, while a timeout still goes wherever the native move's
                // own timeout points.
                var entry = COMBOS.register(name, () -> copy(move.get(), PortableCombos::noNext,
                        move.get()::getNextOfTimeout));
                positions.add(entry.getId());
                POSITIONS.put(entry.getId(), index);
            }
            STEPS.put(move.getId(), List.copyOf(positions));
        }
    }

    /**
     * Registers a state that plays motion's animation, with the open call for the named target
     * wrapped by TimeoutNext.buildFromFrame at gateFrame, and a fixed timeout id; for example
     * iaido_draw plays COMBO_C, leads towards iaido_return with gate 15 and times out into
     * COMBO_C_END.
     */
    private static void iaido(String name, RegistryObject<ComboState> motion, int gateFrame,
                              String target, ResourceLocation timeout) {
        COMBOS.register(name, () -> copy(motion.get(),
                ComboState.TimeoutNext.buildFromFrame(gateFrame, user -> open(user, id(target))),
                user -> timeout));
    }

    static boolean isIaidoDraw(ResourceLocation combo) { return id("iaido_draw").equals(combo); }
    static boolean hasMove(ResourceLocation action) { return STEPS.containsKey(action); }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("bt_export_runtime", name);
    }

    /**
     * Two-frame looping placeholder; it only passes control to next on input, and a timeout
     * returns NONE.
     */
    private static ComboState root(Function<LivingEntity, ResourceLocation> next) {
        return ComboState.Builder.newInstance()
                .startAndEnd(0, 1)
                .loop()
                .motionLoc(DefaultResources.ExMotionLocation)
                .next(next)
                .nextOfTimeout(PortableCombos::noNext)
                .build();
    }

    /**
     * Keeps the native state's frames, priority, speed, timeout, motion, loop and aerial flags,
     * and forwards hold, tick, hit, click and release behaviour to it, so only the two transition
     * functions differ from the native move.
     */
    private static ComboState copy(
            ComboState nativeState,
            Function<LivingEntity, ResourceLocation> next,
            Function<LivingEntity, ResourceLocation> timeout
    ) {
        var builder = ComboState.Builder.newInstance()
                .startAndEnd(nativeState.getStartFrame(), nativeState.getEndFrame())
                .priority(nativeState.getPriority())
                .speed(nativeState.getSpeed())
                .timeout(nativeState.timeout)
                .motionLoc(nativeState.getMotionLoc())
                .next(next)
                .nextOfTimeout(timeout)
                .addHoldAction(nativeState::holdAction)
                .addTickAction(nativeState::tickAction)
                .addHitEffect(nativeState::hitEffect)
                .clickAction(nativeState::clickAction)
                .releaseAction(nativeState::releaseAction);
        if (nativeState.getLoop()) builder.loop();
        if (nativeState.isAerial()) builder.aerial();
        return builder.build();
    }

    private static ResourceLocation noNext(LivingEntity user) {
        return ComboStateRegistry.NONE.getId();
    }

    /**
     * Reads the current input commands, falling back to an empty set when the user has no input
     * capability, so the result is then NONE.
     */
    private static ResourceLocation open(LivingEntity user, ResourceLocation ordinary) {
        var commands = user.getCapability(CapabilityInputState.INPUT_STATE)
                .map(inputState -> inputState.getCommands(user))
                .orElseGet(() -> EnumSet.noneOf(InputCommand.class));
        boolean right = commands.contains(InputCommand.R_CLICK);
        boolean sneak = commands.contains(InputCommand.SNEAK);
        boolean back = commands.contains(InputCommand.BACK);
        // In the air an aerial move is chosen even without a click: AERIAL_CLEAVE for right-click
        // with sneak and back, AERIAL_RAVE_A1 otherwise.
        if (commands.contains(InputCommand.ON_AIR))
            return right && sneak && back ? ComboStateRegistry.AERIAL_CLEAVE.getId()
                    : ComboStateRegistry.AERIAL_RAVE_A1.getId();
        // Forward is tested before back, so right-click with sneak, forward and back all held
        // yields RAPID_SLASH.
        if (right && sneak && commands.contains(InputCommand.FORWARD))
            return ComboStateRegistry.RAPID_SLASH.getId();
        if (right && sneak && back) return ComboStateRegistry.UPPERSLASH.getId();
        // Without a special combination, only a right or left click moves on to the ordinary
        // state.
        return right || commands.contains(InputCommand.L_CLICK) ? ordinary : noNext(user);
    }

    private static ResourceLocation customOpener(LivingEntity user) {
        // Passing NONE as the ordinary state makes any other result a special input, which
        // overrides the profile.
        var special = open(user, noNext(user));
        if (!special.equals(noNext(user))) return special;
        var profile = profile(user);
        var state = user.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        // Stays at NONE without a profile, blade state or moves, and while the current state is
        // already a sequence copy, so the sequence restarts only from outside it.
        if (profile == null || state == null || profile.moves().isEmpty()
                || POSITIONS.containsKey(state.resolvCurrentComboState(user))) {
            return noNext(user);
        }
        return open(user, step(profile, 0));
    }

    /**
     * Acts only under the custom root and only when the current state is one of the sequence
     * copies; every other case leaves the event's next combo unchanged.
     */
    static void next(SlashBladeEvent.NextComboEvent event) {
        var state = event.getSlashBladeState();
        if (!CUSTOM.getId().equals(state.getComboRoot())) return;
        var user = event.getUser();
        var current = state.resolvCurrentComboState(user);
        var position = POSITIONS.get(current);
        var profile = profile(user);
        if (position == null || profile == null || profile.moves().isEmpty()) return;
        var special = open(user, noNext(user));
        if (!special.equals(noNext(user))) {
            event.setNextCombo(special);
            return;
        }
        int count = profile.moves().size();
        // Slot 6 replays the first move, letting a single-move profile chain into itself
        int move = position == 6 ? 0 : position;
        // A position beyond the profile's move count, such as slot 4 with three moves, leaves the
        // event unchanged.
        if (move >= count) return;
        // Before the current move's minimumTicks have elapsed since the last action, the current
        // state is set as next, holding the sequence at this slot.
        long elapsed = user.m_9236_().m_46467_() - state.getLastActionTime();
        if (elapsed < profile.moves().get(move).minimumTicks()) {
            event.setNextCombo(current);
            return;
        }
        // With three moves, slot 2 wraps to slot 0; with one move, slot 0 goes to 6 and slot 6
        // back to (0 + 1) % 1 = 0, so the two copies alternate.
        int next = count == 1 && position == 0 ? 6 : (move + 1) % count;
        event.setNextCombo(open(user, step(profile, next)));
    }

    /**
     * Slot 6 takes the first move's action but its sixth copy; the action must be one for which
     * hasMove returns true, since STEPS has entries only for those.
     */
    private static ResourceLocation step(PortableProfiles.Profile profile, int position) {
        var action = profile.moves().get(position == 6 ? 0 : position).action();
        return STEPS.get(action).get(position);
    }

    /**
     * Profiles are looked up per logical side, chosen from the level's client-side flag.
     */
    private static PortableProfiles.Profile profile(LivingEntity user) {
        return PortableProfiles.forBlade(user.m_21205_(),
                user.m_9236_().m_5776_() ? LogicalSide.CLIENT : LogicalSide.SERVER);
    }

    private PortableCombos() {}
}
