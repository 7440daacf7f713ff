/*
 * Defines the common ForgeConfigSpec in one static block. The general, sealing and awakened
 * sections are pushed and popped in turn, RaikiriConfig adds its own entries to the same builder,
 * and SPEC is built last. Each public handle is what gameplay code reads for its setting.
 */
package dev.velsario.config;

import dev.velsario.easteregg.RaikiriConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Gameplay settings shared by both sides. Every value reads as its default until the config file
 * is loaded; the Raikiri section is defined inside this spec.
 */
public final class GameplayConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue GIVE_STARTER_MANUAL;
    public static final ForgeConfigSpec.BooleanValue ENABLE_AWAKENED_RANK_COSTS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_AWAKENED_V2;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BLADE_SEALING;
    public static final ForgeConfigSpec.BooleanValue BLADE_SEALING_OPERATORS_ONLY;
    public static final ForgeConfigSpec.DoubleValue FORGING_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue SALTY_FISH_SCROLL_CHANCE;
    public static final ForgeConfigSpec.DoubleValue SALTY_FISH_BLADE_CHANCE;
    public static final ForgeConfigSpec.DoubleValue KYOUKA_RANGE;
    public static final ForgeConfigSpec.IntValue KYOUKA_MAX_SESSIONS;
    public static final ForgeConfigSpec.IntValue KYOUKA_WORLD_SESSIONS;
    public static final ForgeConfigSpec.IntValue AWAKENED_SAKURA_BURN_POINTS_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue SAKURA_CONCERTO_FRACTION;
    public static final ForgeConfigSpec.IntValue SAKURA_CONCERTO_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue SAKURA_RECALL_DAMAGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue SAKURA_SA_STAGE_FRACTION;
    public static final ForgeConfigSpec.IntValue SAKURA_SA_MAX_TICKS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // The sections are opened and closed one at a time, so their keys sit side by side, for
        // example general.giveStarterManual and sealing.operatorsOnly.
        builder.push("general");
        GIVE_STARTER_MANUAL = builder.comment("Give the guide book once on first login (needs patchouli).")
                .define("giveStarterManual", true);
        // Bounded 0 to 10, with the neutral factor 1 as default.
        FORGING_DAMAGE_MULTIPLIER = builder.comment("Scales the attack bonus that edge and construction forging give a blade.")
                .defineInRange("forgingDamageMultiplier", 1.0D, 0.0D, 10.0D);
        // Probabilities bounded 0 to 1: 0.05 is one roll in twenty on average, and 0.02 below is
        // one in fifty.
        SALTY_FISH_SCROLL_CHANCE = builder.comment("Chance per loot roll to add a salty-fish scroll.")
                .defineInRange("saltyFishScrollChance", 0.05D, 0.0D, 1.0D);
        SALTY_FISH_BLADE_CHANCE = builder.comment("Chance per loot roll to add a worn salty-fish blade.")
                .defineInRange("saltyFishBladeChance", 0.02D, 0.0D, 1.0D);
        builder.pop();
        builder.push("sealing");
        ENABLE_BLADE_SEALING = builder.comment("Allow exporting blades at the Blade Sealing Workbench.")
                .define("enableBladeSealing", true);
        // Defaults to false, so this restriction is off until a server turns it on.
        BLADE_SEALING_OPERATORS_ONLY = builder.comment("Only players with permission level 2 may seal blades.")
                .define("operatorsOnly", false);
        builder.pop();
        builder.push("awakened");
        ENABLE_AWAKENED_V2 = builder.comment("Awakened souls use their current combat instead of the legacy one.")
                .define("enableAwakenedV2", true);
        ENABLE_AWAKENED_RANK_COSTS = builder.comment("Awakened arts spend concentration rank points.")
                .define("enableRankCosts", true);
        // From 0 to 100 points per second; at the default 10, five seconds of dance burn 50
        // points.
        AWAKENED_SAKURA_BURN_POINTS_PER_SECOND = builder.comment("Rank points per second that Senbonzakura's dance burns.")
                .defineInRange("sakuraBurnPointsPerSecond", 10, 0, 100);
        SAKURA_CONCERTO_FRACTION = builder.comment("Share of the attack that each concerto shard deals.")
                .defineInRange("sakuraConcertoFraction", 0.25D, 0.0D, 4.0D);
        // At least 1 tick, so the interval can never be zero.
        SAKURA_CONCERTO_INTERVAL = builder.comment("Ticks between concerto shots before tempo shortens them.")
                .defineInRange("sakuraConcertoInterval", 10, 1, 40);
        SAKURA_RECALL_DAMAGE_SCALE = builder.comment("Scales the damage of a Senbonzakura recall.")
                .defineInRange("sakuraRecallDamageScale", 1.0D, 0.0D, 4.0D);
        // Per stage, not per pulse: 0.5 of an attack of 8 is 4 for the whole stage, divided among
        // its pulses.
        SAKURA_SA_STAGE_FRACTION = builder.comment("Share of the attack that one stage of the dance deals, split over its pulses.")
                .defineInRange("sakuraSaStageFraction", 0.5D, 0.0D, 4.0D);
        // Ticks from 20 to 1200; the default 200 is ten seconds at twenty ticks a second.
        SAKURA_SA_MAX_TICKS = builder.comment("Longest the infinite dance may run, from its start.")
                .defineInRange("sakuraSaMaxTicks", 200, 20, 1200);
        KYOUKA_RANGE = builder.comment("Reach of a Kyouka mirror replay.")
                .defineInRange("kyoukaRange", 16.0D, 4.0D, 64.0D);
        // The per-player cap ranges from 1 to 64; the per-level cap below, 1 to 256, is a separate
        // limit across all players.
        KYOUKA_MAX_SESSIONS = builder.comment("Mirror sessions of one player; each batch holds at most 8 swords.")
                .defineInRange("kyoukaMaxSessions", 8, 1, 64);
        KYOUKA_WORLD_SESSIONS = builder.comment("Mirror sessions of all players in one level.")
                .defineInRange("kyoukaWorldSessions", 32, 1, 256);
        builder.pop();
        // Called after the awakened section is popped, so Raikiri's definitions start at the top
        // level of this builder, and before build, so they are part of SPEC.
        RaikiriConfig.define(builder);
        SPEC = builder.build();
    }

    private GameplayConfig() {
    }
}
