// Stand-in for Forge's registry: ids to values in registration order, one per registry key.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> ALL = new ConcurrentHashMap<>();
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new LinkedHashMap<>();

    /** A registry of its own, outside the game's (a server's data registries are). */
    public ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

    /** The registry of the key, made on first use. */
    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) ALL.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) k));
    }

    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> existing(ResourceKey<?> key) { return (ForgeRegistry<V>) ALL.get(key); }

    public static Collection<ForgeRegistry<?>> all() { return ALL.values(); }

    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }
    @Override public ResourceLocation getRegistryName() { return key.location(); }

    /**
     * This stub accepts registrations at any time and never freezes, while Forge refuses new
     * entries once a registry is frozen after loading.
     */
    @Override public synchronized void register(ResourceLocation id, V value) {
        if (values.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        values.put(id, value);
        ids.put(value, id);
    }

    @Override public void register(String id, V value) { register(new ResourceLocation(id), value); }
    @Override public boolean containsKey(ResourceLocation id) { return values.containsKey(id); }
    @Override public boolean containsValue(V value) { return ids.containsKey(value); }
    @Override public boolean isEmpty() { return values.isEmpty(); }
    /**
     * An unknown id gives null in this stub, unlike Forge, which gives the registry's default
     * value when it has one, such as air for items.
     */
    @Override public V getValue(ResourceLocation id) { return values.get(id); }
    @Override public ResourceLocation getKey(V value) { return ids.get(value); }
    @Override public Set<ResourceLocation> getKeys() { return new LinkedHashSet<>(values.keySet()); }
    @Override public Collection<V> getValues() { return values.values(); }
    @Override public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> entries = new LinkedHashSet<>();
        values.forEach((id, v) -> entries.add(Map.entry(ResourceKey.m_135785_(key, id), v)));
        return entries;
    }
    @Override public Iterator<V> iterator() { return values.values().iterator(); }

    @Override public V m_7745_(ResourceLocation id) { return getValue(id); }
    @Override public ResourceLocation m_7981_(V value) { return getKey(value); }
    @Override public boolean m_7804_(ResourceLocation id) { return containsKey(id); }
    @Override public Set<ResourceLocation> m_6566_() { return getKeys(); }
}
