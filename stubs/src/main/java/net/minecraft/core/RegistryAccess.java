// Stand-in for Minecraft's RegistryAccess: the registries of a server, by key.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistry;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

    public <T> void put(ResourceKey<? extends Registry<T>> key, Registry<T> registry) { registries.put(key, registry); }

    /** registryOrThrow: a data registry loaded by this server, else the game's static registry. */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) registry = ForgeRegistry.existing(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) registry;
    }
}
