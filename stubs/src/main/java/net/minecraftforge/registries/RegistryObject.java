// Stand-in for Forge's RegistryObject: an id whose value is looked up once registered.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final ResourceKey<? extends Registry<? super T>> registry;

    RegistryObject(ResourceLocation id, ResourceKey<? extends Registry<? super T>> registry) {
        this.id = id;
        this.registry = registry;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation id, ResourceKey<? extends Registry<T>> registry, String modid) {
        return new RegistryObject<>(id, registry);
    }

    public ResourceLocation getId() { return id; }
    /**
     * Always null in this stub, unlike Forge, which returns the entry's ResourceKey.
     */
    public ResourceKey<T> getKey() { return null; }

    @SuppressWarnings("unchecked")
    @Override public T get() {
        ForgeRegistry<?> values = ForgeRegistry.existing(registry);
        Object value = values == null ? null : values.getValue(id);
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return (T) value;
    }

    public boolean isPresent() {
        ForgeRegistry<?> values = ForgeRegistry.existing(registry);
        return values != null && values.containsKey(id);
    }

    @Override public String toString() { return "RegistryObject[" + id + "]"; }
}
