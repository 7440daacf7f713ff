/*
 * Binds SwordAuraRenderer to the sword aura drive entity type during the mod-bus renderer
 * registration event, on the client only.
 */
package dev.velsario.client;

import dev.velsario.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SwordAuraClientRegistration {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The renderer is given as a constructor reference, so the event builds it with its own
        // context.
        event.registerEntityRenderer(ModEntities.SWORD_AURA_DRIVE.get(), SwordAuraRenderer::new);
    }

    private SwordAuraClientRegistration() {
    }
}
