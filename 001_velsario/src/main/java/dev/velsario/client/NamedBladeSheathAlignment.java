/*
 * Fits a sheath mesh to a blade mesh so the blade sits inside it. `profile` slices a transformed
 * mesh at 17 stations along X and records the Y/Z bounds at each, optionally keeping only the
 * longest connected piece first. `covers` and `fit` compare a blade profile with a sheath profile
 * and yield a `Fit`: one that leaves points alone, per-station stretch and shift values, or null
 * when the shapes are too far apart. `bake` then copies faces through a mount matrix and that
 * `Fit`, bending normals to match.
 */
package dev.velsario.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

final class NamedBladeSheathAlignment {

    /**
     * Above this face count `profile` gives up and returns null, since each station scans every
     * edge.
     */
    static final int MAX_FACES = 8192;

    private static final int SECTIONS = 17;

    /**
     * Fraction of the length trimmed from each end before placing stations, so slices avoid the
     * tip and mouth caps.
     */
    private static final float END_INSET = 0.035f;

    private record Ring(float lowY, float highY, float lowZ, float highZ) {
        float y() {
            return (lowY + highY) * 0.5f;
        }

        float z() {
            return (lowZ + highZ) * 0.5f;
        }

        float width() {
            return highY - lowY;
        }

        float depth() {
            return highZ - lowZ;
        }

        /**
         * True when this box contains the other box on both axes, letting the other stick out by
         * up to the tolerance on each side.
         */
        boolean covers(Ring other, float tolerance) {
            return lowY <= other.lowY + tolerance && highY >= other.highY - tolerance && lowZ <= other.lowZ + tolerance
                    && highZ >= other.highZ - tolerance;
        }
    }

    /**
     * Y/Z bounds of a mesh at 17 evenly spaced X stations between its smallest (tip) and largest
     * (mouth) X.
     */
    static final class Profile {
        private final float tip;
        private final float mouth;
        private final Ring[] rings;

        private Profile(float tip, float mouth, Ring[] rings) {
            this.tip = tip;
            this.mouth = mouth;
            this.rings = rings;
        }

        float length() {
            return mouth - tip;
        }

        /**
         * Blends the two nearest rings; X values past the outer stations clamp to the end rings,
         * so the shape is extended flat beyond them.
         */
        private Ring at(float x) {
            float sample = sample((x - tip) / length());
            int left = (int) sample;
            Ring a = rings[left];
            Ring b = rings[Math.min(left + 1, SECTIONS - 1)];
            float t = sample - left;
            return new Ring(lerp(a.lowY, b.lowY, t), lerp(a.highY, b.highY, t), lerp(a.lowZ, b.lowZ, t),
                    lerp(a.highZ, b.highZ, t));
        }
    }

    /**
     * Warp that maps the sheath's X range onto [tip, mouth] and scales and shifts Y/Z per station;
     * null sections mean the sheath already fits.
     */
    static final class Fit {
        private final Profile sheath;
        private final float tip;
        private final float mouth;
        private final Section[] sections;

        private Fit(Profile sheath, float tip, float mouth, Section[] sections) {
            this.sheath = sheath;
            this.tip = tip;
            this.mouth = mouth;
            this.sections = sections;
        }

        boolean unchanged() {
            return sections == null;
        }

        /**
         * Changes the given vector in place and returns it. Example: sheath X 0..10, fit -1..11,
         * point x=5 gives fraction 0.5, so x stays 5 and sample is 8, the middle section.
         */
        Vector3f transform(Vector3f point) {
            if (unchanged()) {
                return point;
            }
            float fraction = (point.x - sheath.tip) / sheath.length();
            float sample = sample(fraction);
            int left = (int) sample;
            int right = Math.min(left + 1, SECTIONS - 1);
            Section a = sections[left];
            Section b = sections[right];
            float t = sample - left;
            float y = lerp(a.centerY, b.centerY, t);
            float z = lerp(a.centerZ, b.centerZ, t);
            // X is mapped with the unclamped fraction, so points outside the sheath's range are
            // still stretched linearly, while Y/Z use clamped end sections.
            point.x = lerp(tip, mouth, fraction);
            point.y = (point.y - y) * lerp(a.width, b.width, t) + y + lerp(a.shiftY, b.shiftY, t);
            point.z = (point.z - z) * lerp(a.depth, b.depth, t) + z + lerp(a.shiftZ, b.shiftZ, t);
            return point;
        }

        /**
         * Needs the point before `transform` moves it, because the section and the finite
         * differences are read at the original X; `bake` calls it first.
         */
        void transformNormal(Vector3f point, Vector3f normal) {
            if (unchanged()) {
                return;
            }
            float section = sample((point.x - sheath.tip) / sheath.length());
            int left = (int) section;
            Section a = sections[left];
            Section b = sections[Math.min(left + 1, SECTIONS - 1)];
            float t = section - left;
            // Stretch along X; dividing Y/Z by their scales and X by this gives the
            // inverse-transpose for pure scaling.
            float nx = (mouth - tip) / sheath.length();
            float ny = normal.y / lerp(a.width, b.width, t);
            float nz = normal.z / lerp(a.depth, b.depth, t);
            // Points 0.02 apart along X; multiplying their Y/Z difference by 50 gives the slope of
            // the warp, which corrects the X component for the shear that shifts between stations
            // add.
            Vector3f first = transform(new Vector3f(point).add(-0.01f, 0, 0));
            Vector3f last = transform(new Vector3f(point).add(0.01f, 0, 0));
            normal.set((normal.x - (last.y - first.y) * 50f * ny - (last.z - first.z) * 50f * nz) / nx, ny, nz)
                    .normalize();
        }
    }

    private record Section(float centerY, float centerZ, float shiftY, float shiftZ, float width, float depth) {
    }

    private record Edge(Vector3f a, Vector3f b) {
    }

    /**
     * Returns null on an empty or oversized mesh, non-finite vertices, a length of 1e-3 or less,
     * or a station that no edge crosses.
     */
    static Profile profile(List<Face> faces, Matrix4f transform, boolean shell) {
        if (faces.isEmpty() || faces.size() > MAX_FACES) {
            return null;
        }
        List<Face> body = shell ? shell(faces, transform) : faces;
        List<Edge> edges = new ArrayList<>(body.size() * 3);
        float tip = Float.POSITIVE_INFINITY;
        float mouth = Float.NEGATIVE_INFINITY;
        for (Face face : body) {
            // Starting from the last vertex closes each polygon, so the edge back to the first
            // vertex is sliced as well.
            Vector3f last = position(face.vertices[face.vertices.length - 1], transform);
            for (Vertex vertex : face.vertices) {
                Vector3f p = position(vertex, transform);
                if (!p.isFinite()) {
                    return null;
                }
                tip = Math.min(tip, p.x);
                mouth = Math.max(mouth, p.x);
                edges.add(new Edge(last, p));
                last = p;
            }
        }
        // Written negated so that a NaN length is also rejected.
        if (!(mouth - tip > 1e-3f)) {
            return null;
        }
        Ring[] rings = new Ring[SECTIONS];
        for (int i = 0; i < rings.length; i++) {
            float x = lerp(tip, mouth, station(i));
            float lowY = Float.POSITIVE_INFINITY;
            float lowZ = Float.POSITIVE_INFINITY;
            float highY = Float.NEGATIVE_INFINITY;
            float highZ = Float.NEGATIVE_INFINITY;
            for (Edge edge : edges) {
                Vector3f a = edge.a;
                Vector3f b = edge.b;
                // Edges parallel to the slice plane are skipped, which also avoids dividing by
                // zero below.
                if (a.x == b.x || x < Math.min(a.x, b.x) || x > Math.max(a.x, b.x)) {
                    continue;
                }
                float t = (x - a.x) / (b.x - a.x);
                float y = lerp(a.y, b.y, t);
                float z = lerp(a.z, b.z, t);
                lowY = Math.min(lowY, y);
                highY = Math.max(highY, y);
                lowZ = Math.min(lowZ, z);
                highZ = Math.max(highZ, z);
            }
            if (!Float.isFinite(lowY)) {
                return null;
            }
            rings[i] = new Ring(lowY, highY, lowZ, highZ);
        }
        return new Profile(tip, mouth, rings);
    }

    /**
     * Groups faces by shared vertex positions and keeps only the group with the largest X extent,
     * unless that group spans less than 80% of the whole model.
     */
    private static List<Face> shell(List<Face> faces, Matrix4f transform) {
        int[] roots = new int[faces.size()];
        record Point(float x, float y, float z) {
        }
        HashMap<Point, Integer> owners = new HashMap<>();
        for (int faceIndex = 0; faceIndex < faces.size(); faceIndex++) {
            roots[faceIndex] = faceIndex;
            for (Vertex v : faces.get(faceIndex).vertices) {
                // Matches use the raw untransformed coordinates; adding 0f turns -0.0 into 0.0 so
                // the record keys compare equal.
                Integer other = owners.putIfAbsent(new Point(v.x + 0f, v.y + 0f, v.z + 0f), faceIndex);
                if (other != null) {
                    // Union-find merge of this face's group with the group that first claimed the
                    // same position.
                    roots[root(roots, faceIndex)] = root(roots, other);
                }
            }
        }
        float[] min = new float[faces.size()];
        float[] max = new float[faces.size()];
        java.util.Arrays.fill(min, Float.POSITIVE_INFINITY);
        java.util.Arrays.fill(max, Float.NEGATIVE_INFINITY);
        float totalMin = Float.POSITIVE_INFINITY;
        float totalMax = Float.NEGATIVE_INFINITY;
        int longest = 0;
        for (int index = 0; index < faces.size(); index++) {
            int group = root(roots, index);
            for (Vertex v : faces.get(index).vertices) {
                float x = transform.m00() * v.x + transform.m10() * v.y + transform.m20() * v.z + transform.m30();
                min[group] = Math.min(min[group], x);
                max[group] = Math.max(max[group], x);
            }
            // Extents are stored at each group's root index; the longest one is rechecked after
            // each face as that group grows.
            if (max[group] - min[group] > max[longest] - min[longest]) {
                longest = group;
            }
            totalMin = Math.min(totalMin, min[group]);
            totalMax = Math.max(totalMax, max[group]);
        }
        // If no connected piece spans most of the model's length, keep every face.
        if (max[longest] - min[longest] < (totalMax - totalMin) * 0.80f) {
            return faces;
        }
        List<Face> body = new ArrayList<>();
        for (int index = 0; index < faces.size(); index++) {
            if (root(roots, index) == longest) {
                body.add(faces.get(index));
            }
        }
        return body;
    }

    /**
     * Finds the group root, halving the path on the way so later lookups are shorter.
     */
    private static int root(int[] roots, int index) {
        while (index != roots[index]) {
            roots[index] = roots[roots[index]];
            index = roots[index];
        }
        return index;
    }

    /**
     * Requires the sheath to reach both blade ends within the tolerance, then checks the sheath
     * ring at each blade station against the blade ring there.
     */
    static boolean covers(Profile blade, Profile sheath, float tolerance) {
        if (blade == null || sheath == null || sheath.tip > blade.tip + tolerance
                || sheath.mouth < blade.mouth - tolerance) {
            return false;
        }
        for (int i = 0; i < SECTIONS; i++) {
            float x = lerp(blade.tip, blade.mouth, station(i));
            if (!sheath.at(x).covers(blade.rings[i], tolerance)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns an unchanged `Fit` when the sheath already covers the blade, null when the shapes
     * differ too much, and otherwise a per-station warp.
     */
    static Fit fit(Profile blade, Profile sheath) {
        if (blade == null || sheath == null) {
            return null;
        }
        float length = blade.length();
        // Tolerance is 0.5% of blade length, for example 0.5 for a blade 100 long.
        if (covers(blade, sheath, length * 0.005f)) {
            return new Fit(sheath, sheath.tip, sheath.mouth, null);
        }
        // The tip gets 1.8% of blade length of clearance past the blade tip, and the mouth moves
        // to the blade's mouth.
        float tip = Math.min(sheath.tip, blade.tip - length * 0.018f);
        float mouth = blade.mouth;
        float longitudinal = (mouth - tip) / sheath.length();
        // Rejects stretches outside 0.75 to 1.35 times the sheath length, or a mouth moved by more
        // than 12% of blade length.
        if (longitudinal < 0.75f || longitudinal > 1.35f || Math.abs(mouth - sheath.mouth) > length * 0.12f) {
            return null;
        }
        Section[] sections = new Section[SECTIONS];
        for (int i = 0; i < SECTIONS; i++) {
            Ring current = sheath.rings[i];
            Ring cuttingEdge = blade.at(lerp(tip, mouth, station(i)));
            if (!(current.width() > 1e-3f) || !(current.depth() > 1e-3f)) {
                return null;
            }
            float dy = cuttingEdge.y() - current.y();
            float dz = cuttingEdge.z() - current.z();
            // Scales only grow. Example: blade length 100, blade width 4, sheath width 5 gives
            // (4+1.8)/5 = 1.16; depth uses a smaller 0.8% margin.
            float width = Math.max(1f, (cuttingEdge.width() + length * 0.018f) / current.width());
            float depth = Math.max(1f, (cuttingEdge.depth() + length * 0.008f) / current.depth());
            if (Math.hypot(dy, dz) > length * 0.22f || width > 1.65f || depth > 1.65f) {
                return null;
            }
            // Neighboring shifts may differ by at most 6.5% of blade length, which bounds the bend
            // between stations.
            if (i > 0 && Math.hypot(dy - sections[i - 1].shiftY, dz - sections[i - 1].shiftZ) > length * 0.065f) {
                return null;
            }
            sections[i] = new Section(current.y(), current.z(), dy, dz, width, depth);
        }
        return new Fit(sheath, tip, mouth, sections);
    }

    /**
     * `fit` must be non-null because it is dereferenced for every vertex; pass the unchanged `Fit`
     * to apply only the mount matrix.
     */
    static List<Face> bake(List<Face> faces, Matrix4f mount, Fit fit) {
        List<Face> result = new ArrayList<>(faces.size());
        Matrix3f normals = mount.normal(new Matrix3f());
        for (Face face : faces) {
            Face copy = new Face();
            copy.vertices = new Vertex[face.vertices.length];
            // The texture coordinate array is shared by reference with the source face, not
            // copied.
            copy.textureCoordinates = face.textureCoordinates;
            if (face.vertexNormals != null) {
                copy.vertexNormals = new Vertex[copy.vertices.length];
            }
            for (int i = 0; i < copy.vertices.length; i++) {
                Vector3f point = position(face.vertices[i], mount);
                // Normal slots with no source normal are left null in the copy.
                if (copy.vertexNormals != null && i < face.vertexNormals.length && face.vertexNormals[i] != null) {
                    Vertex input = face.vertexNormals[i];
                    Vector3f normal = normals.transform(new Vector3f(input.x, input.y, input.z));
                    fit.transformNormal(point, normal);
                    copy.vertexNormals[i] = new Vertex(normal.x, normal.y, normal.z);
                }
                fit.transform(point);
                copy.vertices[i] = new Vertex(point.x, point.y, point.z);
            }
            result.add(copy);
        }
        return result;
    }

    private static Vector3f position(Vertex vertex, Matrix4f transform) {
        return transform.transformPosition(new Vector3f(vertex.x, vertex.y, vertex.z));
    }

    // Sample stations are inset from both ends of the profile.
    private static float station(int index) {
        return lerp(END_INSET, 1f - END_INSET, index / (float) (SECTIONS - 1));
    }

    /**
     * Inverse of `station`: fraction 0.035 gives 0, 0.5 gives (0.465/0.93)*16 = 8, and 0.965 gives
     * 16. Values are clamped to that range.
     */
    private static float sample(float fraction) {
        return Math.max(0f, Math.min(SECTIONS - 1f, (fraction - END_INSET) / (1f - 2f * END_INSET) * (SECTIONS - 1f)));
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private NamedBladeSheathAlignment() {
    }
}
