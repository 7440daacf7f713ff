// Stand-in for Forge's ForgeMod: Forge's own attributes (entity reach), registered under the forge namespace.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ForgeMod {
    private ForgeMod() {}

    public static final RegistryObject<Attribute> ENTITY_REACH = attribute("entity_reach", 3.0D);

    private static RegistryObject<Attribute> attribute(String path, double defaultValue) {
        ResourceLocation id = new ResourceLocation("forge", path);
        if (!ForgeRegistries.ATTRIBUTES.containsKey(id)) {
            // This is a plain Attribute with no bounds, where Forge's is a ranged, synced
            // attribute.
            ForgeRegistries.ATTRIBUTES.register(id, new Attribute("forge." + path, defaultValue));
        }
        return RegistryObject.create(id, Registries.f_256728_, "forge");
    }
}
