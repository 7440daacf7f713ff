// Stand-in for Forge's DeferredRegister: entries made and registered when their registry fires.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private static final java.util.List<ResourceKey<? extends Registry<?>>> KEYS = new java.util.ArrayList<>();
    private boolean seen;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
        synchronized (KEYS) {
            if (!KEYS.contains(registry)) KEYS.add(registry);
        }
    }

    /** Every registry that a DeferredRegister names, in the order they were first named. */
    public static java.util.List<ResourceKey<? extends Registry<?>>> keys() {
        synchronized (KEYS) {
            return java.util.List.copyOf(KEYS);
        }
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (seen) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> entry = new RegistryObject<>(new ResourceLocation(modid, name), registry);
        entries.put((RegistryObject<T>) entry, supplier);
        return entry;
    }

    public void register(IEventBus bus) {
        // Only RegisterEvent is listened for; Forge also listens for NewRegistryEvent when
        // makeRegistry was called.
        bus.addListener(this::addEntries);
    }

    /** A registry made on first use; its entries come from the mods' RegisterEvent. */
    public Supplier<IForgeRegistry<T>> makeRegistry(Supplier<RegistryBuilder<T>> builder) {
        // The builder is never called and the registry exists at once, where Forge builds it
        // during NewRegistryEvent and the supplier gives null until then.
        ForgeRegistry<T> made = ForgeRegistry.of(registry);
        return () -> made;
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registry)) return;
        seen = true;
        ForgeRegistry<T> target = ForgeRegistry.of(registry);
        // Entries may add more entries while they are made, so iterate over a snapshot in turn.
        for (var entry : new java.util.ArrayList<>(entries.entrySet()))
            target.register(entry.getKey().getId(), entry.getValue().get());
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() { return registry; }
    public java.util.Collection<RegistryObject<T>> getEntries() { return entries.keySet(); }
}
