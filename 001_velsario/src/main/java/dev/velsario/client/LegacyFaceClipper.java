package dev.velsario.client;

import java.util.ArrayList;
import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;

/** Clips faces to the slab where a coordinate of each vertex lies between two bounds. */
final class LegacyFaceClipper {
    /** The coordinate a slab is measured along, e.g. a vertex's x. */
    interface Coordinate {
        float of(Vertex vertex);
    }

    private LegacyFaceClipper() {
    }

    /**
     * Faces wholly inside are kept as they are; faces across a bound are cut there, with the new
     * corners' positions, UVs and normals interpolated; faces wholly outside are dropped.
     */
    static List<Face> clip(List<Face> faces, Coordinate coordinate, float min, float max) {
        List<Face> out = new ArrayList<>();
        for (Face face : faces) {
            List<Corner> polygon = new ArrayList<>();
            boolean inside = true;
            for (int i = 0; i < face.vertices.length; i++) {
                Corner corner = new Corner(face.vertices[i],
                        face.textureCoordinates == null ? null : face.textureCoordinates[i],
                        face.vertexNormals == null ? null : face.vertexNormals[i], coordinate.of(face.vertices[i]));
                inside &= corner.t >= min && corner.t <= max;
                polygon.add(corner);
            }
            if (inside) { out.add(face); continue; }
            polygon = cut(cut(polygon, min, true, coordinate), max, false, coordinate);
            if (polygon.size() >= 3) out.add(face(face, polygon));
        }
        return out;
    }

    private record Corner(Vertex v, TextureCoordinate uv, Vertex n, float t) {
    }

    /** One Sutherland-Hodgman pass: keeps the side of the bound that lower says. */
    private static List<Corner> cut(List<Corner> polygon, float bound, boolean lower, Coordinate coordinate) {
        if (Float.isInfinite(bound)) return polygon;
        List<Corner> out = new ArrayList<>();
        for (int i = 0; i < polygon.size(); i++) {
            Corner a = polygon.get(i), b = polygon.get((i + 1) % polygon.size());
            boolean inA = lower ? a.t >= bound : a.t <= bound, inB = lower ? b.t >= bound : b.t <= bound;
            if (inA) out.add(a);
            if (inA != inB) {
                float f = (bound - a.t) / (b.t - a.t);
                Vertex v = lerp(a.v, b.v, f);
                out.add(new Corner(v, a.uv == null ? null : new TextureCoordinate(a.uv.u + (b.uv.u - a.uv.u) * f,
                        a.uv.v + (b.uv.v - a.uv.v) * f), a.n == null ? null : lerp(a.n, b.n, f), bound));
            }
        }
        return out;
    }

    private static Vertex lerp(Vertex a, Vertex b, float f) {
        return new Vertex(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f, a.z + (b.z - a.z) * f);
    }

    private static Face face(Face source, List<Corner> polygon) {
        Face face = new Face();
        face.faceNormal = source.faceNormal;
        face.vertices = polygon.stream().map(Corner::v).toArray(Vertex[]::new);
        if (source.textureCoordinates != null)
            face.textureCoordinates = polygon.stream().map(Corner::uv).toArray(TextureCoordinate[]::new);
        if (source.vertexNormals != null) face.vertexNormals = polygon.stream().map(Corner::n).toArray(Vertex[]::new);
        return face;
    }
}
