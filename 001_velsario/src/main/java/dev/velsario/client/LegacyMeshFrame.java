/*
 * Models an oriented frame on a mesh part and measures faces against it. A projection gives each
 * vertex's position along the frame's X axis, span takes the extent, and section finds the centre
 * of the cross-section at a chosen station. Mount pairs a source frame with a target frame and
 * maps one onto the other with a calibration adjustment. It does this either as a JOML matrix or
 * by pushing the same steps onto a PoseStack.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velsario.forging.LegacyCalibrationProfile;
import dev.velsario.forging.LegacyModelAdapter;

import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Right-handed part frame: an origin plus a rotation whose local X axis runs
 * along the part and whose local Y axis is its width.
 */
record LegacyMeshFrame(Vector3f origin, Quaternionf rotation) {
    static LegacyMeshFrame cardinal(
            LegacyModelAdapter.Axis longitudinal, boolean reverse,
            LegacyModelAdapter.Axis width) {
        // reverse flips only the longitudinal axis.
        return of(new Vector3f(), unit(longitudinal).mul(reverse ? -1f : 1f), unit(width));
    }

    /**
     * Sets x = along and z = x × width, then y = z × x, so the given width is only bent
     * perpendicular to x. For example, along (1,0,0) with width (1,1,0) gives y = (0,1,0).
     */
    static LegacyMeshFrame of(Vector3f origin, Vector3f along, Vector3f width) {
        Vector3f x = new Vector3f(along).normalize();
        Vector3f z = x.cross(width, new Vector3f()).normalize();
        Vector3f y = z.cross(x, new Vector3f());
        Quaternionf rotation = new Quaternionf().setFromNormalized(
                new Matrix3f().setColumn(0, x).setColumn(1, y).setColumn(2, z));
        return new LegacyMeshFrame(new Vector3f(origin), rotation);
    }

    static Vector3f unit(LegacyModelAdapter.Axis axis) {
        return switch (axis) {
            case X -> new Vector3f(1f, 0f, 0f);
            case Y -> new Vector3f(0f, 1f, 0f);
            case Z -> new Vector3f(0f, 0f, 1f);
        };
    }

    Vector3f direction() {
        return rotation.transform(new Vector3f(1f, 0f, 0f));
    }

    Vector3f width() {
        return rotation.transform(new Vector3f(0f, 1f, 0f));
    }

    float along(Vertex v) {
        return longitudinal().coordinate(v);
    }

    Projection longitudinal() {
        Vector3f direction = direction();
        // The offset is the origin's own coordinate, so coordinate() measures distance from the
        // origin. For example, direction (1,0,0), origin x 2 and vertex x 5 give 3.
        return new Projection(direction, direction.dot(origin));
    }

    record Projection(Vector3f direction, float offset) {
        float coordinate(Vertex v) {
            return direction.x * v.x + direction.y * v.y + direction.z * v.z - offset;
        }
    }

    LegacyMeshFrame at(Vector3f position) {
        return new LegacyMeshFrame(new Vector3f(position), rotation);
    }

    Span span(List<Face> faces) {
        Projection longitudinal = longitudinal();
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (Face face : faces) for (Vertex v : face.vertices) {
            float value = longitudinal.coordinate(v);
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        // With no vertices, min stays +∞ and max stays −∞, giving a non-finite length that valid()
        // rejects.
        return new Span(min, max);
    }

    /**
     * Keeps vertices whose local X lies within tolerance of station. Returns the world point at
     * that station, centred on their local Y/Z bounding box, or null when no vertex is close
     * enough.
     */
    Vector3f section(List<Face> faces, float station, float tolerance) {
        Quaternionf inverse = new Quaternionf(rotation).conjugate();
        Vector3f point = new Vector3f();
        float minY = Float.POSITIVE_INFINITY;
        float minZ = minY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = maxY;
        for (Face face : faces) for (Vertex v : face.vertices) {
            inverse.transform(point.set(v.x, v.y, v.z).sub(origin));
            if (Math.abs(point.x - station) > tolerance) continue;
            minY = Math.min(minY, point.y); maxY = Math.max(maxY, point.y);
            minZ = Math.min(minZ, point.z); maxZ = Math.max(maxZ, point.z);
        }
        if (!Float.isFinite(minY)) return null;
        return rotation.transform(point.set(
                station, (minY + maxY) * 0.5f, (minZ + maxZ) * 0.5f)).add(origin);
    }

    record Span(float min, float max) {
        float length() {
            return max - min;
        }

        boolean valid() {
            // Spans of 0.001 or less are treated as degenerate.
            return Float.isFinite(length()) && length() > 0.001f;
        }

        float at(float t) {
            return min + length() * t;
        }
    }

    record Mount(LegacyMeshFrame source, LegacyMeshFrame target,
                 LegacyCalibrationProfile.PartTransform adjustment,
                 float scale, float offsetUnits) {
        /**
         * Read right to left for a point: move the source origin to zero and rotate into
         * source-local axes. Then scale length on X and width on Y and Z, scale uniformly, and
         * rotate about local Z by the adjustment degrees. Finally offset in local XY by
         * offsetUnits and place into the target frame.
         */
        Matrix4f matrix() {
            return new Matrix4f()
                    .translation(target.origin)
                    .rotate(target.rotation)
                    .translate(adjustment.offsetX() * offsetUnits, adjustment.offsetY() * offsetUnits, 0f)
                    .rotateZ((float) Math.toRadians(adjustment.rotation()))
                    .scale(scale * adjustment.scale())
                    .scale(adjustment.length(), adjustment.width(), adjustment.width())
                    .rotate(new Quaternionf(source.rotation).conjugate())
                    .translate(new Vector3f(source.origin).negate());
        }

        /** Applies the same source-to-target mapping used by {@link #matrix()}. */
        void apply(PoseStack poses) {
            poses.m_252880_(target.origin.x, target.origin.y, target.origin.z);
            poses.m_252781_(target.rotation);
            poses.m_252880_(adjustment.offsetX() * offsetUnits, adjustment.offsetY() * offsetUnits, 0f);
            poses.m_252781_(Axis.f_252403_.m_252977_(adjustment.rotation()));
            // Folds the uniform scale into one per-axis scale, matching the two scale calls in
            // matrix().
            float uniform = scale * adjustment.scale();
            poses.m_85841_(uniform * adjustment.length(), uniform * adjustment.width(), uniform * adjustment.width());
            poses.m_252781_(new Quaternionf(source.rotation).conjugate());
            poses.m_252880_(-source.origin.x, -source.origin.y, -source.origin.z);
        }
    }
}
