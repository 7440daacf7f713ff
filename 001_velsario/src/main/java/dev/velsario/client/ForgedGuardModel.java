/*
 * Reshapes the guard faces of a model to a non-round tsuba profile. forProfile is the entry point
 * and caches its results. shape merges the groups by name, moves the guard points in each group,
 * then writes the groups out as Wavefront text and parses them into a new model. outline is the
 * radius function that ForgedGuardPainter also uses, so the painted guard and the reshaped mesh
 * follow one curve. Methods that touch the cache are synchronized on the class.
 */
package dev.velsario.client;

import dev.velsario.visual.MaterialAppearance;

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

import org.joml.Vector3f;

/**
 * Gives the round guard of a modular blade model the outline of its forged profile: every guard
 * point moves out or in from the guard's axis, by the outline at its angle round that axis.
 */
final class ForgedGuardModel {
    private record Key(WavefrontObject model, MaterialAppearance.TsubaProfile profile) {}

    /**
     * Access-ordered, so removeEldestEntry drops the least recently used entry once more than 64
     * are held.
     */
    private static final Map<Key, WavefrontObject> SHAPED = new LinkedHashMap<>(16, .75F, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Key, WavefrontObject> eldest) { return size() > 64; }
    };

    /** The model itself for the round guard; otherwise a reshaped copy, cached per model and profile. */
    static synchronized WavefrontObject forProfile(WavefrontObject model, MaterialAppearance.TsubaProfile profile) {
        // ROUND returns the input unchanged and is never cached.
        if (profile == MaterialAppearance.TsubaProfile.ROUND) return model;
        return SHAPED.computeIfAbsent(new Key(model, profile), key -> shape(model, profile));
    }

    /**
     * The guard's radius at an angle, the round guard's being 1: a rounded square, four lobes
     * (mokko), or four lobes with sharp notches between them (aoi). Kyouka's mirror keeps half
     * way to the round rim.
     */
    static double outline(MaterialAppearance.TsubaProfile profile, double angle, AwakenedWeaponArt.Theme theme) {
        double r = switch (profile) {
            case ROUND -> 1.0;
            // A power-4 superellipse scaled by .9: the radius is .9 at 0 degrees and .9 / .5^.25,
            // about 1.07, at 45 degrees, so the corners reach just past the round rim.
            case SQUARE -> .9 / Math.pow(Math.pow(Math.abs(Math.cos(angle)), 4) + Math.pow(Math.abs(Math.sin(angle)), 4), .25);
            // The radius is 1.0 at 0 degrees and .76 at 45 degrees.
            case MOKKO -> .88 + .12 * Math.cos(4 * angle);
            // Because the exponent is below 1 the dip is sharp: the radius is 1.0 at 0 degrees,
            // exactly .8 at 45, and rises steeply on either side.
            case AOI -> .8 + .2 * Math.pow(Math.abs(Math.cos(2 * angle)), .35);
        };
        // For example, mokko's .76 at 45 degrees becomes .88 under KYOUKA.
        return theme == AwakenedWeaponArt.Theme.KYOUKA ? (r + 1) * .5 : r;
    }

    private static WavefrontObject shape(WavefrontObject model, MaterialAppearance.TsubaProfile profile) {
        Map<String, List<Face>> groups = new LinkedHashMap<>();
        // Groups that share a name are merged into one list before reshaping.
        for (GroupObject group : model.groupObjects) groups.computeIfAbsent(group.name, k -> new ArrayList<>()).addAll(group.faces);
        groups.replaceAll((name, faces) -> shape(faces, profile));
        String text = RuntimeWavefrontViewFactory.serialize(groups);
        // "#" and the profile are appended to the name, so it differs from the source model.
        return new WavefrontObject(model.name() + "#" + profile, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The guard's axis runs from the steel's centre through the guard's; without steel it is X. */
    private static List<Face> shape(List<Face> faces, MaterialAppearance.TsubaProfile profile) {
        Vector3f centre = new Vector3f(), steel = new Vector3f();
        int guardPoints = 0, steelPoints = 0;
        for (Face face : faces) {
            boolean guard = InventoryGuardGeometry.isGuard(face), blade = DispersedBladeGeometry.steel(face);
            for (Vertex v : face.vertices) {
                // A point shared by several faces counts once per face, so the centre is weighted
                // by how many faces use each point.
                if (guard) { centre.add(v.x, v.y, v.z); guardPoints++; }
                if (blade) { steel.add(v.x, v.y, v.z); steelPoints++; }
            }
        }
        if (guardPoints == 0) return faces;
        centre.div(guardPoints);
        // When both sets are present, the axis points from the steel's mean point toward the
        // guard's.
        Vector3f axis = steelPoints == 0 ? new Vector3f(1, 0, 0) : new Vector3f(centre).sub(steel.div(steelPoints));
        // If the two centres coincide there is no direction to use, so X is taken instead.
        if (axis.lengthSquared() < 1.0e-8F) axis.set(1, 0, 0);
        axis.normalize();
        // a is Y with its component along the axis removed, which gives a direction across the
        // guard; when the axis is nearly Y, Z is used instead.
        Vector3f a = new Vector3f(0, 1, 0).sub(new Vector3f(axis).mul(axis.y));
        if (a.lengthSquared() < 1.0e-6F) a.set(0, 0, 1).sub(new Vector3f(axis).mul(axis.z));
        a.normalize();
        // a and b span the guard's plane, so atan2 of a point's components along them is its angle
        // round the axis.
        Vector3f b = new Vector3f(axis).cross(a);
        // Keyed by identity, so a point shared by several guard faces is moved once and stays
        // shared in the copies.
        Map<Vertex, Vertex> moved = new IdentityHashMap<>();
        List<Face> out = new ArrayList<>(faces.size());
        for (Face face : faces) {
            // Faces that are not guard faces are passed through as the same objects.
            if (!InventoryGuardGeometry.isGuard(face)) {
                out.add(face);
                continue;
            }
            Face copy = new Face();
            copy.textureCoordinates = face.textureCoordinates;
            copy.vertexNormals = face.vertexNormals;
            copy.vertices = new Vertex[face.vertices.length];
            for (int i = 0; i < face.vertices.length; i++) copy.vertices[i] = moved.computeIfAbsent(face.vertices[i], v -> {
                Vector3f d = new Vector3f(v.x, v.y, v.z).sub(centre);
                Vector3f along = new Vector3f(axis).mul(d.dot(axis));
                Vector3f radial = d.sub(along);
                // Theme NONE here, so the mesh always follows the plain outline.
                float scale = (float) outline(profile, Math.atan2(radial.dot(b), radial.dot(a)), AwakenedWeaponArt.Theme.NONE);
                // Only the radial part is scaled; the offset along the axis is kept, so the
                // guard's thickness does not change.
                Vector3f p = radial.mul(scale).add(along).add(centre);
                return new Vertex(p.x, p.y, p.z);
            });
            out.add(copy);
        }
        return out;
    }

    /**
     * After clear, the next forProfile call rebuilds each model.
     */
    static synchronized void clear() {
        SHAPED.clear();
    }

    private ForgedGuardModel() {
    }
}
