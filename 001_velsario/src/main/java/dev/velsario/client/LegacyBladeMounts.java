/*
 * Computes a Mount that places one part of a legacy source mesh onto the matching socket of a
 * stock model, either for world rendering or for an "item_" icon state. fit finds a source anchor
 * and a target socket, each a LegacyMeshFrame section at one end of a part. It derives a scale
 * from their lengths or from the profile's unit scale, rejects implausible ratios, and attaches
 * the calibration adjustment. Icon mounts then pass through fitIconEnvelope, which shrinks them
 * about their pivot until the displayed mesh fits inside the stock icon's box. Sockets are
 * measured along a fixed +X world frame, or along a 2D principal axis in XY for icons.
 */
package dev.velsario.client;

import dev.velsario.forging.LegacyCalibrationProfile;
import dev.velsario.forging.LegacyModelAdapter;

import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Fits legacy source parts onto the ordinary renderer's part sockets. */
final class LegacyBladeMounts {
    /**
     * World frame for stock parts: length runs along +X and width along +Y, so spans and sections
     * are measured on X.
     */
    private static final LegacyMeshFrame WORLD = LegacyMeshFrame.cardinal(
            LegacyModelAdapter.Axis.X, false, LegacyModelAdapter.Axis.Y);

    /**
     * Returns null whenever an anchor, socket or span cannot be found, or when the scale ratio or
     * the icon fit is out of range, so callers must handle a missing mount.
     */
    static LegacyMeshFrame.Mount fit(
            LegacySourceMesh source,
            LegacySourceMesh.Component part,
            LegacySourceMesh.Layers reference,
            LegacySourceMesh.Layers healthyBlade,
            LegacySourceMesh.Layers displayed,
            WavefrontObject target,
            String state
    ) {
        List<Face> faces = reference.reference();
        // The healthy blade's anchor origin is passed into the requested part's anchoring, or null
        // when the blade itself has no anchor.
        LegacyMeshFrame bladeSocket = source.anchor(LegacySourceMesh.Component.BLADE, healthyBlade.reference(), null);
        LegacyMeshFrame anchor = source.anchor(
                part, faces, bladeSocket == null ? null : bladeSocket.origin());
        if (anchor == null) return null;

        boolean icon = state.startsWith("item_");
        // Icons look up the stock part under the state name itself, while world rendering uses the
        // "blade" or "sheath" group.
        List<Face> ordinary = LegacyModelPartRenderer.modularFaces(target, icon ? state : worldGroup(part), stockPart(part));
        if (ordinary.isEmpty()) return null;
        LegacyMeshFrame to = icon ? iconFrame(target, state, part, ordinary) : worldFrame(target, part, ordinary);
        if (to == null) return null;

        boolean authoredIcon = icon && source.hasExplicitIcon(part, state);
        if (authoredIcon) {
            // Authored icons are re-anchored on the displayed mesh, aligned with the target socket.
            anchor = iconFrame(displayed.reference(), part, to);
            if (anchor == null) return null;
            faces = displayed.reference();
        } else if (icon && part == LegacySourceMesh.Component.BLADE && state.equals("item_damaged")) {
            // The damaged icon measures the displayed blade rather than the reference one.
            faces = displayed.reference();
        }
        float stockLength = to.span(ordinary).length();
        float fromLength = anchor.span(faces).length();
        // Authored icons are measured in the displayed mesh's own units, so no unit conversion
        // applies to them.
        float units = authoredIcon ? 1f : source.rules.unitScale();
        // Shape-preserving parts keep their size through the unit scale. Other parts are stretched
        // until their length matches the stock part, e.g. stock 8 against source 4 gives scale 2.
        float scale = source.rules.preserveShape(part.key())
                ? units
                : stockLength / fromLength;
        if (icon && source.rules.preserveShape(part.key()) && !authoredIcon) {
            // Rescale shape-preserving parts by the icon-to-world length ratio of the stock part.
            List<Face> world = LegacyModelPartRenderer.modularFaces(target, worldGroup(part), stockPart(part));
            LegacyMeshFrame.Span worldLength = WORLD.span(world);
            if (!worldLength.valid()) return null;
            // For example, a stock icon length of 2 against a stock world length of 8 multiplies
            // the scale by 0.25, so the part shrinks by the same ratio as the stock icon.
            scale *= stockLength / worldLength.length();
        }
        // Dividing out the unit scale leaves only the stretch. A source 4 long against a stock
        // part 20 long gives 5 and is rejected, and so is the infinite ratio from a zero-length
        // source.
        float proportional = scale / units;
        if (!Float.isFinite(proportional) || proportional < 0.25f || proportional > 4f) return null;

        LegacyCalibrationProfile.PartTransform adjustment = switch (part) {
            case BLADE -> source.profile.bladeTransform();
            case HILT -> source.profile.tsubaTransform();
            case SAYA -> source.profile.sayaTransform();
        };
        // Offset units multiply the adjustment's offsetX and offsetY: 20 for icons and 40 in
        // world.
        LegacyMeshFrame.Mount mount = new LegacyMeshFrame.Mount(
                anchor,
                to,
                source.rules.adjustment(part.key(), adjustment),
                scale,
                icon ? 20f : 40f);
        return icon ? fitIconEnvelope(mount, displayed, target, state) : mount;
    }

    private static LegacyMeshFrame.Mount fitIconEnvelope(
            LegacyMeshFrame.Mount mount, LegacySourceMesh.Layers mesh,
            WavefrontObject target, String state
    ) {
        // XY bounding box of the stock icon parts, used as the envelope that the displayed mesh
        // must stay inside.
        float minX = Float.POSITIVE_INFINITY, minY = minX;
        float maxX = Float.NEGATIVE_INFINITY, maxY = maxX;
        for (LegacySourceMesh.Component part : LegacySourceMesh.Component.values()) {
            // The sheath counts toward the envelope only in the "item_blade" state.
            if (part == LegacySourceMesh.Component.SAYA && !state.equals("item_blade")) continue;
            for (Face face : LegacyModelPartRenderer.modularFaces(target, state, stockPart(part))) for (Vertex v : face.vertices) {
                minX = Math.min(minX, v.x); maxX = Math.max(maxX, v.x);
                minY = Math.min(minY, v.y); maxY = Math.max(maxY, v.y);
            }
        }
        // An empty box fails here, because the infinite seeds never compare as less.
        if (!(minX < maxX) || !(minY < maxY)) return null;
        // Widens the box by 4% of its size on each side, so a width of 10 becomes 10.8.
        float marginX = (maxX - minX) * 0.04f;
        float marginY = (maxY - minY) * 0.04f;
        minX -= marginX; maxX += marginX; minY -= marginY; maxY += marginY;

        Matrix4f transform = mount.matrix();
        // The source origin lands on this pivot, and the mount's scale acts around it, so lowering
        // the scale pulls every vertex straight toward the pivot.
        Vector3f pivot = transform.transformPosition(new Vector3f(mount.source().origin()));
        // A pivot outside the box cannot be brought inside by shrinking.
        if (pivot.x < minX || pivot.x > maxX || pivot.y < minY || pivot.y > maxY) return null;
        Vector3f point = new Vector3f();
        // fit becomes the largest shrink factor, at most 1, that keeps every base and luminous
        // vertex inside the box on both X and Y.
        float fit = 1f;
        for (List<Face> layer : List.of(mesh.base(), mesh.luminous())) for (Face face : layer) {
            for (Vertex v : face.vertices) {
                transform.transformPosition(point.set(v.x, v.y, v.z));
                fit = Math.min(fit, axisFit(pivot.x, point.x, minX, maxX));
                fit = Math.min(fit, axisFit(pivot.y, point.y, minY, maxY));
            }
        }
        // A shrink below one fifth counts as no fit.
        if (!Float.isFinite(fit) || fit < 0.2f) return null;
        return fit == 1f ? mount : new LegacyMeshFrame.Mount(
                mount.source(), mount.target(), mount.adjustment(),
                mount.scale() * fit, mount.offsetUnits());
    }

    private static float axisFit(float pivot, float point, float min, float max) {
        // Returns the fraction of the pivot-to-point distance that reaches the box edge, e.g.
        // pivot 0, point 10 and max 5 give 0.5.
        if (point < min) return (min - pivot) / (point - pivot);
        if (point > max) return (max - pivot) / (point - pivot);
        return 1f;
    }

    private static String worldGroup(LegacySourceMesh.Component part) {
        return part == LegacySourceMesh.Component.SAYA ? "sheath" : "blade";
    }

    private static LegacyModelPartRenderer.Part stockPart(LegacySourceMesh.Component part) {
        return switch (part) {
            case BLADE -> LegacyModelPartRenderer.Part.BLADE;
            case HILT -> LegacyModelPartRenderer.Part.HILT;
            case SAYA -> LegacyModelPartRenderer.Part.SAYA;
        };
    }

    /**
     * World socket: the section at the stock blade's far end along +X for blade
     * and hilt, or the far-end section of the sheath for the saya.
     */
    private static LegacyMeshFrame worldFrame(
            WavefrontObject target, LegacySourceMesh.Component part, List<Face> faces) {
        List<Face> blade = LegacyModelPartRenderer.modularFaces(target, "blade", LegacyModelPartRenderer.Part.BLADE);
        LegacyMeshFrame.Span span = WORLD.span(blade);
        if (!span.valid()) return null;
        // Vertices within 3.5% of the blade length from its far end define the socket centre.
        Vector3f root = WORLD.section(blade, span.max(), span.length() * 0.035f);
        if (part != LegacySourceMesh.Component.SAYA) return root == null ? null : WORLD.at(root);
        span = WORLD.span(faces);
        if (!span.valid()) return null;
        // The sheath uses a slightly wider 4% band at its own far end.
        Vector3f mouth = WORLD.section(faces, span.max(), span.length() * 0.04f);
        return mouth == null ? null : WORLD.at(mouth);
    }

    private static LegacyMeshFrame iconFrame(
            WavefrontObject target, String state, LegacySourceMesh.Component part, List<Face> faces) {
        // Blade and hilt both socket at the stock blade's grip end; the faces argument is used
        // only for the saya.
        List<Face> blade = LegacyModelPartRenderer.modularFaces(target, state, LegacyModelPartRenderer.Part.BLADE);
        List<Face> hilt = LegacyModelPartRenderer.modularFaces(target, state, LegacyModelPartRenderer.Part.HILT);
        if (part == LegacySourceMesh.Component.SAYA) {
            // The sheath socket follows its own principal axis, oriented toward +X+Y.
            return socket(faces, principalAxis(faces, new Vector3f(1f, 1f, 0f)), true);
        }

        // Orient the blade's principal axis from the blade toward the grip.
        if (blade.isEmpty() || hilt.isEmpty()) return null;
        // The vector from the blade centroid to the hilt centroid orients the axis, so the socket
        // at the max end lies nearest the hilt.
        Vector3f towardGrip = centroid(hilt).sub(centroid(blade));
        Vector3f along = principalAxis(blade, towardGrip);
        return socket(blade, along, true);
    }

    /**
     * Re-anchors an authored icon on its displayed faces, with the axis turned to agree with the
     * target socket. The hilt takes the min end, and blade and saya take the max end.
     */
    private static LegacyMeshFrame iconFrame(List<Face> faces, LegacySourceMesh.Component part, LegacyMeshFrame target) {
        return socket(faces, principalAxis(faces, target.direction()), part != LegacySourceMesh.Component.HILT);
    }

    /**
     * Builds a frame with X along the given axis and width perpendicular to it in the XY plane.
     * The origin is placed at the centre of the section at the max end (rear) or min end, within
     * 5% of the length.
     */
    private static LegacyMeshFrame socket(List<Face> faces, Vector3f along, boolean rear) {
        if (faces.isEmpty()) return null;
        LegacyMeshFrame frame = LegacyMeshFrame.of(
                new Vector3f(), along, new Vector3f(-along.y, along.x, 0f));
        LegacyMeshFrame.Span span = frame.span(faces);
        if (!span.valid()) return null;
        Vector3f origin = frame.section(faces, rear ? span.max() : span.min(), span.length() * 0.05f);
        return origin == null ? null : frame.at(origin);
    }

    private static Vector3f centroid(List<Face> faces) {
        Vector3f center = new Vector3f();
        int n = 0;
        for (Face face : faces) for (Vertex v : face.vertices) {
            center.add(v.x, v.y, v.z); n++;
        }
        // With no vertices, returns the zero vector instead of dividing by zero.
        return n == 0 ? center : center.div(n);
    }

    /**
     * Takes the major axis of the vertices' XY covariance and ignores Z. For points on y = x, xx =
     * yy = xy, so the angle is 0.5·atan2(2xy, 0) = 45°.
     */
    private static Vector3f principalAxis(List<Face> faces, Vector3f toward) {
        Vector3f center = centroid(faces);
        double xx = 0, yy = 0, xy = 0;
        for (Face face : faces) for (Vertex v : face.vertices) {
            double x = v.x - center.x, y = v.y - center.y;
            xx += x * x; yy += y * y; xy += x * y;
        }
        double angle = 0.5 * Math.atan2(2.0 * xy, xx - yy);
        Vector3f along = new Vector3f((float) Math.cos(angle), (float) Math.sin(angle), 0f);
        // Flips the axis when it points away from toward; a zero toward leaves it unchanged.
        return along.dot(toward) < 0f ? along.negate() : along;
    }

    private LegacyBladeMounts() {}
}
