/*
 * Turns face lists back into OBJ text and parses that text with WavefrontObject. serialize writes
 * the whole text, using index to number each point, UV and normal the first time it is met.
 * complete decides per face whether its UVs or normals are written. validFace is a separate check
 * that callers can apply to faces before handing them over.
 */
package dev.velsario.client;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

/**
 * Makes models at run time out of faces: as OBJ text, or as a model of one group read back from
 * that text, which is the only way the blade renderer builds a model.
 */
final class RuntimeWavefrontViewFactory {
    /** A model holding the faces as the one group named; bad faces surface as a RuntimeException. */
    static WavefrontObject create(String group, List<Face> faces) {
        // The single group name appears both in the "g" line and, prefixed, as the model's name.
        String text = serialize(Map.of(group, faces));
        return new WavefrontObject("blade_tetra:runtime/" + group, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * OBJ text with one "g" block per entry, in the map's order. Points, UVs and normals shared by
     * faces are written once. A face whose UVs or normals are missing or incomplete is written
     * without them.
     */
    static String serialize(Map<String, List<Face>> groups) {
        StringBuilder head = new StringBuilder(), body = new StringBuilder();
        // Sharing is by object identity, not by value. Two distinct Vertex objects at the same
        // position are written as two lines. Each kind keeps its own count, so "v", "vt" and "vn"
        // each number from 1.
        Map<Object, Integer> points = new IdentityHashMap<>(), uvs = new IdentityHashMap<>(), normals = new IdentityHashMap<>();
        for (Map.Entry<String, List<Face>> group : groups.entrySet()) {
            body.append("g ").append(group.getKey()).append('\n');
            for (Face face : group.getValue()) {
                boolean textured = complete(face.textureCoordinates, face.vertices.length);
                boolean shaded = complete(face.vertexNormals, face.vertices.length);
                body.append('f');
                for (int i = 0; i < face.vertices.length; i++) {
                    body.append(' ').append(index(points, face.vertices[i], "v", head));
                    // This produces "v/vt/vn", "v/vt", "v//vn" or a bare "v". For example, with
                    // normals only, point 3 and normal 5 give "3//5".
                    if (textured || shaded) body.append('/');
                    if (textured) body.append(index(uvs, face.textureCoordinates[i], "vt", head));
                    if (shaded) body.append('/').append(index(normals, face.vertexNormals[i], "vn", head));
                }
                body.append('\n');
            }
        }
        // All definitions are written before any face, so every index a face uses is already
        // defined when a reader reaches it.
        return head.append(body).toString();
    }

    /** At least a triangle, every point finite, and UVs or normals, when given, one per point. */
    static boolean validFace(Face face) {
        // A null face, a null point or a non-finite coordinate rejects the face outright.
        if (face == null || face.vertices == null || face.vertices.length < 3) return false;
        for (Vertex v : face.vertices) {
            if (v == null || !Float.isFinite(v.x) || !Float.isFinite(v.y) || !Float.isFinite(v.z)) return false;
        }
        return (face.textureCoordinates == null || face.textureCoordinates.length == face.vertices.length)
                && (face.vertexNormals == null || face.vertexNormals.length == face.vertices.length);
    }

    private static boolean complete(Object[] values, int length) {
        // A null entry makes the whole array count as absent. The face is then written without
        // that attribute instead of failing on it.
        if (values == null || values.length != length) return false;
        for (Object value : values) if (value == null) return false;
        return true;
    }

    private static int index(Map<Object, Integer> known, Object value, String kind, StringBuilder head) {
        Integer at = known.get(value);
        if (at != null) return at;
        // UVs are written with two values. Points and normals are both read as Vertex and written
        // with three, under the kind given.
        if (value instanceof TextureCoordinate uv) head.append("vt ").append(uv.u).append(' ').append(uv.v).append('\n');
        else {
            Vertex v = (Vertex) value;
            head.append(kind).append(' ').append(v.x).append(' ').append(v.y).append(' ').append(v.z).append('\n');
        }
        // OBJ indices are 1-based, so the first value of a kind gets 1 and later ones follow in
        // first-use order.
        known.put(value, known.size() + 1);
        return known.size();
    }

    private RuntimeWavefrontViewFactory() {
    }
}
