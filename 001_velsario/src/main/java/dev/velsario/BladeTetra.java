package dev.velsario;

import dev.velsario.combat.ModComboStates;
import dev.velsario.config.ClientVisualConfig;
import dev.velsario.config.GameplayConfig;
import dev.velsario.easteregg.RaikiriThunderArmorEffect;
import dev.velsario.easteregg.SakuraSixthCombo;
import dev.velsario.kyouka.WaterMirrorEffect;
import dev.velsario.network.ModNetwork;
import dev.velsario.registry.ModItems;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(BladeTetra.ID)
public final class BladeTetra {
    public static final String ID = "blade_tetra";

    public BladeTetra(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        ModItems.ITEMS.register(bus);
        // The combo classes add their states to COMBOS when they load, so they load before it is registered.
        SakuraSixthCombo.register();
        ModComboStates.COMBOS.register(bus);
        WaterMirrorEffect.EFFECTS.register(bus);
        RaikiriThunderArmorEffect.EFFECTS.register(bus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, GameplayConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientVisualConfig.SPEC);
        ModNetwork.register();
    }
}
