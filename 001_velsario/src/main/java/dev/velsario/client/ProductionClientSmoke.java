/*
 * When the `blade_tetra.productionSmoke` property is set, this class checks at the end of client
 * ticks that the client has reached a menu screen, with no overlay and no level loaded. At that
 * point it requires `ProductionRendererSmoke` to have verified the entity renderer map. It then
 * logs a pass marker once, or throws with a fail marker.
 */
package dev.velsario.client;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ProductionClientSmoke {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final boolean ENABLED =
            Boolean.getBoolean("blade_tetra.productionSmoke");
    /**
     * Only read and written from client tick handling; it is set before logging so the pass line
     * appears once.
     */
    private static boolean emitted;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (!ENABLED || emitted || event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Waits until loading overlays are gone and a screen is showing outside any world.
        if (minecraft.m_91265_() != null || minecraft.f_91080_ == null
                || minecraft.f_91073_ != null) {
            return;
        }
        // If the renderer check never ran or never passed, the menu being open is treated as a
        // failure and the client stops.
        if (!ProductionRendererSmoke.renderersReady()) {
            throw new IllegalStateException(
                    "BLADE_TETRA_PRODUCTION_CLIENT_FAIL: client menu opened "
                            + "without a verified entity renderer map");
        }
        emitted = true;
        LOGGER.info("BLADE_TETRA_PRODUCTION_CLIENT_PASS: release JAR loaded on "
                + "client; renderer map and menu ready");
    }

    private ProductionClientSmoke() {}
}
