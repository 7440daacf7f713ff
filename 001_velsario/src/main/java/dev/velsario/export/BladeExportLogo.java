/*
 * Draws a 64x64 icon from a sealed blade's baked artwork by software-rasterizing the OBJ group
 * named item_blade with its texture. `from` fits the group's XY bounds into the icon through a
 * `Frame`, then splits each face into a triangle fan for `drawTriangle`. That method depth-tests
 * against a shared z-buffer and copies non-transparent texels. Every failure path, including
 * missing assets, empty or oversized geometry, a blank result and any thrown error, yields an
 * empty byte array, so callers check the length.
 */
package dev.velsario.export;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.util.Mth;

/** Projects a sealed blade's baked artwork into a small square icon. */
final class BladeExportLogo {
    private static final int SIZE = 64;
    /**
     * The face stream is cut at one past this limit, so an oversized model is detected without
     * collecting all of its faces.
     */
    private static final int MAX_FACES = 8192;

    private BladeExportLogo() {}

    static byte[] from(BladeExportArt art) {
        byte[] model = art.assets().get(art.model());
        byte[] texture = art.assets().get(art.texture());
        if (model == null || texture == null) return new byte[0];
        try (NativeImage source = NativeImage.m_85058_(new ByteArrayInputStream(texture));
                NativeImage icon = new NativeImage(SIZE, SIZE, true)) {
            WavefrontObject object = new WavefrontObject(art.model().toString(),
                    new ByteArrayInputStream(model));
            List<Face> faces = object.groupObjects.stream()
                    .filter(group -> "item_blade".equals(group.name))
                    .flatMap(group -> group.faces.stream())
                    .limit(MAX_FACES + 1L)
                    .toList();
            if (faces.isEmpty() || faces.size() > MAX_FACES) return new byte[0];
            float minX = Float.POSITIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float maxX = Float.NEGATIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;
            for (Face face : faces) for (Vertex vertex : face.vertices) {
                minX = Math.min(minX, vertex.x);
                minY = Math.min(minY, vertex.y);
                maxX = Math.max(maxX, vertex.x);
                maxY = Math.max(maxY, vertex.y);
            }
            // The larger span sets the scale so the aspect ratio is kept. With extent 2.0 the
            // scale is 56/2 = 28, so the model spans 56 pixels centered at 32, leaving a 4-pixel
            // margin on each side.
            float extent = Math.max(maxX - minX, maxY - minY);
            // Zero-size, NaN or infinite bounds would give an unusable scale.
            if (extent <= 0 || !Float.isFinite(extent)) return new byte[0];
            Frame frame = new Frame(
                    (minX + maxX) * 0.5F, (minY + maxY) * 0.5F, 56.0F / extent);
            float[] depth = new float[SIZE * SIZE];
            // Depth starts at negative infinity and larger z wins, so the first opaque texel
            // always lands.
            Arrays.fill(depth, Float.NEGATIVE_INFINITY);
            for (Face face : faces) {
                // Faces without one UV per vertex cannot be sampled and are skipped.
                if (face.textureCoordinates == null
                        || face.textureCoordinates.length != face.vertices.length) continue;
                // Triangle fan: a quad 0,1,2,3 becomes triangles (0,1,2) and (0,2,3).
                for (int vertex = 2; vertex < face.vertices.length; vertex++) {
                    drawTriangle(icon, source, depth, frame, face, vertex);
                }
            }
            // A finite depth means at least one texel was drawn. If none was, the icon is blank
            // and an empty array is returned instead.
            for (float value : depth) if (Float.isFinite(value)) return icon.m_85121_();
            return new byte[0];
        } catch (IOException | RuntimeException failure) {
            LogUtils.getLogger().debug(
                    "Could not generate an icon from sealed blade artwork", failure);
            return new byte[0];
        }
    }

    /**
     * Y is negated because image rows grow downward while model Y grows upward.
     */
    private record Frame(float centerX, float centerY, float scale) {
        float x(Vertex vertex) {
            return SIZE * 0.5F + (vertex.x - centerX) * scale;
        }

        float y(Vertex vertex) {
            return SIZE * 0.5F - (vertex.y - centerY) * scale;
        }
    }

    private static void drawTriangle(NativeImage icon, NativeImage source,
            float[] depth, Frame frame, Face face, int vertex) {
        Vertex a = face.vertices[0];
        Vertex b = face.vertices[vertex - 1];
        Vertex c = face.vertices[vertex];
        TextureCoordinate uvA = face.textureCoordinates[0];
        TextureCoordinate uvB = face.textureCoordinates[vertex - 1];
        TextureCoordinate uvC = face.textureCoordinates[vertex];
        if (uvA == null || uvB == null || uvC == null) return;

        float ax = frame.x(a), ay = frame.y(a);
        float bx = frame.x(b), by = frame.y(b);
        float cx = frame.x(c), cy = frame.y(c);
        // Signed area (twice the triangle's area). Both barycentric weights divide by it, so
        // either winding order works.
        float area = cross(bx - ax, by - ay, cx - ax, cy - ay);
        // Near-degenerate triangles are skipped so the divisions below do not blow up.
        if (Math.abs(area) < 1.0E-4F) return;
        // The bounding box is clamped to the icon, so off-icon pixels are never visited.
        int minX = Math.max(0, Mth.m_14143_(Math.min(ax, Math.min(bx, cx))));
        int maxX = Math.min(SIZE - 1, Mth.m_14167_(Math.max(ax, Math.max(bx, cx))));
        int minY = Math.max(0, Mth.m_14143_(Math.min(ay, Math.min(by, cy))));
        int maxY = Math.min(SIZE - 1, Mth.m_14167_(Math.max(ay, Math.max(by, cy))));
        for (int y = minY; y <= maxY; y++) for (int x = minX; x <= maxX; x++) {
            // Coverage is tested at pixel centers.
            float px = x + 0.5F - ax;
            float py = y + 0.5F - ay;
            // Barycentric weights: a pixel center exactly at b gives wb=1 and wa=wc=0, and a
            // negative weight means the center lies outside.
            float wb = cross(px, py, cx - ax, cy - ay) / area;
            float wc = cross(bx - ax, by - ay, px, py) / area;
            float wa = 1 - wb - wc;
            if (wa < 0 || wb < 0 || wc < 0) continue;
            float z = wa * a.z + wb * b.z + wc * c.z;
            int index = y * SIZE + x;
            if (z <= depth[index]) continue;
            float u = wa * uvA.u + wb * uvB.u + wc * uvC.u;
            float v = wa * uvA.v + wb * uvB.v + wc * uvC.v;
            // UVs scale to texel indices clamped to the texture edges. V is used without flipping.
            int texel = source.m_84985_(
                    Mth.m_14045_((int) (u * source.m_84982_()), 0, source.m_84982_() - 1),
                    Mth.m_14045_((int) (v * source.m_85084_()), 0, source.m_85084_() - 1));
            // Texels whose top byte is zero neither draw nor update depth, so geometry behind them
            // can still show.
            if (texel >>> 24 != 0) {
                depth[index] = z;
                icon.m_84988_(x, y, texel);
            }
        }
    }

    private static float cross(float ax, float ay, float bx, float by) {
        return ax * by - ay * bx;
    }
}
