/*
 * Builds partial copies of one mesh group for a progressive reveal and caches them. remaining
 * quantises the fraction into steps 0 to 16 and always keeps the group's non-steel faces. Steel
 * faces are kept only past an x cutoff that moves from max x toward min x as the step rises. A
 * face counts as steel when all its UVs lie in u 0 to 0.5 and v 0 to 0.25. Results, including
 * null, stay in the cache until evicted or cleared.
 */
package dev.velsario.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

/** Cached progressive reveal geometry: hidden quads are consumed, never moved. */
public final class AwakeningBladeGeometry {
    private record Key(WavefrontObject mesh, String group, int step) { }

    /**
     * Access order plus removeEldestEntry makes this an LRU capped at 128 entries. LinkedHashMap
     * is not synchronized.
     */
    private static final Map<Key, WavefrontObject> CACHE = new LinkedHashMap<>(32, 0.75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Key, WavefrontObject> eldest) { return size() > 128; }
    };

    public static WavefrontObject remaining(WavefrontObject mesh, String group, float fraction) {
        // Fractions of 0.999 and above return the mesh itself, uncached.
        if (fraction >= 0.999f) return mesh;
        // Fractions are rounded to sixteenths and negatives clamp to 0, so nearby fractions share
        // one cached mesh. For example, 0.4 gives 6.4, which rounds to step 6.
        Key key = new Key(mesh, group, Math.round(Math.max(0, fraction) * 16));
        // containsKey is checked rather than testing get for null, because a null result is cached
        // too.
        if (CACHE.containsKey(key)) return CACHE.get(key);
        List<Face> faces = mesh.groupObjects.stream().filter(g -> g.name.equals(group)).flatMap(g -> g.faces.stream()).toList();
        List<Face> blade = faces.stream().filter(AwakeningBladeGeometry::steel).toList();
        // A group with no steel faces returns the original mesh, uncached.
        if (blade.isEmpty()) return mesh;
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (Face f : blade) for (Vertex v : f.vertices) { min = Math.min(min, v.x); max = Math.max(max, v.x); }
        // Example: with min 0, max 10 and step 6, cutoff = 10 - 10 * 6 / 16 = 6.25.
        double cutoff = max - (max - min) * key.step / 16.0;
        List<Face> selected = new ArrayList<>(faces.stream().filter(face -> !steel(face)).toList());
        // Step 0 keeps no steel at all; otherwise retainFromX decides which steel faces pass the
        // cutoff.
        if (key.step > 0) selected.addAll(LegacyModelPartRenderer.retainFromX(blade, (float) cutoff));
        // An empty selection yields null, and that null is cached and returned.
        WavefrontObject result = selected.isEmpty() ? null : RuntimeWavefrontViewFactory.create(group, selected);
        CACHE.put(key, result);
        return result;
    }

    private static double center(Face face) {
        double x = 0;
        for (Vertex v : face.vertices) x += v.x;
        return x / face.vertices.length;
    }

    /** True only for faces whose UVs all lie in the steel region of the texture. */
    private static boolean steel(Face f) {
        // Faces without texture coordinates are never treated as steel.
        if (f.textureCoordinates == null || f.textureCoordinates.length == 0) return false;
        for (TextureCoordinate uv : f.textureCoordinates)
            if (uv.u < 0 || uv.u > 0.5f || uv.v < 0 || uv.v > 0.25f) return false;
        return true;
    }

    public static void clear() { CACHE.clear(); }
    private AwakeningBladeGeometry() { }
}
