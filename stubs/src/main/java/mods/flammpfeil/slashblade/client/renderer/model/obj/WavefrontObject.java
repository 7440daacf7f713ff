// Stand-in for the blade mod's OBJ model: vertices, texture coordinates and triangles by group.
package mods.flammpfeil.slashblade.client.renderer.model.obj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class WavefrontObject {
    private final List<float[]> vertices = new ArrayList<>();
    private final List<float[]> uvs = new ArrayList<>();
    /** Each face is a list of {vertex, uv} index pairs. */
    private final Map<String, List<int[][]>> groups = new LinkedHashMap<>();

    public WavefrontObject(String text) {
        List<int[][]> current = groups.computeIfAbsent("default", k -> new ArrayList<>());
        for (String raw : text.split("\\R")) {
            String line = raw.strip();
            String[] parts = line.split("\\s+");
            switch (parts[0]) {
                case "v" -> vertices.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                case "vt" -> uvs.add(new float[]{Float.parseFloat(parts[1]), parts.length > 2 ? Float.parseFloat(parts[2]) : 0F});
                case "g", "o" -> current = groups.computeIfAbsent(parts.length > 1 ? parts[1] : "default", k -> new ArrayList<>());
                case "f" -> {
                    int[][] face = new int[parts.length - 1][];
                    for (int i = 1; i < parts.length; i++) {
                        String[] index = parts[i].split("/");
                        face[i - 1] = new int[]{Integer.parseInt(index[0]) - 1,
                                index.length > 1 && !index[1].isEmpty() ? Integer.parseInt(index[1]) - 1 : -1};
                    }
                    current.add(face);
                }
                default -> { }
            }
        }
        groups.values().removeIf(List::isEmpty);
    }

    public boolean hasGroup(String name) { return groups.containsKey(name); }
    public java.util.Set<String> groupNames() { return groups.keySet(); }

    /** Emits the group's faces as triangles; the number of vertices given. */
    public int tessellatePart(VertexConsumer consumer, String group, int light, int color) {
        int count = 0;
        float r = (color >> 16 & 255) / 255F, g = (color >> 8 & 255) / 255F, b = (color & 255) / 255F, a = (color >>> 24) / 255F;
        for (int[][] face : groups.getOrDefault(group, List.of())) {
            for (int i = 1; i + 1 < face.length; i++) {
                for (int[] corner : new int[][]{face[0], face[i], face[i + 1]}) {
                    float[] v = vertices.get(corner[0]);
                    float[] uv = corner[1] >= 0 ? uvs.get(corner[1]) : new float[2];
                    consumer.m_5954_(v[0], v[1], v[2], r, g, b, a, uv[0], uv[1], 0, light, 0, 1, 0);
                    count++;
                }
            }
        }
        return count;
    }
}
