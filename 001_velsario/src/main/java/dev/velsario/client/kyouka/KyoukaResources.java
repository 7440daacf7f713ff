/*
 * Registers a client resource reload listener that calls KyoukaMirrorRenderer.reload() on each
 * reload, so cached mirror models and the motion sampler are rebuilt from the new resources.
 */
package dev.velsario.client.kyouka;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT,
    bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KyoukaResources {
    @SubscribeEvent
    public static void register(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener)
            manager -> KyoukaMirrorRenderer.reload());
    }
    private KyoukaResources() {}
}
