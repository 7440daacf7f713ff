/*
 * Clips polygons to a slab along any axis. clip tests each face against the slab, then passes its
 * Corner list through cut once for each finite bound and rebuilds the faces with face. Corner
 * carries a point with its optional UV and normal, and toward makes the new corners where an edge
 * crosses a bound. The coordinate function chooses the axis, so one clipper serves any direction.
 */
package dev.velsario.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;

/**
 * Clips polygons to the slab min &lt;= coordinate &lt;= max. Faces wholly inside are kept as they
 * are, faces wholly outside are dropped, and cut faces get new vertices with interpolated UVs and
 * normals; a cut that leaves more than four corners is split into a fan of triangles.
 */
final class LegacyFaceClipper {
    static List<Face> clip(List<Face> faces, ToDoubleFunction<Vertex> coordinate, float min, float max) {
        List<Face> out = new ArrayList<>();
        for (Face face : faces) {
            int n = face.vertices.length;
            boolean all = true;
            for (Vertex v : face.vertices) {
                double c = coordinate.applyAsDouble(v);
                // Points lying exactly on a bound count as inside.
                all &= c >= min && c <= max;
            }
            if (all) {
                out.add(face);
                continue;
            }
            List<Corner> polygon = new ArrayList<>(n);
            for (int i = 0; i < n; i++) polygon.add(new Corner(face, i));
            // An infinite bound is skipped, so callers can clip on one side only.
            if (min != Float.NEGATIVE_INFINITY) polygon = cut(polygon, coordinate, min, true);
            if (max != Float.POSITIVE_INFINITY) polygon = cut(polygon, coordinate, max, false);
            // A face wholly outside, or one cut down to a line, is dropped.
            if (polygon.size() < 3) continue;
            // For example, five corners give the triangles 0-1-2, 0-2-3 and 0-3-4.
            if (polygon.size() <= 4) out.add(face(polygon, face));
            else for (int i = 1; i + 1 < polygon.size(); i++)
                out.add(face(List.of(polygon.get(0), polygon.get(i), polygon.get(i + 1)), face));
        }
        return out;
    }

    /** One corner of a polygon being cut: its point, UV and normal (either may be null). */
    private record Corner(Vertex point, TextureCoordinate uv, Vertex normal) {
        Corner(Face face, int i) {
            this(face.vertices[i], face.textureCoordinates == null ? null : face.textureCoordinates[i],
                    face.vertexNormals == null ? null : face.vertexNormals[i]);
        }

        Corner toward(Corner other, float t) {
            Vertex p = new Vertex(lerp(point.x, other.point.x, t), lerp(point.y, other.point.y, t), lerp(point.z, other.point.z, t));
            // A UV or normal is made only when both ends have one; otherwise the new corner holds
            // null there.
            TextureCoordinate st = uv == null || other.uv == null ? null
                    : new TextureCoordinate(lerp(uv.u, other.uv.u, t), lerp(uv.v, other.uv.v, t));
            Vertex n = normal == null || other.normal == null ? null
                    : new Vertex(lerp(normal.x, other.normal.x, t), lerp(normal.y, other.normal.y, t), lerp(normal.z, other.normal.z, t));
            return new Corner(p, st, n);
        }

        private static float lerp(float a, float b, float t) {
            return a + (b - a) * t;
        }
    }

    /** One Sutherland-Hodgman pass against the plane coordinate = limit, keeping the side above (or below). */
    private static List<Corner> cut(List<Corner> polygon, ToDoubleFunction<Vertex> coordinate, float limit, boolean above) {
        List<Corner> out = new ArrayList<>();
        for (int i = 0; i < polygon.size(); i++) {
            Corner a = polygon.get(i), b = polygon.get((i + 1) % polygon.size());
            // Signed distances from the bound; their signs tell which side each end is on.
            double ca = coordinate.applyAsDouble(a.point) - limit, cb = coordinate.applyAsDouble(b.point) - limit;
            boolean inA = above ? ca >= 0 : ca <= 0, inB = above ? cb >= 0 : cb <= 0;
            // Each inside corner is kept in order, followed by a crossing point whenever the edge
            // to the next corner leaves or enters the kept side.
            if (inA) out.add(a);
            // With ca 2 and cb -2, t is .5, the midpoint. ca - cb is never zero here, because the
            // two ends lie on different sides of the bound.
            if (inA != inB) out.add(a.toward(b, (float) (ca / (ca - cb))));
        }
        return out;
    }

    private static Face face(List<Corner> corners, Face source) {
        Face face = new Face();
        int n = corners.size();
        face.vertices = new Vertex[n];
        // Arrays are made only where the source face had them, so a face without UVs stays without
        // them.
        face.textureCoordinates = source.textureCoordinates == null ? null : new TextureCoordinate[n];
        face.vertexNormals = source.vertexNormals == null ? null : new Vertex[n];
        // The face normal is copied from the source unchanged, since clipping keeps the polygon in
        // the same plane.
        face.faceNormal = source.faceNormal;
        for (int i = 0; i < n; i++) {
            face.vertices[i] = corners.get(i).point;
            if (face.textureCoordinates != null) face.textureCoordinates[i] = corners.get(i).uv;
            if (face.vertexNormals != null) face.vertexNormals[i] = corners.get(i).normal;
        }
        return face;
    }

    private LegacyFaceClipper() {
    }
}
