package dev.velsario.client;

import java.io.InputStream;
import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

/** Builds model views at run time from faces taken out of loaded models. */
public final class RuntimeWavefrontViewFactory {
    private RuntimeWavefrontViewFactory() {
    }

    /** A model with the one group given; the faces are shared, not copied. */
    public static WavefrontObject create(String group, List<Face> faces) {
        WavefrontObject view = new WavefrontObject(group, InputStream.nullInputStream());
        GroupObject object = new GroupObject(group);
        object.faces.addAll(faces);
        view.groupObjects.add(object);
        return view;
    }

    /** A polygon of at least three finite vertices, with a UV for each when it has UVs. */
    public static boolean validFace(Face face) {
        if (face == null || face.vertices == null || face.vertices.length < 3) return false;
        for (var v : face.vertices) if (v == null || !Float.isFinite(v.x + v.y + v.z)) return false;
        return face.textureCoordinates == null || face.textureCoordinates.length == face.vertices.length;
    }
}
