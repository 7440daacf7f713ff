/*
 * Keeps baked blade textures in one access-ordered map, keyed by a kind prefix plus the manager's
 * key, so every lookup counts as a use and iteration runs from least to most recently used. The
 * manager first asks durability() or material(). On a miss it bakes the texture, registers it
 * under a location built with revision(), and hands it to putDurability() or putMaterial(). Every
 * entry point is synchronized because even a plain get reorders the map.
 */
package dev.velsario.client;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * The dynamic textures baked for blades and registered with the client's texture manager: the
 * world and icon textures of each material look, and the durability-pass portraits (material and
 * named backplates). The least recently used beyond LIMIT, and all of them on clear(), are
 * released from the texture manager.
 */
final class MaterialTextureCache {
    private record Entry(ResourceLocation location, DynamicTexture texture) {}

    private static final int LIMIT = 96;
    /**
     * The true argument makes iteration follow access order rather than insertion order; 32 and
     * .75 are only the initial capacity and load factor.
     */
    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>(32, .75F, true);
    /** Raised by every clear(), so textures baked afterwards get locations of their own. */
    private static long revision;

    static synchronized ResourceLocation durability(String key) {
        return location("durability|" + key);
    }

    static synchronized void putDurability(String key, ResourceLocation location, DynamicTexture texture, Minecraft minecraft) {
        put("durability|" + key, new Entry(location, texture), minecraft);
    }

    static synchronized ResourceLocation material(String key) {
        return location("material|" + key);
    }

    static synchronized void putMaterial(String key, ResourceLocation location, DynamicTexture texture, Minecraft minecraft) {
        put("material|" + key, new Entry(location, texture), minecraft);
    }

    static synchronized long revision() {
        return revision;
    }

    private static ResourceLocation location(String key) {
        Entry entry = ENTRIES.get(key);
        return entry == null ? null : entry.location;
    }

    private static void put(String key, Entry entry, Minecraft minecraft) {
        Entry old = ENTRIES.put(key, entry);
        // Replacing a key with a new location releases the old texture; when the location is
        // unchanged it stays registered, since the new entry still points at it.
        if (old != null && !old.location.equals(entry.location)) minecraft.m_91097_().m_118513_(old.location);
        // The iterator starts at the least recently used entry, so the 97th distinct key evicts
        // exactly one older entry; the entry just put is last in order and is kept.
        for (Iterator<Entry> oldest = ENTRIES.values().iterator(); ENTRIES.size() > LIMIT; ) {
            minecraft.m_91097_().m_118513_(oldest.next().location);
            oldest.remove();
        }
    }

    static synchronized void clear(Minecraft minecraft) {
        ENTRIES.values().forEach(entry -> minecraft.m_91097_().m_118513_(entry.location));
        ENTRIES.clear();
        revision++;
    }

    private MaterialTextureCache() {
    }
}
