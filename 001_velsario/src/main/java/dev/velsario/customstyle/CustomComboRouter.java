/*
 * Routes a blade's combo clicks through its CUSTOM style's action list instead of native
 * progression. progress decodes the style and compares the blade's current combo with the position
 * remembered per user in POSITIONS. It then holds the current action, advances to the next, or
 * restarts at the first. interrupt forgets a user's position.
 */
package dev.velsario.customstyle;

import dev.velsario.combat.BladeStyle;
import dev.velsario.combat.StyleResolver;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Plays a custom-style blade's combo: each click enters the style's next action, in order and
 * round again after the last, once the action playing now has run its timeline.
 */
public final class CustomComboRouter {
    /**
     * Where each user stands in the style: the index of the action it entered last, and that
     * action. By entity, so a client's copy of a player is told apart from the server's.
     */
    private static final Map<LivingEntity, Position> POSITIONS = Collections.synchronizedMap(new WeakHashMap<>());

    private record Position(int index, ResourceLocation action) {
    }

    private CustomComboRouter() {
    }

    /** Something other than the style took the blade (a slash art): the next click starts over. */
    public static void interrupt(LivingEntity user) {
        POSITIONS.remove(user);
    }

    /**
     * A click of a blade whose style is CUSTOM and playable goes through the style; any other
     * blade progresses natively. A click before the current action's ticks have passed keeps the
     * current move. A virtual click only tells what a click would enter.
     */
    public static ResourceLocation progress(ISlashBladeState state, LivingEntity user, boolean virtual,
                                            Supplier<ResourceLocation> nativeProgress) {
        ItemStack blade = state.getStack();
        // Any style other than CUSTOM yields null, which playable rejects, sending the click to
        // native progression.
        CustomStyleSpec spec = StyleResolver.resolve(blade) == BladeStyle.CUSTOM
                ? CustomStyleSpec.decode(blade.m_41783_().m_128469_("blade_tetra_custom_style")) : null;
        if (!ComboCompatibilityResolver.playable(spec)) return nativeProgress.get();
        List<ResourceLocation> actions = spec.actions();
        ResourceLocation current = state.resolvCurrentComboState(user);
        Position position = POSITIONS.get(user);
        // The style goes on only while the blade still plays the action it entered; a finished,
        // replaced or unknown move starts the style over at its first action.
        boolean playing = position != null && position.index() < actions.size()
                && position.action().equals(current) && actions.get(position.index()).equals(current);
        // Inside the action's timeline, scaled by the blade's length, the click keeps the current
        // action and records nothing.
        if (playing && state.getElapsedTime(user)
                < CustomStyleTimingPolicy.timing(current, CustomBladeLength.from(blade)).effectiveTicks()) return current;
        // Wraps past the last action: with three actions, a click after index 2 enters index 0.
        int index = playing ? (position.index() + 1) % actions.size() : 0;
        ResourceLocation next = actions.get(index);
        // A virtual click returns before the blade state or POSITIONS change, so asking twice
        // gives the same answer.
        if (virtual) return next;
        state.updateComboSeq(user, next);
        // Recorded after updateComboSeq, so the stored action is the one just entered and the next
        // click finds it playing.
        POSITIONS.put(user, new Position(index, next));
        return next;
    }
}
