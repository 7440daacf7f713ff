/*
 * Boots the blade_tetra mod. The constructor takes the mod event bus from the loading context and
 * attaches every deferred register to it, so Forge creates the items, recipe serializers, slash
 * arts, entity types, combo states, mob effects, the soul contract enchantment and the salty-fish
 * loot modifier serializer when it fills its registries. It also hooks common setup and the fusion
 * interop listener, registers the common and client configs, and sets up the network channel. All
 * of this runs once, while the mod is constructed; only setup runs later, when the common setup
 * event fires.
 */
package dev.velsario;

import com.mojang.serialization.Codec;

import dev.velsario.combat.DangakuStyleCombat;
import dev.velsario.combat.ModComboStates;
import dev.velsario.combat.ProgrammaticFusionHandler;
import dev.velsario.compat.LegacyImprintCraftingCondition;
import dev.velsario.config.ClientVisualConfig;
import dev.velsario.config.GameplayConfig;
import dev.velsario.easteregg.AkatsukiThreadCombos;
import dev.velsario.easteregg.RaikiriThunderArmorEffect;
import dev.velsario.easteregg.SakuraDanceCombos;
import dev.velsario.easteregg.SakuraSixthCombo;
import dev.velsario.enchantment.SoulContractEnchantment;
import dev.velsario.export.BladeSealWorkbench;
import dev.velsario.forging.ProgrammaticFusionSchematic;
import dev.velsario.kyouka.WaterMirrorEffect;
import dev.velsario.loot.SaltyFishLootModifier;
import dev.velsario.network.ModNetwork;
import dev.velsario.registry.ModEntities;
import dev.velsario.registry.ModItems;
import dev.velsario.registry.ModRecipes;
import dev.velsario.registry.ModSlashBladeAbilities;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import se.mickelus.tetra.craftingeffect.CraftingEffectRegistry;
import se.mickelus.tetra.module.SchematicRegistry;

@Mod(BladeTetra.ID)
public final class BladeTetra {
    public static final String ID = "blade_tetra";
    /**
     * Enchantments of this mod; the register is attached to the mod bus in the constructor, and
     * SOUL_CONTRACT resolves only after that has happened.
     */
    public static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, ID);
    public static final RegistryObject<Enchantment> SOUL_CONTRACT = ENCHANTMENTS.register("soul_contract", SoulContractEnchantment::new);
    /**
     * Serializers for global loot modifiers; SALTY_FISH hands back the codec SaltyFishLootModifier
     * already holds, under the id blade_tetra:salty_fish.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, ID);
    public static final RegistryObject<Codec<SaltyFishLootModifier>> SALTY_FISH =
            LOOT_MODIFIERS.register("salty_fish", () -> SaltyFishLootModifier.CODEC);

    /**
     * Every register must be attached before Forge's registry events fire, which is why all of it
     * happens here in the constructor and none of it in setup.
     */
    public BladeTetra(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        ModItems.ITEMS.register(bus);
        ModRecipes.SERIALIZERS.register(bus);
        ModSlashBladeAbilities.ARTS.register(bus);
        ModEntities.ENTITIES.register(bus);
        // The combo classes add their states to COMBOS when they load, so they load before it is registered.
        AkatsukiThreadCombos.register();
        SakuraDanceCombos.register();
        SakuraSixthCombo.register();
        DangakuStyleCombat.register();
        ModComboStates.COMBOS.register(bus);
        WaterMirrorEffect.EFFECTS.register(bus);
        RaikiriThunderArmorEffect.EFFECTS.register(bus);
        ENCHANTMENTS.register(bus);
        LOOT_MODIFIERS.register(bus);
        // BladeSealWorkbench is given the bus and does its own registering with it.
        BladeSealWorkbench.register(bus);
        // setup is private, so adding it as a listener here is the only way it is reached.
        bus.addListener(BladeTetra::setup);
        bus.addListener(ProgrammaticFusionHandler::processInterop);
        // Gameplay settings go in the COMMON config and visual ones in the CLIENT config, so the
        // two specs are registered separately.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, GameplayConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientVisualConfig.SPEC);
        ModNetwork.register();
    }

    /** The modular-tool mod's hooks: the fuse-slash-art schematic and the imprint crafting condition. */
    private static void setup(FMLCommonSetupEvent event) {
        // A single schematic instance is added to the modular-tool mod's registry, and the
        // condition is registered by its class under blade_tetra:legacy_imprint.
        SchematicRegistry.instance.registerSchematic(new ProgrammaticFusionSchematic());
        CraftingEffectRegistry.registerConditionType(new ResourceLocation(ID, "legacy_imprint"), LegacyImprintCraftingCondition.class);
    }
}
