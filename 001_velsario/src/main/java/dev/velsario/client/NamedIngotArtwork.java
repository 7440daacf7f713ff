/*
 * Crops artwork for a legacy imprint kind and paints it onto an iron ingot silhouette. `source`
 * and `backplateSample` choose a texture and a UV rectangle, then copy that rectangle into a new
 * image. The rectangle comes from `iconRegion`, which scores the faces of the kind's model, unless
 * a JSON file under `blade_tetra` overrides the texture or region. `compose` then takes that crop
 * together with an iron mask. It keeps the mask's outline and edge pixels, fills the interior with
 * the stretched crop, and shades the interior by the metal's brightness.
 */
package dev.velsario.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import dev.velsario.forging.LegacyImprintKind;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

final class NamedIngotArtwork {
    /**
     * A rectangle in 0..1 texture coordinates. Summing the four values first means a single NaN or
     * infinity fails the finiteness test. For example, (0.2, 0.1, 0.2, 0.5) is invalid because its
     * width is zero.
     */
    private record Region(double u0, double v0, double u1, double v1) {
        boolean valid() {
            return Double.isFinite(u0 + v0 + u1 + v1)
                    && u0 >= 0.0 && v0 >= 0.0 && u1 <= 1.0 && v1 <= 1.0
                    && u1 > u0 && v1 > v0;
        }
    }

    /**
     * Stands for "no narrower region found". The backplate check compares against this exact
     * instance by reference, so an equal region built from JSON does not count as it.
     */
    private static final Region WHOLE = new Region(0.0, 0.0, 1.0, 1.0);

    static NativeImage source(ResourceManager resources, LegacyImprintKind kind)
            throws IOException {
        return source(resources, kind, false);
    }

    /**
     * Makes the same crop, but throws `IOException` when neither the model nor an explicit
     * override supplied a region, so callers never get the full texture as backplate art.
     */
    static NativeImage backplateSample(ResourceManager resources, LegacyImprintKind kind)
            throws IOException {
        return source(resources, kind, true);
    }

    /**
     * Starts from the kind's texture and the model-derived region. It then lets an optional JSON
     * override replace either one, and finally copies the chosen rectangle out of the decoded
     * texture.
     */
    private static NativeImage source(
            ResourceManager resources, LegacyImprintKind kind, boolean requireRegion)
            throws IOException {
        ResourceLocation texture = kind.texture();
        Region region = iconRegion(resources, kind);
        boolean explicit = false;
        // The override path is `named_ingot_visuals/<first part>/<second part>.json`, built from
        // the two parts of the kind's name.
        Optional<Resource> override = resources.m_213713_(new ResourceLocation(
                "blade_tetra",
                "named_ingot_visuals/" + kind.name().m_135827_() + "/"
                        + kind.name().m_135815_() + ".json"));
        if (override.isPresent()) {
            try (InputStreamReader reader = new InputStreamReader(
                    override.get().m_215507_(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                ResourceLocation candidateTexture = texture;
                Region candidateRegion = region;
                // A new texture resets the region to the whole image, because a rectangle measured
                // on the stock texture's layout means nothing on another image; a `region` entry
                // can still narrow it afterwards.
                if (json.has("texture")) {
                    candidateTexture = ResourceLocation.m_135820_(
                            json.get("texture").getAsString());
                    candidateRegion = WHOLE;
                }
                if (json.has("region")) {
                    JsonArray a = json.getAsJsonArray("region");
                    // This exception is caught below like any other parse failure, so a malformed
                    // region just leaves the defaults in place.
                    if (a.size() != 4) {
                        throw new IllegalArgumentException("region needs four UV values");
                    }
                    candidateRegion = new Region(
                            a.get(0).getAsDouble(), a.get(1).getAsDouble(),
                            a.get(2).getAsDouble(), a.get(3).getAsDouble());
                }
                // The override is accepted only as a whole: the texture must parse, the region
                // must be valid and the texture resource must exist; otherwise both values stay as
                // derived from the model.
                if (candidateTexture != null && candidateRegion.valid()
                        && resources.m_213713_(candidateTexture).isPresent()) {
                    texture = candidateTexture;
                    region = candidateRegion;
                    // Stays false for an override file with neither key, so such a file does not
                    // by itself satisfy the backplate requirement.
                    explicit = json.has("texture") || json.has("region");
                }
            } catch (RuntimeException | IOException ignored) {}
        }
        // For example, a kind with no model resource and no override yields `WHOLE` with
        // `explicit` false, so `backplateSample` throws here while `source` returns the full
        // texture.
        if (requireRegion && region == WHOLE && !explicit) {
            throw new IOException("No backplate region for " + kind.id());
        }
        // The decoded texture is closed when this block exits; the returned crop is a separate
        // image that the caller owns.
        try (InputStream input = resources.m_215593_(texture).m_215507_();
             NativeImage image = NativeImage.m_85058_(input)) {
            // Diagnostic logging, enabled only by the `blade_tetra.namedIngotArtReview` system
            // property.
            if (Boolean.getBoolean("blade_tetra.namedIngotArtReview")) {
                LogUtils.getLogger().info(
                        "NAMED_INGOT_ART_SOURCE: {} {} {}",
                        kind.id(), texture, region);
            }
            // Start edges are floored and end edges are ceiled, then clamped to the image. For a
            // 16-pixel-wide image with u0 = 0.25 and u1 = 0.6, x0 = 4 and x1 = ceil(9.6) = 10,
            // giving a 6-pixel-wide crop.
            int x0 = (int) (region.u0 * image.m_84982_());
            int y0 = (int) (region.v0 * image.m_85084_());
            int x1 = Math.min(image.m_84982_(),
                    (int) Math.ceil(region.u1 * image.m_84982_()));
            int y1 = Math.min(image.m_85084_(),
                    (int) Math.ceil(region.v1 * image.m_85084_()));
            // At least one pixel per side, even when rounding collapses a very thin region.
            NativeImage crop = new NativeImage(
                    Math.max(1, x1 - x0), Math.max(1, y1 - y0), true);
            for (int y = 0; y < crop.m_85084_(); y++) {
                for (int x = 0; x < crop.m_84982_(); x++) {
                    crop.m_84988_(x, y, image.m_84985_(x0 + x, y0 + y));
                }
            }
            return crop;
        }
    }

    /**
     * Estimates where the item icon sits on the texture by choosing the UV bounding box of the
     * best face in the `item_blade`, `backplate` or `item_back` groups. It then grows that box
     * with neighbouring coplanar faces. Any failure returns `WHOLE`.
     */
    private static Region iconRegion(ResourceManager resources, LegacyImprintKind kind) {
        try {
            // Without a model resource there is nothing to measure.
            if (resources.m_213713_(kind.model()).isEmpty()) {
                return WHOLE;
            }
            WavefrontObject model = BladeModelManager.getInstance().getModel(kind.model());
            // Models with more than 4096 groups are skipped entirely, and more than 200,000
            // inspected faces ends the scan early. In that case the best region so far is returned
            // without widening.
            if (model.groupObjects.size() > 4096) {
                return WHOLE;
            }
            // Pick the best-scoring UV region among the blade and backplate faces.
            Region best = WHOLE;
            double bestScore = 0.0;
            Face bestFace = null;
            List<Face> candidates = new ArrayList<>();
            int inspected = 0;
            for (var group : model.groupObjects) {
                if (!group.name.equals("item_blade") && !group.name.equals("backplate")
                        && !group.name.equals("item_back")) {
                    continue;
                }
                for (Face face : group.faces) {
                    if (++inspected > 200_000) {
                        return best;
                    }
                    if (face.textureCoordinates == null
                            || face.textureCoordinates.length < 3) {
                        continue;
                    }
                    // Bounds start inverted so the first UV sets them; a face whose UVs are all
                    // null keeps u1 < u0 and fails `valid()`.
                    double u0 = 1.0;
                    double v0 = 1.0;
                    double u1 = 0.0;
                    double v1 = 0.0;
                    for (var uv : face.textureCoordinates) {
                        if (uv == null) {
                            continue;
                        }
                        u0 = Math.min(u0, uv.u);
                        v0 = Math.min(v0, uv.v);
                        u1 = Math.max(u1, uv.u);
                        v1 = Math.max(v1, uv.v);
                    }
                    Region candidate = new Region(u0, v0, u1, v1);
                    double w = u1 - u0;
                    double h = v1 - v0;
                    // Rejects degenerate faces and faces spanning more than 80% of the texture,
                    // which would be no better than the whole image.
                    if (!candidate.valid() || w * h < 0.000001 || w * h > 0.80) {
                        continue;
                    }
                    // Score by projected area, reduced for elongated regions;
                    // backplate groups weigh four times as much.
                    double score = projectedArea(face)
                            * Math.min(w, h) / Math.max(w, h);
                    // Candidates are recorded before the backplate weighting and from all three
                    // groups; they are only used later for widening.
                    candidates.add(face);
                    if (group.name.equals("backplate")
                            || group.name.equals("item_back")) {
                        score *= 4.0;
                    }
                    // The comparison is strict and `bestScore` starts at 0. Faces that are not
                    // flat in z have a projected area of 0, so they can never become the best
                    // face, and on equal scores the first face wins. For example, a projected area
                    // of 2.0 with w = 0.1 and h = 0.4 scores 0.5, or 2.0 in a backplate group.
                    if (score > bestScore) {
                        best = candidate;
                        bestScore = score;
                        bestFace = face;
                    }
                }
            }
            // Widen the best region with coplanar faces sharing an edge with it.
            if (bestFace != null) {
                // This is a single pass in candidate order. Adjacency is always tested against the
                // original best face, and the best face itself matches too, which leaves the box
                // unchanged.
                for (Face face : candidates) {
                    if (!samePlaneAndEdge(bestFace, face)) {
                        continue;
                    }
                    double u0 = best.u0;
                    double v0 = best.v0;
                    double u1 = best.u1;
                    double v1 = best.v1;
                    for (var uv : face.textureCoordinates) {
                        if (uv == null) {
                            continue;
                        }
                        u0 = Math.min(u0, uv.u);
                        v0 = Math.min(v0, uv.v);
                        u1 = Math.max(u1, uv.u);
                        v1 = Math.max(v1, uv.v);
                    }
                    Region joined = new Region(u0, v0, u1, v1);
                    // A union that would exceed 80% of the texture is skipped, but later
                    // candidates can still be merged.
                    if (joined.valid() && (u1 - u0) * (v1 - v0) <= 0.80) {
                        best = joined;
                    }
                }
            }
            return best;
        } catch (RuntimeException | LinkageError ignored) {
            return WHOLE;
        }
    }

    /**
     * Computes the area in the x/y plane by fanning triangles out from vertex 0 and summing each
     * triangle's absolute cross-product half. For example, the unit square (0,0), (1,0), (1,1),
     * (0,1) gives 0.5 + 0.5 = 1.
     */
    private static double projectedArea(Face face) {
        if (face.vertices == null || face.vertices.length < 3) {
            return 0.0;
        }
        var a = face.vertices[0];
        double area = 0.0;
        // Only faces lying in a single z plane have a projected area.
        for (var v : face.vertices) {
            if (Math.abs(v.z - a.z) > 0.001) {
                return 0.0;
            }
        }
        for (int i = 1; i + 1 < face.vertices.length; ++i) {
            var b = face.vertices[i];
            var c = face.vertices[i + 1];
            area += Math.abs((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)) / 2.0F;
        }
        return area;
    }

    /**
     * Face `a` is always the chosen best face, which had a positive area, so its vertex array is
     * non-null here. Face `b` must be flat and lie at the same z within 0.001.
     */
    private static boolean samePlaneAndEdge(Face a, Face b) {
        if (projectedArea(b) <= 0.0 || Math.abs(a.vertices[0].z - b.vertices[0].z) > 0.001) {
            return false;
        }
        int shared = 0;
        // Counts the vertices of `a` that have a match in `b` within a Manhattan distance of
        // 0.001. The `break` stops one vertex of `a` from being counted twice; two matches mean
        // the faces share an edge.
        for (var v : a.vertices) {
            for (var w : b.vertices) {
                if (Math.abs(v.x - w.x) + Math.abs(v.y - w.y) + Math.abs(v.z - w.z)
                        < 0.001) {
                    ++shared;
                    break;
                }
            }
        }
        return shared >= 2;
    }

    /**
     * Works on a `size`×`size` grid taken from the output width and assumes a square output. The
     * iron mask and the source crop are scaled onto that grid, so they may have any resolution.
     */
    static void compose(NativeImage iron, NativeImage source, NativeImage output) {
        int size = output.m_84982_();
        int minX = size;
        int minY = size;
        int maxX = 0;
        int maxY = 0;
        // Finds the bounding box of the mask's opaque pixels; the interior pixels later map this
        // box onto the whole source crop.
        for (int y = 0; y < size; ++y) {
            for (int x = 0; x < size; ++x) {
                if (opaque(iron, x, y, size)) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        long rr = 0;
        long gg = 0;
        long bb = 0;
        long count = 0;
        // Averages the source pixels with alpha of at least 40. Red is in the low byte and blue in
        // bits 16–23, the same layout the output write below uses.
        for (int y = 0; y < source.m_85084_(); ++y) {
            for (int x = 0; x < source.m_84982_(); ++x) {
                int p = source.m_84985_(x, y);
                if (p >>> 24 >= 40) {
                    rr += p & 255;
                    gg += p >>> 8 & 255;
                    bb += p >>> 16 & 255;
                    ++count;
                }
            }
        }
        // Fills transparent spots in the crop; a crop with no such pixels falls back to opaque
        // grey.
        int fallback = count == 0 ? 0xFF999999
                : 0xFF000000 | (int) (bb / count) << 16
                        | (int) (gg / count) << 8 | (int) (rr / count);
        for (int y = 0; y < size; ++y) {
            for (int x = 0; x < size; ++x) {
                if (!opaque(iron, x, y, size)) {
                    output.m_84988_(x, y, 0);
                    continue;
                }
                int metal = iron.m_84985_(
                        x * iron.m_84982_() / size,
                        y * iron.m_85084_() / size);
                // Cells off the grid count as transparent, so pixels on the grid border or beside
                // a hole are edges and keep the unshaded metal colour.
                boolean edge = !opaque(iron, x - 1, y, size)
                        || !opaque(iron, x + 1, y, size)
                        || !opaque(iron, x, y - 1, size)
                        || !opaque(iron, x, y + 1, size);
                if (edge) {
                    output.m_84988_(x, y, metal);
                    continue;
                }
                // The bounding box is stretched over the full source crop. For example, with minX
                // = 2, maxX = 13 and x = 7, u = 5/11 ≈ 0.45, which is column 2 of a 6-wide source.
                double u = (double) (x - minX) / Math.max(1, maxX - minX);
                double v = (double) (y - minY) / Math.max(1, maxY - minY);
                int sx = Math.min(source.m_84982_() - 1,
                        (int) (u * source.m_84982_()));
                int sy = Math.min(source.m_85084_() - 1,
                        (int) (v * source.m_85084_()));
                int pixel = source.m_84985_(sx, sy);
                if (pixel >>> 24 < 40) {
                    pixel = fallback;
                }
                // Weighted luminance of the metal pixel, 30% red, 59% green and 11% blue, in the
                // range 0..255.
                int luminance = ((metal & 255) * 30
                        + (metal >>> 8 & 255) * 59
                        + (metal >>> 16 & 255) * 11) / 100;
                // Gives a light factor from 0.48 for black metal up to 1.13 for white. Very bright
                // metal above 210 also adds 18 to every channel.
                double light = 0.48 + luminance / 255.0 * 0.650;
                int shine = luminance > 210 ? 18 : 0;
                int r = shade(pixel & 255, light, shine);
                int g = shade(pixel >>> 8 & 255, light, shine);
                int b = shade(pixel >>> 16 & 255, light, shine);
                output.m_84988_(x, y, 0xFF000000 | b << 16 | g << 8 | r);
            }
        }
    }

    /**
     * Quantizes down to a multiple of 8 and keeps the result within 24..248. For example, 255 ×
     * 1.13 + 18 = 306 becomes 304 and then 248, while 10 × 0.48 becomes 4 and then 24.
     */
    private static int shade(int value, double light, int shine) {
        return Math.min(248, Math.max(24, (int) (value * light + shine)) / 8 * 8);
    }

    /**
     * Maps a grid cell into the image by integer scaling; cells outside the grid are never opaque.
     * The alpha threshold of 40 is the same one used for source pixels.
     */
    private static boolean opaque(NativeImage image, int x, int y, int size) {
        return x >= 0 && y >= 0 && x < size && y < size
                && image.m_84985_(x * image.m_84982_() / size,
                y * image.m_85084_() / size) >>> 24 >= 40;
    }

    private NamedIngotArtwork() {}
}
