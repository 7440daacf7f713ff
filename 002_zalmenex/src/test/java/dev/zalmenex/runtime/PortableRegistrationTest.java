/*
 * Boots with no addons, counts the combo states registered under the bt_export_runtime namespace,
 * expecting 4 + 5 + 119 + 16 + 2 = 146, and spot-checks six of them by path. It also checks that
 * SealedFusionSources.DISPATCHER is a registered slash art and counts the runtime's listeners on
 * the Forge bus.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;

import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

class PortableRegistrationTest {
    @Test
    void combosAndTheFusionArtAreRegisteredOnTheModBus() {
        Addons.boot();
        var combos = ComboStateRegistry.REGISTRY.get();
        // m_135827_ is compared with the runtime's namespace, so only its own ids count, however
        // many states SlashBlade itself registers.
        long own = combos.getKeys().stream().filter(id -> id.m_135827_().equals("bt_export_runtime")).count();
        // 4 roots, 5 iaido states, 7 copies of 17 moves, 16 dangaku phases and the spin with its recovery.
        assertEquals(4 + 5 + 119 + 16 + 2, own);
        for (String path : new String[]{"custom_root", "iaido_sheathe", "sequence_6_rapid_slash_quick",
                "dangaku_cleave", "dangaku_air_circle_recovery", "dangaku_spin_recovery"})
            assertTrue(combos.containsKey(new ResourceLocation("bt_export_runtime", path)), path);
        assertTrue(SlashArtsRegistry.REGISTRY.get().containsKey(SealedFusionSources.DISPATCHER));
        // Without blade_tetra the engine runs here: its listeners are on the Forge bus.
        assertEquals(1, MinecraftForge.EVENT_BUS.listenerCount(BladeMotionEvent.class));
        // The timeout observer alone: a timeout is not a click's next-combo event.
        assertEquals(1, MinecraftForge.EVENT_BUS.listenerCount(SlashBladeEvent.NextOfTimeOutComboEvent.class));
    }
}
