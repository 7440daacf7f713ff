// Stand-in for the modular-tool mod's DataStore: the loaded data of one kind, by id.
package se.mickelus.tetra.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class DataStore<V> {
    private final String directory;
    private final Map<ResourceLocation, V> data = new LinkedHashMap<>();

    public DataStore(String directory) { this.directory = directory; }

    /** The folder under {@code data/<namespace>/} the entries are read from. */
    public String getDirectory() { return directory; }

    /** Every entry, by id (read only; it follows later changes). */
    public Map<ResourceLocation, V> getData() { return Collections.unmodifiableMap(data); }

    /** The entry of the id, or null. */
    public V getData(ResourceLocation id) { return data.get(id); }

    public void put(ResourceLocation id, V value) { data.put(id, value); }

    public V remove(ResourceLocation id) { return data.remove(id); }

    /** Replaces every entry. */
    public void replace(Map<ResourceLocation, ? extends V> values) {
        data.clear();
        data.putAll(values);
    }

    public void clear() { data.clear(); }
}
