/*
 * Builds a client ForgeConfigSpec once, in a static block, and keeps each value handle in a public
 * constant that rendering code reads. The values sit in two sections, combat and souls, each
 * pushed and popped around its definitions. SPEC is built last, after every handle is assigned.
 */
package dev.velsario.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Client-only visual settings: combat effects, the Akatsuki tint, soul fragments and the soul HUD. */
public final class ClientVisualConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BLADE_COMBAT_VFX;
    public static final ForgeConfigSpec.DoubleValue BLADE_COMBAT_VFX_INTENSITY;
    public static final ForgeConfigSpec.DoubleValue BLADE_COMBAT_VFX_DISTANCE;
    public static final ForgeConfigSpec.IntValue BLADE_COMBAT_VFX_QUALITY;
    public static final ForgeConfigSpec.IntValue BLADE_COMBAT_VFX_MAX_EFFECTS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BLADE_COMBAT_CAMERA_IMPACT;
    public static final ForgeConfigSpec.DoubleValue BLADE_COMBAT_CAMERA_INTENSITY;
    public static final ForgeConfigSpec.BooleanValue ENABLE_AKATSUKI_EXECUTION_TINT;
    public static final ForgeConfigSpec.DoubleValue AKATSUKI_EXECUTION_TINT_INTENSITY;
    public static final ForgeConfigSpec.BooleanValue ANIMATE_SOUL_FRAGMENT_TEXT;
    public static final ForgeConfigSpec.BooleanValue ANIMATE_SOUL_FRAGMENT_TITLES;
    public static final ForgeConfigSpec.BooleanValue SHOW_SOUL_SWITCH_HUD;
    public static final ForgeConfigSpec.BooleanValue AUTO_HIDE_SOUL_SWITCH_HUD;
    public static final ForgeConfigSpec.BooleanValue REDUCE_SOUL_SWITCH_MOTION;
    public static final ForgeConfigSpec.BooleanValue SHOW_SOUL_SWITCH_KEY;
    public static final ForgeConfigSpec.IntValue SOUL_SWITCH_ICON_SIZE;
    public static final ForgeConfigSpec.IntValue SOUL_SWITCH_HUD_X;
    public static final ForgeConfigSpec.IntValue SOUL_SWITCH_HUD_Y;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // push prefixes the following keys with the section name, for example combat.enableVfx,
        // until the matching pop.
        builder.push("combat");
        ENABLE_BLADE_COMBAT_VFX = builder.comment("Draw the awakened blades' combat effects.")
                .define("enableVfx", true);
        // Ranged values: Forge corrects a stored value outside the bounds, here 0 to 1, when the
        // file loads.
        BLADE_COMBAT_VFX_INTENSITY = builder.comment("Opacity of the combat effects.")
                .defineInRange("vfxIntensity", 1.0D, 0.0D, 1.0D);
        // Bounded 8 to 64, default 48.
        BLADE_COMBAT_VFX_DISTANCE = builder.comment("Farthest distance at which combat effects are drawn.")
                .defineInRange("vfxDistance", 48.0D, 8.0D, 64.0D);
        // An integer level rather than a name, so code that compares it can rely on only the three
        // values 0, 1 and 2.
        BLADE_COMBAT_VFX_QUALITY = builder.comment("0 low, 1 medium, 2 high.")
                .defineInRange("vfxQuality", 2, 0, 2);
        // At least 1, so the cap never turns every effect off; the separate enableVfx switch does
        // that.
        BLADE_COMBAT_VFX_MAX_EFFECTS = builder.comment("Most combat effects alive at once.")
                .defineInRange("vfxMaxEffects", 32, 1, 128);
        ENABLE_BLADE_COMBAT_CAMERA_IMPACT = builder.comment("Shake the camera on heavy awakened hits.")
                .define("enableCameraImpact", true);
        BLADE_COMBAT_CAMERA_INTENSITY = builder.comment("Strength of the camera shake.")
                .defineInRange("cameraIntensity", 0.5D, 0.0D, 1.0D);
        ENABLE_AKATSUKI_EXECUTION_TINT = builder.comment("Tint the screen during an Akatsuki execution.")
                .define("enableExecutionTint", true);
        AKATSUKI_EXECUTION_TINT_INTENSITY = builder.comment("Strength of the execution tint.")
                .defineInRange("executionTintIntensity", 0.6D, 0.0D, 1.0D);
        // Closes combat before souls opens, so the souls keys aren't nested under combat.
        builder.pop();
        builder.push("souls");
        ANIMATE_SOUL_FRAGMENT_TEXT = builder.comment("Animate the text of soul fragment tooltips.")
                .define("animateFragmentText", true);
        ANIMATE_SOUL_FRAGMENT_TITLES = builder.comment("Animate the titles of soul fragment tooltips.")
                .define("animateFragmentTitles", true);
        SHOW_SOUL_SWITCH_HUD = builder.comment("Show the soul switch HUD.")
                .define("showSoulSwitchHud", true);
        AUTO_HIDE_SOUL_SWITCH_HUD = builder.comment("Hide the soul switch HUD while nothing changes.")
                .define("autoHideSoulSwitchHud", true);
        REDUCE_SOUL_SWITCH_MOTION = builder.comment("Draw the soul switch HUD without motion.")
                .define("reduceSoulSwitchMotion", false);
        SHOW_SOUL_SWITCH_KEY = builder.comment("Show the soul switch key on the HUD.")
                .define("showSoulSwitchKey", true);
        // Bounded 8 to 32, default 16.
        SOUL_SWITCH_ICON_SIZE = builder.comment("Icon size of the soul switch HUD; with size 16, spacing is 21.")
                .defineInRange("soulSwitchIconSize", 16, 8, 32);
        // Offsets allow -1000 to 1000 either way; the default 0 leaves the HUD at its standard
        // place.
        SOUL_SWITCH_HUD_X = builder.comment("Horizontal offset of the soul switch HUD from the screen's centre.")
                .defineInRange("soulSwitchHudX", 0, -1000, 1000);
        SOUL_SWITCH_HUD_Y = builder.comment("Height of the soul switch HUD above the hotbar.")
                .defineInRange("soulSwitchHudY", 0, -1000, 1000);
        builder.pop();
        // Built last, once every handle above is assigned, so each handle belongs to this one
        // spec.
        SPEC = builder.build();
    }

    private ClientVisualConfig() {
    }
}
