/*
 * Checks two geometry helpers on faces built by hand. LegacyFaceClipper.clip keeps faces within a
 * band of a measure taken at each vertex, and RuntimeWavefrontViewFactory turns faces into OBJ
 * text and into a model with a single group. Both tests build their faces through face(), which
 * sets each UV to the corner's x and y divided by ten. That lets a UV made at a cut be checked
 * against the position it came from.
 */
package dev.velsario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import org.junit.jupiter.api.Test;

/** The rules the blade's art rests on: faces clipped to a slab, and faces written as a model of their own. */
class BladeGeometryTest {
    /**
     * Builds a flat face at z = 0 from x,y pairs; the integer halving drops an odd trailing value.
     * Each UV is the position over ten, so the corner (3, 0) gets u = .3.
     */
    static Face face(float... xy) {
        Face face = new Face();
        face.vertices = new Vertex[xy.length / 2];
        face.textureCoordinates = new TextureCoordinate[xy.length / 2];
        for (int i = 0; i < face.vertices.length; i++) {
            face.vertices[i] = new Vertex(xy[2 * i], xy[2 * i + 1], 0);
            face.textureCoordinates[i] = new TextureCoordinate(xy[2 * i] / 10, xy[2 * i + 1] / 10);
        }
        return face;
    }

    @Test
    void facesAreClippedToTheSlabAndSplitWhereACutLeavesMoreThanFourCorners() {
        Face inside = face(1, 0, 2, 0, 2, 1), square = face(0, 0, 4, 0, 4, 4, 0, 4), outside = face(8, 0, 9, 0, 9, 1);
        // The measure is x and the slab runs from 1 to 3. The first triangle lies wholly inside
        // and comes back as the same object, and the far triangle is dropped. The square is cut
        // down to a four-cornered strip, so two faces come back.
        List<Face> kept = LegacyFaceClipper.clip(List.of(inside, square, outside), v -> v.x, 1, 3);
        assertSame(inside, kept.get(0));
        assertEquals(2, kept.size());
        for (Vertex v : kept.get(1).vertices) assertTrue(v.x >= 1 && v.x <= 3);
        // A u of .3 is x = 3 over ten, which shows the UV is interpolated at the cut along with
        // the position.
        assertEquals(.3F, kept.get(1).textureCoordinates[1].u, 1e-6);
        // Cutting a corner off a square along x + y leaves a pentagon: three triangles.
        List<Face> fan = LegacyFaceClipper.clip(List.of(square), v -> v.x + v.y, Float.NEGATIVE_INFINITY, 6);
        // The corner (4, 4) has x + y = 8, which is above 6. Cutting it off leaves five corners,
        // and a five-cornered face is split into a fan of 5 − 2 = 3 triangles.
        assertEquals(3, fan.size());
        assertTrue(fan.stream().allMatch(f -> f.vertices.length == 3));
    }

    @Test
    void facesBecomeObjTextAndAOneGroupModel() {
        Face textured = face(0, 0, 1, 0, 1, 1), untextured = face(0, 0, 1, 0, 1, 1);
        untextured.vertices = textured.vertices;
        untextured.textureCoordinates[2] = null;
        String obj = RuntimeWavefrontViewFactory.serialize(Map.of("edge", List.of(textured, untextured)));
        // The points shared by both faces are written once; the face missing a UV is written without UVs.
        assertEquals(3, obj.lines().filter(line -> line.startsWith("v ")).count());
        // OBJ indices start at 1, and the face without UVs reuses the same three vertex indices as
        // the textured one.
        assertTrue(obj.contains("f 1/1 2/2 3/3\nf 1 2 3\n"), obj);
        // The model's only group takes the given name, and its face keeps its UVs: the corner (1,
        // 0) gives u = .1.
        WavefrontObject view = RuntimeWavefrontViewFactory.create("edge", List.of(face(0, 0, 1, 0, 1, 1)));
        assertEquals("edge", view.groupObjects.get(0).name);
        assertEquals(.1F, view.groupObjects.get(0).faces.get(0).textureCoordinates[1].u, 1e-6);
        // validFace rejects a face with only two corners and a face with a NaN coordinate.
        assertFalse(RuntimeWavefrontViewFactory.validFace(face(0, 0, 1, 0)));
        assertFalse(RuntimeWavefrontViewFactory.validFace(face(0, 0, Float.NaN, 0, 1, 1)));
    }
}
