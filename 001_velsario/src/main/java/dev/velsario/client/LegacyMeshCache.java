/*
 * Caches resolver results in an access-ordered map and evicts least recently used entries until
 * both the entry count and the summed weight are within their limits.
 */
package dev.velsario.client;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

/** Access-ordered LRU cache bounded by entry count and total weight. */
final class LegacyMeshCache<K, V> {
    private final LinkedHashMap<K, Entry<V>> entries = new LinkedHashMap<>(16, 0.75f, true);
    private final int maxEntries;
    private final int maxWeight;
    private final ToIntFunction<V> weigh;
    private int weight;

    LegacyMeshCache(int maxEntries, int maxWeight, ToIntFunction<V> weigh) {
        this.maxEntries = maxEntries;
        this.maxWeight = maxWeight;
        this.weigh = weigh;
    }

    V get(K key, Function<K, V> resolve) {
        Entry<V> entry = entries.get(key);
        // A cached null also hits here, because its Entry wrapper is present.
        if (entry != null) return entry.value();
        V value = resolve.apply(key);
        int cost = value == null ? 0 : weigh.applyAsInt(value);
        // A value heavier than the whole budget is returned uncached rather than evicting
        // everything else.
        if (cost > maxWeight) return value;
        entries.put(key, new Entry<>(value, cost));
        weight += cost;
        // The new entry is the most recent, so it is evicted last.
        while (weight > maxWeight || entries.size() > maxEntries) {
            Iterator<Map.Entry<K, Entry<V>>> oldest = entries.entrySet().iterator();
            weight -= oldest.next().getValue().weight();
            oldest.remove();
        }
        return value;
    }

    void clear() {
        entries.clear();
        weight = 0;
    }

    private record Entry<V>(V value, int weight) {}
}
