/*
 * Boots one game for the whole class, with a common config that sets two awakened entries. It then
 * checks that both mods load and that blade_tetra's registrations are present. It also checks that
 * config values come either from that file or from their defaults. Both tests share the booted
 * game.
 */
package dev.velsario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import dev.velsario.config.ClientVisualConfig;
import dev.velsario.config.GameplayConfig;
import dev.velsario.easteregg.RaikiriConfig;
import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.registry.ModItems;

import launcher.Game;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.mickelus.tetra.craftingeffect.CraftingEffectRegistry;
import se.mickelus.tetra.module.SchematicRegistry;

class BladeTetraStartTest {
    static Game game;

    @BeforeAll
    static void boot() throws IOException {
        // A changed value in the common config file is read; the others keep their defaults.
        game = TestGame.boot("[awakened]\nkyoukaMaxSessions = 3\nkyoukaRange = 900.0\n");
    }

    @Test
    void bothModsStartAndBladeTetraRegistersItsContent() {
        assertTrue(ModList.get().isLoaded("blade_tetra"));
        // bt_export_runtime is a second mod that must load alongside blade_tetra.
        assertTrue(ModList.get().isLoaded("bt_export_runtime"));
        // Comparing the RegistryObject's value with a lookup by name shows the deferred register
        // was filled under the name kyouka_soul_fragment.
        assertEquals(ModItems.KYOUKA_SOUL_FRAGMENT.get(),
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("blade_tetra", "kyouka_soul_fragment")));
        assertEquals("kyouka", ModItems.KYOUKA_SOUL_FRAGMENT.get().soul());
        assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("blade_tetra", "dead_thought_seal")));
        assertTrue(ComboStateRegistry.REGISTRY.get().containsKey(new ResourceLocation("blade_tetra", "awakened_sakura_b6")));
        assertTrue(ForgeRegistries.MOB_EFFECTS.containsKey(new ResourceLocation("blade_tetra", "water_mirror_armor")));
        assertTrue(ForgeRegistries.MOB_EFFECTS.containsKey(new ResourceLocation("blade_tetra", "thunder_armor")));
        // The blade_tetra:main entry exists only once ModNetwork's channel has been created.
        assertTrue(NetworkRegistry.channels().containsKey(new ResourceLocation("blade_tetra", "main")));
        assertTrue(ForgeRegistries.ITEMS.getValue(new ResourceLocation("blade_tetra", "modular_slashblade")) instanceof ModularSlashBladeItem);
        assertTrue(ForgeRegistries.RECIPE_SERIALIZERS.containsKey(new ResourceLocation("blade_tetra", "named_blade_ingot")));
        assertTrue(ForgeRegistries.RECIPE_SERIALIZERS.containsKey(new ResourceLocation("blade_tetra", "salty_fish_scroll")));
        assertTrue(ForgeRegistries.ENCHANTMENTS.containsKey(new ResourceLocation("blade_tetra", "soul_contract")));
        assertTrue(ForgeRegistry.of(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS).containsKey(new ResourceLocation("blade_tetra", "salty_fish")));
        assertTrue(SlashArtsRegistry.REGISTRY.get().containsKey(new ResourceLocation("blade_tetra", "programmatic_fusion")));
        assertNotNull(SchematicRegistry.instance.getSchematic("slashblade/fuse_slash_art"));
        assertNotNull(CraftingEffectRegistry.getConditionType("blade_tetra:legacy_imprint"));
        // The build nests the runtime jar that every export carries.
        assertNotNull(getClass().getResource("/META-INF/blade-export/bt-export-runtime-1.8.3.jar"));
    }

    @Test
    void configsLoadWithTheirDefaultsAndTheFilesValues() {
        // 3 comes from the boot string, so this shows the file was read rather than a default
        // used.
        assertEquals(3, GameplayConfig.KYOUKA_MAX_SESSIONS.get());
        // Out of its range, the value falls back to its default.
        assertEquals(16.0, GameplayConfig.KYOUKA_RANGE.get());
        // The boot string names none of these entries, so these asserts hold the defaults: sealing
        // enabled, 40 observe ticks and quality 2.
        assertTrue(GameplayConfig.ENABLE_BLADE_SEALING.get());
        assertEquals(40, RaikiriConfig.MAX_OBSERVE_TICKS.get());
        assertEquals(2, ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get());
        assertTrue(GameplayConfig.SPEC.isLoaded());
    }
}
