/*
 * Checks that when a mod with id blade_tetra is loaded the runtime registers no BladeMotionEvent
 * listener and instead sends blade_tetra exactly one IMC message, sealed_fusion_profiles_v1. The
 * message carries a supplier of a function from a blade stack to its fusion art ids; applied on
 * the server it gives two judgement_cut ids for the blade whose profile has the fusion object, and
 * an empty list for the blade without one.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import launcher.Game;

import mods.flammpfeil.slashblade.event.BladeMotionEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.InterModComms;

import org.junit.jupiter.api.Test;

class PortableFusionInteropTest {
    @Test
    void withBladeTetraLoadedTheEngineOnlySharesTheFusionProfiles() {
        Path addon = Addons.folder();
        JsonObject fusion = Addons.judgementCuts();
        Addons.blade(addon, "bt_export_pair", Addons.profile("bt_export_runtime:rengeki_root", new JsonArray(),
                new JsonArray(), null, fusion));
        Addons.blade(addon, "bt_export_single", Addons.profile("bt_export_runtime:rengeki_root", new JsonArray(),
                new JsonArray(), null, null));
        Path bladeTetra = Addons.folder();
        // A bare mods.toml naming modId blade_tetra is all the second folder holds, and it is
        // enough for boot to treat the mod as present.
        Addons.write(bladeTetra.resolve("META-INF/mods.toml"), "[[mods]]\nmodId = \"blade_tetra\"\nversion = \"1.0.0\"\n");
        Game game = Addons.boot(addon, bladeTetra);

        assertEquals(0, MinecraftForge.EVENT_BUS.listenerCount(BladeMotionEvent.class));
        List<InterModComms.IMCMessage> messages = InterModComms.getMessages("blade_tetra").toList();
        assertEquals(1, messages.size());
        assertEquals("bt_export_runtime", messages.get(0).senderModId());
        assertEquals("sealed_fusion_profiles_v1", messages.get(0).method());
        Supplier<Function<ItemStack, List<ResourceLocation>>> supplier = messages.get(0).messageSupplier();
        ItemStack pair = Addons.stack(game, "bt_export_pair"), single = Addons.stack(game, "bt_export_single");
        ResourceLocation cut = new ResourceLocation("slashblade:judgement_cut");
        assertEquals(List.of(cut, cut), game.server(() -> supplier.get().apply(pair)));
        assertEquals(List.of(), game.server(() -> supplier.get().apply(single)));
    }
}
