// Stand-in for Forge's ModLoadingContext: registers configs for the mod being loaded.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public static ModLoadingContext get() { return INSTANCE; }

    /**
     * With no mod loading on this thread this throws; Forge falls back to minecraft's container.
     */
    public ModContainer getActiveContainer() { return FMLJavaModLoadingContext.get().getContainer(); }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ModContainer container = getActiveContainer();
        container.configs().add(new ModConfig(type, spec, container));
    }
}
