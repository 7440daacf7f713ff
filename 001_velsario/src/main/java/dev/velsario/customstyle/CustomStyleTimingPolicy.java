/*
 * Gives each playable action its tick length, both standard and adjusted to a blade length. Only
 * ids in the "slashblade" namespace whose path is in the table have a timing. The share-code
 * resolver and the recording session both treat a null timing as an action a style can't hold.
 */
package dev.velsario.customstyle;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * How long each action a style may hold plays before the style moves on to its next action. Only
 * the blade mod's ordinary moves have a timeline; slash arts and everything else have none.
 */
public final class CustomStyleTimingPolicy {
    /** Standard-length ticks of each move of the blade mod, by path. */
    private static final Map<String, Integer> STANDARD_TICKS = Map.ofEntries(
            Map.entry("combo_a1", 6), Map.entry("combo_a2", 6), Map.entry("combo_a3", 7),
            Map.entry("combo_a4", 9), Map.entry("combo_a4_ex", 9), Map.entry("combo_a5", 10),
            Map.entry("combo_c", 8), Map.entry("combo_b1", 4), Map.entry("combo_b2", 4),
            Map.entry("combo_b3", 4), Map.entry("combo_b4", 4), Map.entry("combo_b5", 4),
            Map.entry("combo_b6", 4), Map.entry("combo_b7", 7), Map.entry("upperslash", 8),
            Map.entry("rapid_slash", 10), Map.entry("rapid_slash_quick", 6));

    private CustomStyleTimingPolicy() {
    }

    /** An action's timeline: its standard ticks and the ticks it plays on the given length. */
    public record Timing(ResourceLocation action, int standardTicks, int effectiveTicks) {
    }

    /** Null when the action has no timeline, so it can't be recorded or played in a style. */
    public static Timing timing(ResourceLocation action, CustomBladeLength length) {
        // Example: slashblade:combo_a3 finds 7 standard ticks, and length.ticks(7) gives its
        // effective ticks. The same path under another namespace finds nothing, and a null action
        // is caught before any lookup.
        Integer standard = action != null && action.m_135827_().equals("slashblade")
                ? STANDARD_TICKS.get(action.m_135815_()) : null;
        return standard == null ? null : new Timing(action, standard, length.ticks(standard));
    }
}
