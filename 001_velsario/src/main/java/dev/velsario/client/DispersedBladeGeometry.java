package dev.velsario.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

/** Builds views of a blade model's groups with the steel-textured faces removed, caching the results. */
public final class DispersedBladeGeometry {
    private record Key(WavefrontObject model, String group) {}
    /**
     * Access order plus eviction beyond 128 entries keeps the most recently used results.
     */
    private static final Map<Key, WavefrontObject> CACHE =
            new LinkedHashMap<>(32, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, WavefrontObject> eldest) {
            return size() > 128; // Bounded LRU cache.
        }
    };

    public static WavefrontObject hilt(WavefrontObject model, String group) {
        Key key = new Key(model, group);
        // Null results are cached for groups left with no faces, so presence is checked with
        // containsKey before get.
        if (CACHE.containsKey(key)) return CACHE.get(key);
        // Groups whose name contains "damaged" are judged against blade_damaged; all others are
        // judged against blade.
        String bladeGroup = group.contains("damaged") ? "blade_damaged" : "blade";
        List<Face> source = faces(model, bladeGroup);
        boolean known = source.stream().anyMatch(DispersedBladeGeometry::steel) &&
                source.stream().anyMatch(face -> !steel(face));
        if (!known) {
            // Only strip when the blade group has both steel and non-steel faces; otherwise keep the model as is.
            CACHE.put(key, model);
            return model;
        }
        // Faces are removed from the requested group, not from the blade group used for the check.
        List<Face> retained = faces(model, group).stream().filter(face -> !steel(face)).toList();
        WavefrontObject result = retained.isEmpty() ? null :
                RuntimeWavefrontViewFactory.create(group, retained);
        CACHE.put(key, result);
        return result;
    }

    private static List<Face> faces(WavefrontObject model, String group) {
        return model.groupObjects.stream().filter(candidate -> group.equals(candidate.name))
                .flatMap(candidate -> candidate.faces.stream()).toList();
    }

    static boolean steel(Face face) {
        // Faces without UVs, or with any null UV, never count as steel. The bounds are inclusive.
        if (face.textureCoordinates == null || face.textureCoordinates.length == 0) return false;
        for (TextureCoordinate uv : face.textureCoordinates)
            if (uv == null || uv.u < 0 || uv.u > .5F || uv.v < 0 || uv.v > .25F) return false;
        return true; // Every UV lies in the steel region: u in [0, 0.5], v in [0, 0.25].
    }

    public static void clear() { CACHE.clear(); }
    private DispersedBladeGeometry() {}
}
