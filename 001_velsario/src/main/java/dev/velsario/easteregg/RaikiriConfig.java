/*
 * Declares the tunable values for the Raikiri feature in a config section named raikiri3, each
 * with a default and an inclusive allowed range. The static fields stay null until define() runs
 * on a builder, so calling get() on any of them before that throws a NullPointerException.
 * RaikiriActionObserver reads MAX_SEGMENT, MAX_PATH and MAX_OBSERVE_TICKS on every observed tick.
 */
package dev.velsario.easteregg;

import net.minecraftforge.common.ForgeConfigSpec;

public final class RaikiriConfig {
    public static ForgeConfigSpec.IntValue TRAIL_SAMPLES;
    public static ForgeConfigSpec.IntValue DELAY_START;
    public static ForgeConfigSpec.IntValue DELAY_END;
    public static ForgeConfigSpec.IntValue TRAILS;
    public static ForgeConfigSpec.IntValue SWORDS;
    public static ForgeConfigSpec.IntValue LIFETIME;
    public static ForgeConfigSpec.IntValue PERIOD;
    public static ForgeConfigSpec.IntValue TARGETS;
    public static ForgeConfigSpec.IntValue ANCHORS;
    public static ForgeConfigSpec.IntValue MAX_OBSERVE_TICKS;
    public static ForgeConfigSpec.DoubleValue TRAIL_BUDGET;
    public static ForgeConfigSpec.DoubleValue TRAIL_TARGET_CAP;
    public static ForgeConfigSpec.DoubleValue STRIKE_RADIUS;
    public static ForgeConfigSpec.DoubleValue SWORD_RANGE;
    public static ForgeConfigSpec.DoubleValue ROUND_BUDGET;
    public static ForgeConfigSpec.DoubleValue LIFE_BUDGET;
    public static ForgeConfigSpec.DoubleValue RESONANCE_RADIUS;
    public static ForgeConfigSpec.DoubleValue MAX_SEGMENT;
    public static ForgeConfigSpec.DoubleValue MAX_PATH;
    public static ForgeConfigSpec.DoubleValue SAMPLE_SPACING;
    public static ForgeConfigSpec.DoubleValue BURST_RADIUS;
    public static ForgeConfigSpec.DoubleValue BURST_BUDGET;
    public static ForgeConfigSpec.DoubleValue BURST_TARGET_CAP;

    private RaikiriConfig() {
    }

    /**
     * push and pop bracket every definition, so all keys end up under raikiri3; each call
     * reassigns every field from the given builder.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.push("raikiri3");
        // The upper bound of 40 matches the 40-tick age limit in activeCombo, past which a run's
        // combo reads as NONE and the run ends anyway.
        MAX_OBSERVE_TICKS = builder.defineInRange("maxObservationTicks", 40, 8, 40);
        // Used both as the straight-line limit within one tick (compared squared) and as the
        // distance limit passed to the continuity check across ticks.
        MAX_SEGMENT = builder.defineInRange("maxObservedSegment", 2.5D, 0.5D, 4.0D);
        // Caps the summed length of one run's segments; a segment that would push the total past
        // this value ends the run instead of being added.
        MAX_PATH = builder.defineInRange("maxObservedPath", 12.0D, 2.0D, 32.0D);
        SAMPLE_SPACING = builder.defineInRange("trailSampleSpacing", 0.35D, 0.05D, 2.0D);
        TRAIL_SAMPLES = builder.defineInRange("trailSamples", 4, 1, 4);
        // delayStart and delayEnd are range-checked separately; nothing here requires one to be
        // smaller than the other.
        DELAY_START = builder.defineInRange("delayStart", 14, 1, 80);
        DELAY_END = builder.defineInRange("delayEnd", 22, 1, 80);
        TRAILS = builder.defineInRange("globalTrailLimit", 128, 1, 256);
        TRAIL_BUDGET = builder.defineInRange("trailDamageBudget", 6.0D, 0.0D, 32.0D);
        TRAIL_TARGET_CAP = builder.defineInRange("trailTargetCap", 3.0D, 0.0D, 16.0D);
        STRIKE_RADIUS = builder.defineInRange("strikeRadius", 1.25D, 0.25D, 2.0D);
        // The per-player sword count and the global sword limit on the next lines are separate
        // values with their own ranges.
        SWORDS = builder.defineInRange("swordsPerPlayer", 3, 1, 3);
        ANCHORS = builder.defineInRange("globalSwordLimit", 256, 1, 512);
        LIFETIME = builder.defineInRange("swordLifetime", 200, 15, 200);
        PERIOD = builder.defineInRange("dischargePeriod", 20, 10, 40);
        TARGETS = builder.defineInRange("targetsPerRound", 2, 1, 2);
        SWORD_RANGE = builder.defineInRange("swordRange", 4.0D, 1.0D, 4.0D);
        ROUND_BUDGET = builder.defineInRange("roundDamageBudget", 3.0D, 0.0D, 16.0D);
        LIFE_BUDGET = builder.defineInRange("lifetimeDamageBudget", 12.0D, 0.0D, 64.0D);
        RESONANCE_RADIUS = builder.defineInRange("resonanceRadius", 2.0D, 0.25D, 3.0D);
        BURST_RADIUS = builder.defineInRange("needleBurstRadius", 3.0D, 1.0D, 4.0D);
        BURST_BUDGET = builder.defineInRange("needleBurstDamageBudget", 8.0D, 0.0D, 24.0D);
        BURST_TARGET_CAP = builder.defineInRange("needleBurstTargetCap", 6.0D, 0.0D, 12.0D);
        builder.pop();
    }
}
