package dev.velsario.client.sakura;

import dev.velsario.easteregg.SakuraDanceCombos;
import dev.velsario.easteregg.SakuraSixthCombo;

import java.util.Map;

import mods.flammpfeil.slashblade.compat.playerAnim.PlayerAnimationOverrider;
import mods.flammpfeil.slashblade.compat.playerAnim.VmdAnimation;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Copies the PlayerAnimator animations of the native sixth combo and of the
 * native dance stages to the Sakura combo ids. The animator classes are only
 * touched through the nested class, after the mod is known to be loaded.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SakuraAnimationCompatibility {
    /**
     * Only holds static event handlers, so it is never instantiated.
     */
    private SakuraAnimationCompatibility() {}

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent e) {
        // Require PlayerAnimator before referencing any of its classes.
        e.enqueueWork(() -> {
            if (ModList.get().isLoaded("playeranimator")) Native.install();
        });
    }

    /**
     * Kept as a separate class so PlayerAnimator types are resolved only when install runs, after
     * the mod has been confirmed as loaded.
     */
    private static final class Native {
        static void install() {
            Map<ResourceLocation, VmdAnimation> animations =
                    PlayerAnimationOverrider.getInstance().getAnimation();

            VmdAnimation original = animations.get(ComboStateRegistry.COMBO_B6.getId());
            // If the native animation is missing, the Sakura id stays unmapped rather than being
            // mapped to null.
            if (original != null) animations.put(SakuraSixthCombo.SIXTH.getId(), original);
            // Stages 1 to 6 each copy from their native node, and a stage without an animation is
            // skipped.
            for (int stage = 1; stage <= 6; stage++) {
                ResourceLocation nativeId = ComboState.getRegistryKey(SakuraDanceCombos.nativeNode(stage));
                VmdAnimation animation = animations.get(nativeId);
                if (animation != null) animations.put(SakuraDanceCombos.id(stage), animation);
            }
        }
    }
}
