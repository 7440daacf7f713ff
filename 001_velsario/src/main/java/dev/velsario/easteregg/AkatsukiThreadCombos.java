/*
 * Registers a thrust combo state that copies the frames, motion and speed of SlashBlade's piercing
 * pose. The state loops into itself, and its click action calls committed, so the server arms a
 * session only once this combo is really running.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.ModComboStates;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;

/** Mirror of SlashBlade's Thrust action; all cancellation/fuel policy lives outside it. */
public final class AkatsukiThreadCombos {
    public static final ResourceLocation THRUST_ID = new ResourceLocation(
        "blade_tetra", "akatsuki_thread_thrust");

    public static final RegistryObject<ComboState> THRUST = ModComboStates.COMBOS.register(
        "akatsuki_thread_thrust", () -> {
            ComboState nativePose = ComboStateRegistry.PIERCING.get();
            // next keeps returning THRUST_ID, so the pose repeats, and the 120000 timeout leaves
            // the ending to the session's own checks.
            return ComboState.Builder.newInstance()
                .startAndEnd(nativePose.getStartFrame(), nativePose.getEndFrame())
                .motionLoc(nativePose.getMotionLoc()).speed(nativePose.getSpeed())
                .priority(0).timeout(120000)
                .next(user -> THRUST_ID)
                // Falls back to SlashBlade's native piercing end if the combo times out.
                .nextOfTimeout(user -> ComboStateRegistry.PIERCING_END.getId())
                .clickAction(AkatsukiBloodTendrils::committed).build();
        });

    /**
     * Empty; calling it loads the class, which runs the THRUST registration above.
     */
    public static void register() {}
    private AkatsukiThreadCombos() {}
}
