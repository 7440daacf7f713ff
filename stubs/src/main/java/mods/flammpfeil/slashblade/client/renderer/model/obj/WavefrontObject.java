// Stand-in for the blade mod's OBJ model: its groups of faces (vertices, normals, texture
// coordinates), read from OBJ text.
package mods.flammpfeil.slashblade.client.renderer.model.obj;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class WavefrontObject {
    public final ArrayList<GroupObject> groupObjects = new ArrayList<>();
    private final String name;

    public WavefrontObject(String name, InputStream in) {
        this(name, read(in));
    }

    private static String read(InputStream in) {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private WavefrontObject(String name, String text) {
        this.name = name;
        List<Vertex> vertices = new ArrayList<>();
        List<Vertex> normals = new ArrayList<>();
        List<TextureCoordinate> uvs = new ArrayList<>();
        GroupObject current = null;
        for (String raw : text.split("\\R")) {
            String[] parts = raw.strip().split("\\s+");
            switch (parts[0]) {
                case "v" -> vertices.add(new Vertex(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])));
                case "vn" -> normals.add(new Vertex(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])));
                case "vt" -> uvs.add(new TextureCoordinate(Float.parseFloat(parts[1]), parts.length > 2 ? Float.parseFloat(parts[2]) : 0F));
                case "g", "o" -> {
                    current = new GroupObject(parts.length > 1 ? parts[1] : "default");
                    groupObjects.add(current);
                }
                case "f" -> {
                    if (current == null) {
                        current = new GroupObject("default");
                        groupObjects.add(current);
                    }
                    current.faces.add(face(parts, vertices, normals, uvs));
                }
                default -> { }
            }
        }
    }

    private static Face face(String[] parts, List<Vertex> vertices, List<Vertex> normals, List<TextureCoordinate> uvs) {
        int n = parts.length - 1;
        Face face = new Face();
        face.vertices = new Vertex[n];
        TextureCoordinate[] faceUvs = new TextureCoordinate[n];
        Vertex[] faceNormals = new Vertex[n];
        boolean hasUv = true, hasNormal = true;
        for (int i = 0; i < n; i++) {
            String[] index = parts[i + 1].split("/");
            face.vertices[i] = vertices.get(Integer.parseInt(index[0]) - 1);
            if (index.length > 1 && !index[1].isEmpty()) faceUvs[i] = uvs.get(Integer.parseInt(index[1]) - 1); else hasUv = false;
            if (index.length > 2 && !index[2].isEmpty()) faceNormals[i] = normals.get(Integer.parseInt(index[2]) - 1); else hasNormal = false;
        }
        face.textureCoordinates = hasUv ? faceUvs : null;
        face.vertexNormals = hasNormal ? faceNormals : null;
        if (n >= 3) {
            Vertex a = face.vertices[0], b = face.vertices[1], c = face.vertices[2];
            float ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z, vx = c.x - a.x, vy = c.y - a.y, vz = c.z - a.z;
            float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
            float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            face.faceNormal = length == 0 ? new Vertex(0, 1, 0) : new Vertex(nx / length, ny / length, nz / length);
        }
        return face;
    }

    public String name() { return name; }

    /** tessellateOnly: the named groups' faces (the pose is not applied here). */
    public void tessellateOnly(VertexConsumer consumer, com.mojang.blaze3d.vertex.PoseStack pose, int light, int color,
                               String... groups) {
        for (String group : groups) tessellatePart(consumer, group, light, color);
    }

    /** Emits the group's faces as triangles; the number of vertices given. */
    public int tessellatePart(VertexConsumer consumer, String group, int light, int color) {
        int count = 0;
        float r = (color >> 16 & 255) / 255F, g = (color >> 8 & 255) / 255F, b = (color & 255) / 255F, a = (color >>> 24) / 255F;
        for (GroupObject object : groupObjects) {
            if (!object.name.equals(group)) continue;
            for (Face face : object.faces) {
                for (int i = 1; i + 1 < face.vertices.length; i++) {
                    for (int corner : new int[]{0, i, i + 1}) {
                        Vertex v = face.vertices[corner];
                        TextureCoordinate uv = face.textureCoordinates == null ? new TextureCoordinate(0, 0) : face.textureCoordinates[corner];
                        Vertex normal = face.faceNormal == null ? new Vertex(0, 1, 0) : face.faceNormal;
                        consumer.m_5954_(v.x, v.y, v.z, r, g, b, a, uv.u, uv.v, 0, light, normal.x, normal.y, normal.z);
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
