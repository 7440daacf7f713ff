/*
 * Registers client entity renderers during the mod-bus renderer event: every type in
 * ModEntities.RETIRED_MIKAGE gets NoopRenderer, and the Kyouka afterimage type gets its own
 * renderer. Each registered type is fetched from its RegistryObject, so registration depends on
 * those entity types already existing when this event fires.
 */
package dev.velsario.client;

import dev.velsario.compat.LegacyMikageCompatibility;
import dev.velsario.registry.ModEntities;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "blade_tetra", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VelsaRioEntityRendererRegistration {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Retired entity types get a renderer that draws nothing.
        for (RegistryObject<EntityType<LegacyMikageCompatibility.RetiredEntity>>
                retired : ModEntities.RETIRED_MIKAGE) {
            event.registerEntityRenderer(retired.get(), NoopRenderer::new);
        }
        // The afterimage is the only entity here with visible rendering, through
        // KyoukaAfterimageRenderer's constructor used as the factory.
        event.registerEntityRenderer(ModEntities.KYOUKA_AFTERIMAGE.get(),
                KyoukaAfterimageRenderer::new);
    }

    private VelsaRioEntityRendererRegistration() {}
}
