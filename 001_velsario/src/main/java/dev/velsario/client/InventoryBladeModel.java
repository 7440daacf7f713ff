/*
 * Builds inventory-icon models. forTarget returns the model unchanged for world targets and, for
 * item_ targets, a cached copy with icon groups derived from its world groups. icons merges the
 * groups by name, posed moves each derived group through the matrix that frame builds for it, and
 * the result is written out as Wavefront text and parsed back. The cache is shared, so its methods
 * are synchronized, and clear empties it.
 */
package dev.velsario.client;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The inventory icon of a modular blade. Its models hold only the world groups, laid along -X from
 * the tip to the pommel near x = 42; the icon groups are those groups turned 135 degrees and
 * fitted into 142 units, the same frame the salty-fish icons use.
 */
final class InventoryBladeModel {
    /**
     * Access-ordered LRU cache keyed by the source model, holding at most 64 models.
     */
    private static final Map<WavefrontObject, WavefrontObject> ICONS = new LinkedHashMap<>(16, .75F, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<WavefrontObject, WavefrontObject> eldest) { return size() > 64; }
    };

    static boolean isIcon(String group) {
        return group.startsWith("item_");
    }

    /**
     * The model to draw for a render target: the model itself for world targets, and for icon
     * targets the model with its missing icon groups (item_blade from blade and sheath,
     * item_bladens from blade, item_damaged from blade_damaged) added.
     */
    static synchronized WavefrontObject forTarget(WavefrontObject model, String target) {
        if (!isIcon(target)) return model;
        return ICONS.computeIfAbsent(model, InventoryBladeModel::icons);
    }

    private static WavefrontObject icons(WavefrontObject model) {
        Map<String, List<Face>> groups = new LinkedHashMap<>();
        for (GroupObject group : model.groupObjects) groups.computeIfAbsent(group.name, k -> new ArrayList<>()).addAll(group.faces);
        List<Face> blade = groups.getOrDefault("blade", List.of()), sheath = groups.getOrDefault("sheath", List.of());
        // Without blade_damaged, the damaged icon falls back to the intact blade.
        List<Face> damaged = groups.getOrDefault("blade_damaged", blade);
        List<Face> both = new ArrayList<>(blade);
        both.addAll(sheath);
        Map<String, List<Face>> derived = new LinkedHashMap<>();
        derived.put("item_blade", both);
        derived.put("item_bladens", blade);
        derived.put("item_damaged", damaged);
        derived.forEach((name, faces) -> {
            // Groups the model already has are kept, and empty ones are not added. Each derived
            // group is framed by its own faces, so item_blade can end up at a different scale from
            // item_bladens when the sheath reaches further along -X.
            if (!groups.containsKey(name) && !faces.isEmpty()) groups.put(name, posed(faces, frame(faces)));
        });
        String text = RuntimeWavefrontViewFactory.serialize(groups);
        return new WavefrontObject(model.name() + "#icon", new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Fits the span from the furthest tip to x = 42 into 142 units, centred, then turns it 135 degrees. */
    private static Matrix4f frame(List<Face> faces) {
        float tip = 42F;
        for (Face face : faces) for (Vertex v : face.vertices) tip = Math.min(tip, v.x);
        // When no point lies beyond x = 42, the span defaults to -282..42.
        if (tip >= 42F) tip = -282F;
        // For example, a tip at -100 gives a scale of 142 / 142 = 1 and a shift of 29, which moves
        // the span's middle, -29, to 0.
        float scale = 142F / (42F - tip);
        // JOML applies these to each point from right to left: the shift to centre the span and -4
        // in y, then the scale, the 135-degree turn round Z, and finally a move of 16 along Z.
        return new Matrix4f().translate(0F, 0F, 16F).rotateZ((float) Math.toRadians(135.0)).scale(scale)
                .translate(-(42F + tip) * .5F, -4F, 0F);
    }

    private static List<Face> posed(List<Face> faces, Matrix4f pose) {
        List<Face> out = new ArrayList<>(faces.size());
        // Keyed by identity, so a shared point is transformed once and the copies share the
        // result.
        Map<Vertex, Vertex> moved = new IdentityHashMap<>();
        // One scratch vector serves every transform; each result is copied into a new Vertex
        // before the vector is used again.
        Vector3f point = new Vector3f();
        for (Face source : faces) {
            Face face = new Face();
            // The UV array is shared with the source face, not copied.
            face.textureCoordinates = source.textureCoordinates;
            face.vertices = new Vertex[source.vertices.length];
            for (int i = 0; i < face.vertices.length; i++) {
                face.vertices[i] = moved.computeIfAbsent(source.vertices[i], v -> {
                    pose.transformPosition(point.set(v.x, v.y, v.z));
                    return new Vertex(point.x, point.y, point.z);
                });
            }
            if (source.vertexNormals != null) {
                face.vertexNormals = new Vertex[source.vertexNormals.length];
                for (int i = 0; i < face.vertexNormals.length; i++) {
                    Vertex n = source.vertexNormals[i];
                    if (n == null) continue;
                    // Normals get only the rotation and scale, with no translation, and are
                    // normalised again because the scale changes their length; null normals stay
                    // null.
                    pose.transformDirection(point.set(n.x, n.y, n.z)).normalize();
                    face.vertexNormals[i] = new Vertex(point.x, point.y, point.z);
                }
            }
            out.add(face);
        }
        return out;
    }

    /**
     * After clear, the next icon request rebuilds each model.
     */
    static synchronized void clear() {
        ICONS.clear();
    }

    private InventoryBladeModel() {
    }
}
