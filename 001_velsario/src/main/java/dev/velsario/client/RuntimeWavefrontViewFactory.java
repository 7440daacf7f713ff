package dev.velsario.client;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;

/** Writes groups of faces back out as OBJ text. */
public final class RuntimeWavefrontViewFactory {
    /**
     * One "g" line per group, then each face's vertices, texture coordinates and normals, and its
     * "f" line. Indices count from 1 across the whole file; a face without UVs or normals leaves
     * that index out.
     */
    public static String serialize(Map<String, List<Face>> groups) {
        StringBuilder obj = new StringBuilder();
        int vertices = 0, uvs = 0, normals = 0;
        for (Map.Entry<String, List<Face>> group : groups.entrySet()) {
            obj.append("g ").append(group.getKey()).append('\n');
            for (Face face : group.getValue()) {
                StringBuilder line = new StringBuilder("f");
                for (int i = 0; i < face.vertices.length; i++) {
                    Vertex v = face.vertices[i];
                    obj.append(String.format(Locale.ROOT, "v %s %s %s%n", v.x, v.y, v.z));
                    line.append(' ').append(++vertices);
                    TextureCoordinate uv = face.textureCoordinates == null ? null : face.textureCoordinates[i];
                    Vertex n = face.vertexNormals == null ? null : face.vertexNormals[i];
                    if (uv != null) obj.append(String.format(Locale.ROOT, "vt %s %s%n", uv.u, uv.v));
                    if (n != null) obj.append(String.format(Locale.ROOT, "vn %s %s %s%n", n.x, n.y, n.z));
                    if (uv != null || n != null) line.append('/').append(uv == null ? "" : String.valueOf(++uvs));
                    if (n != null) line.append('/').append(++normals);
                }
                obj.append(line).append('\n');
            }
        }
        return obj.toString();
    }

    private RuntimeWavefrontViewFactory() {
    }
}
