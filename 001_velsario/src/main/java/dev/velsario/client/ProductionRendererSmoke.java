/*
 * When the `blade_tetra.productionSmoke` property is set, this handler checks during Forge's
 * add-layers renderer event that the afterimage and sword-aura entity types have renderers. It
 * reads the event's completed renderer map by reflection. On success it sets a flag that
 * `ProductionClientSmoke` checks once the menu opens; otherwise it throws with a fail marker.
 */
package dev.velsario.client;

import com.mojang.logging.LogUtils;

import dev.velsario.registry.ModEntities;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(
        modid = "blade_tetra",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ProductionRendererSmoke {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final boolean ENABLED =
            Boolean.getBoolean("blade_tetra.productionSmoke");
    /**
     * Volatile because it is written during mod-bus event dispatch and read later from client tick
     * handling.
     */
    private static volatile boolean ready;

    @SubscribeEvent
    public static void verifyRealRendererMap(
            EntityRenderersEvent.AddLayers event) {
        if (!ENABLED) {
            return;
        }
        List<EntityType<?>> required = List.of(
                ModEntities.KYOUKA_AFTERIMAGE.get(),
                ModEntities.SWORD_AURA_DRIVE.get());
        Map<?, ?> renderers = completedRendererMap(event);
        for (EntityType<?> type : required) {
            // A missing entry means the entity type would have no client renderer.
            if (renderers.get(type) == null) {
                throw new IllegalStateException(
                        "BLADE_TETRA_PRODUCTION_RENDERERS_FAIL: "
                                + EntityType.m_20613_(type)
                                + " has no client renderer");
            }
        }
        ready = true;
        LOGGER.info("BLADE_TETRA_PRODUCTION_RENDERERS_PASS: {} actual entity "
                + "renderers", required.size());
    }

    // The event keeps its renderer map in a private field.
    private static Map<?, ?> completedRendererMap(EntityRenderersEvent.AddLayers event) {
        try {
            Field field = EntityRenderersEvent.AddLayers.class
                    .getDeclaredField("renderers");
            field.setAccessible(true);
            return (Map<?, ?>) field.get(event);
        } catch (ReflectiveOperationException | SecurityException failure) {
            throw new IllegalStateException(
                    "BLADE_TETRA_PRODUCTION_RENDERERS_FAIL: could not inspect "
                            + "Forge completed renderer map", failure);
        }
    }

    static boolean renderersReady() {
        return ready;
    }

    private ProductionRendererSmoke() {}
}
