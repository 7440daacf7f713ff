// Stand-in for the modular-tool mod's ItemEffect: a named item effect (bleeding, stun, ...), one instance per key.
package se.mickelus.tetra.effect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ItemEffect {
    private static final Map<String, ItemEffect> EFFECTS = new ConcurrentHashMap<>();

    public static final ItemEffect bleeding = get("bleeding");
    public static final ItemEffect stun = get("stun");

    private final String key;

    private ItemEffect(String key) { this.key = key; }

    /** The effect of this key; the same instance for the same key. */
    public static ItemEffect get(String key) { return EFFECTS.computeIfAbsent(key, ItemEffect::new); }

    public String getKey() { return key; }

    @Override public String toString() { return key; }
}
