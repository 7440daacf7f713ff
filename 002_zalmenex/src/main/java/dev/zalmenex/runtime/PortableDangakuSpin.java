/*
 * Adds a held-button spin to the Dangaku style: a looping SPIN combo built on the native circle
 * slash, plus a short RECOVERY. The server player tick counts consecutive qualifying ticks in a
 * per-player Hold and starts SPIN on the sixth. It restarts SPIN at elapsed 12 while the hold
 * lasts, and sends it to RECOVERY when input or state stops it. While spinning, a fixed-UUID
 * modifier on f_22279_ is applied; clear and the lifecycle handlers drop the Hold and that
 * modifier together.
 */
package dev.zalmenex.runtime;

import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.event.client.UserPoseOverrider;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

final class PortableDangakuSpin {
    /**
     * A fixed id lets slow detect, avoid duplicating and remove the same modifier.
     */
    private static final UUID SLOW_ID = UUID.fromString("7ab2a9ba-4910-4682-a209-5ef56f6c684a");
    /**
     * Weak keys keep a Hold from holding a Player reachable; clear also removes entries
     * explicitly.
     */
    private static final Map<Player, Hold> HOLDS = new WeakHashMap<>();
    private static final ResourceLocation SPIN = ResourceLocation.fromNamespaceAndPath(
            "bt_export_runtime", "dangaku_spin");
    private static final ResourceLocation RECOVERY = ResourceLocation.fromNamespaceAndPath(
            "bt_export_runtime", "dangaku_spin_recovery");

    /**
     * SPIN lasts 16 ticks and loops: R_CLICK leads to NONE, otherwise SPIN continues, and its
     * timeout leads to RECOVERY. RECOVERY lasts 9 ticks, moves to NONE once 7 have elapsed, and
     * resets rotation each tick. Both are registered under the m_135815_() of their fixed ids.
     */
    static void register() {
        PortableCombos.COMBOS.register(SPIN.m_135815_(), () -> {
            ComboState circle = ComboStateRegistry.CIRCLE_SLASH.get();
            return PortableDangaku.motion(circle, 16).loop()
                    .next(user -> PortableDangaku.commands(user).contains(InputCommand.R_CLICK) ?
                            ComboStateRegistry.NONE.getId() : SPIN)
                    .nextOfTimeout(user -> RECOVERY)
                    .clickAction(circle::clickAction)
                    .addTickAction(user -> animate(user, circle))
                    .build();
        });
        PortableCombos.COMBOS.register(RECOVERY.m_135815_(),
                () -> PortableDangaku.motion(ComboStateRegistry.CIRCLE_SLASH_END.get(), 9)
                        .next(user -> ComboState.getElapsed(user) >= 7 ?
                                ComboStateRegistry.NONE.getId() : RECOVERY)
                        .nextOfTimeout(user -> ComboStateRegistry.NONE.getId())
                        .addTickAction(UserPoseOverrider::resetRot)
                        .build());
    }

    static boolean isSpin(ResourceLocation combo) {
        return SPIN.equals(combo);
    }

    static boolean ownsCombo(LivingEntity user) {
        var state = PortableDangaku.state(user);
        return state != null &&
                (isSpin(state.getComboSeq()) || RECOVERY.equals(state.getComboSeq()));
    }

    static void attack(AttackEntityEvent event) {
        Player player = event.getEntity();
        var state = PortableDangaku.state(player);
        // Cancels the attack during SPIN or RECOVERY unless state.onClick() returns true; onClick
        // is called only when the first two conditions hold.
        if (state != null &&
                (isSpin(state.getComboSeq()) || RECOVERY.equals(state.getComboSeq())) &&
                !state.onClick()) {
            event.setCanceled(true);
        }
    }

    static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only in the START phase for a ServerPlayer.
        if (event.phase != TickEvent.Phase.START ||
                !(event.player instanceof ServerPlayer player)) {
            return;
        }
        ItemStack blade = player.m_21205_();
        var state = PortableDangaku.state(player);
        // No Dangaku state, m_6084_() false, m_5833_() true, or a broken or sealed blade drops the
        // Hold and the modifier.
        if (state == null || !player.m_6084_() || player.m_5833_() ||
                state.isBroken() || state.isSealed()) {
            clear(player);
            return;
        }

        EnumSet<InputCommand> commands = PortableDangaku.commands(player);
        ResourceLocation combo = state.getComboSeq();
        // busy blocks continuing a spin; canContinue additionally needs f_35935_ and m_20159_() to
        // be false.
        boolean busy = commands.contains(InputCommand.R_DOWN) || player.m_6117_();
        boolean canContinue = !busy && !player.m_150110_().f_35935_ && !player.m_20159_();
        boolean repeat = DangakuSpinRules.canRepeat(commands.contains(InputCommand.L_DOWN),
                player.m_20096_(), busy, player.m_150110_().f_35935_, player.m_20159_());
        Hold hold = HOLDS.get(player);
        // A Hold belongs to one ItemStack instance, compared by reference, so any other stack in
        // hand discards it.
        if (hold != null && hold.blade != blade) {
            clear(player);
            hold = null;
        }

        if (isSpin(combo)) {
            // A running spin without a Hold or canContinue goes straight to RECOVERY.
            if (hold == null || !canContinue) {
                state.updateComboSeq(player, RECOVERY);
                clear(player);
                return;
            }
            // finish is sticky: once repeat fails, this spin ends at its elapsed-12 check even if
            // the button is pressed again.
            if (!repeat) hold.finish = true;
            slow(player, true);
            player.m_6858_(false);
            if (ComboState.getElapsed(player) >= 12) {
                if (!hold.finish && repeat) state.updateComboSeq(player, SPIN);
                else {
                    state.updateComboSeq(player, RECOVERY);
                    clear(player);
                }
            }
            return;
        }

        // Outside SPIN the modifier is always removed first, so the HOLDS.remove below needs no
        // slow call.
        slow(player, false);
        // Long.MAX_VALUE skips the minimumTick test, so charging continues while the current phase
        // is still too young to cancel; only the switch below uses the real elapsed.
        if (!repeat || !canStart(combo, Long.MAX_VALUE)) {
            HOLDS.remove(player);
            return;
        }
        if (hold == null) {
            hold = new Hold(blade);
            HOLDS.put(player, hold);
        }
        hold.ticks++;
        // On the sixth consecutive qualifying tick (ticks = 6) or later, SPIN starts once the real
        // elapsed also passes canStart.
        if (hold.ticks >= 6 && canStart(combo, ComboState.getElapsed(player))) {
            state.updateComboSeq(player, SPIN);
            slow(player, true);
            player.m_6858_(false);
        }
    }

    private static boolean canStart(ResourceLocation combo, long elapsed) {
        // NONE always qualifies; otherwise only non-aerial D_SWEEP, D_RETURN or recovery phases
        // past their minimumTick qualify.
        if (ComboStateRegistry.NONE.getId().equals(combo)) return true;
        StyleBranchRules.Phase phase = PortableDangaku.phase(combo);
        return phase != null && !phase.aerial() && elapsed >= phase.minimumTick() &&
                (phase == StyleBranchRules.Phase.D_SWEEP ||
                        phase == StyleBranchRules.Phase.D_RETURN || phase.recovery());
    }

    private static void animate(LivingEntity user, ComboState nativeCircle) {
        if (!(user instanceof ServerPlayer player)) return;
        Hold hold = HOLDS.get(player);
        // The native circle tick plays only for the blade the Hold was created with, and only
        // while m_6084_() is true.
        if (hold != null && hold.blade == player.m_21205_() && player.m_6084_()) {
            nativeCircle.tickAction(player);
        }
    }

    private static void slow(Player player, boolean active) {
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        if (movement == null) return;
        // Adds the -25% MULTIPLY_TOTAL modifier only when it is absent; inactive removes it by id.
        if (active && movement.m_22111_(SLOW_ID) == null) {
            movement.m_22118_(new AttributeModifier(SLOW_ID,
                    "Dangaku held circle", -0.25,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (!active) {
            movement.m_22120_(SLOW_ID);
        }
    }

    static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity());
    }

    static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        clear(event.getEntity());
    }

    /**
     * Both the old and the new player object are cleared.
     */
    static void clone(PlayerEvent.Clone event) {
        clear(event.getOriginal());
        clear(event.getEntity());
    }

    static void stop(ServerStoppedEvent event) {
        // Removes the modifier from every tracked player before dropping all Holds.
        HOLDS.keySet().forEach(player -> slow(player, false));
        HOLDS.clear();
    }

    private static void clear(Player player) {
        // The modifier is removed only when a Hold existed.
        if (HOLDS.remove(player) != null) slow(player, false);
    }

    /**
     * ticks counts charge ticks before SPIN starts; finish makes the current spin end at its next
     * elapsed-12 check.
     */
    private static final class Hold {
        final ItemStack blade;
        int ticks;
        boolean finish;
        Hold(ItemStack blade) { this.blade = blade; }
    }

    private PortableDangakuSpin() {
    }
}
