/*
 * Registers a GUI overlay above all others that forwards each frame's graphics, size and partial
 * tick to AwakeningIntroClient.render, which decides itself whether to draw.
 */
package dev.velsario.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AwakeningIntroOverlay {
    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        // The overlay passes width and height before partialTick; render expects partialTick last,
        // hence the reordering.
        event.registerAboveAll("awakening_true_name",
                (gui, graphics, partialTick, width, height) -> AwakeningIntroClient.render(graphics, width,
                        height, partialTick));
    }

    private AwakeningIntroOverlay() {}
}
