/*
 * Builds a self-contained OBJ model and one combined texture atlas for a blade stack whose blade,
 * tsuba or saya come from named legacy sources. bake first records which resources feed each named
 * slot, then loads the stock model and derives a world variant and an inventory icon variant. It
 * builds an atlas with the stock atlas at the left and each distinct source texture placed to its
 * right. For every render state it either mounts the named component's views, remapping their UVs
 * into that source's tile, or falls back to stock faces remapped into the stock region. Remaining
 * stock groups are carried over, required groups and size limits are checked, and the groups are
 * serialized; loaded source images are closed in a finally block whatever happens.
 */
package dev.velsario.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.NamedLegacyParts;
import dev.velsario.visual.MaterialAppearance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Composes generated stock groups with only the specific component views selected by the blade. */
public final class NamedBladeExportAssembler {

    /**
     * Result of bake: the serialized OBJ bytes, the encoded atlas bytes, the source textures in
     * the order they were placed in the atlas, and the input resources recorded for each named
     * slot ("blade", "tsuba", "saya").
     */
    public record Bake(byte[] model, byte[] texture,
                       List<ResourceLocation> sourceTextures, Map<String, List<ResourceLocation>> selectedInputs) {}

    /**
     * Placement of one source texture in the atlas: its pixel size and its left edge x. Every tile
     * starts at row 0, so only a horizontal offset is needed.
     */
    record Tile(int width, int height, int x) {}

    /**
     * Render states processed in this order by bake. States starting with "item_" use the
     * inventory icon geometry and the lower half of the stock texture. "sheath" may instead take
     * the calibrated sheath path.
     */
    private static final List<String> STATES = List.of(
        "blade", "blade_damaged",
        "blade_fragment", "sheath",
        "item_blade", "item_bladens",
        "item_damaged");

    /** Builds the sealed OBJ model and its combined texture atlas for the given stack. */
    public static Bake bake(ItemStack stack, ResourceLocation modelId, ResourceManager resources)
            throws IOException {
        // Only components with a named source get an entry. Components absent from the map render
        // from stock geometry in the state loop.
        NamedLegacyParts parts = NamedLegacyParts.fromStack(stack);
        EnumMap<LegacySourceMesh.Component, LegacyImprintKind> named =
                new EnumMap<>(LegacySourceMesh.Component.class);
        LegacyImprintKind blade = NamedLegacyParts.bladeFromStack(stack);
        if (blade != null) named.put(LegacySourceMesh.Component.BLADE, blade);
        if (parts.tsuba() != null) named.put(LegacySourceMesh.Component.HILT, parts.tsuba());
        if (parts.saya() != null) named.put(LegacySourceMesh.Component.SAYA, parts.saya());
        // A stack with no named blade, tsuba or saya has nothing to embed, so baking fails instead
        // of producing a plain stock model.
        if (named.isEmpty()) throw new IOException("Missing named model sources");

        // Keyed by slot name, in the iteration order of named. Each value comes from sourceInputs.
        LinkedHashMap<String, List<ResourceLocation>> selectedInputs = new LinkedHashMap<>();
        for (var entry : named.entrySet()) {
            LegacyImprintKind kind = entry.getValue();
            String slot = switch (entry.getKey()) {
                case BLADE -> "blade";
                case HILT -> "tsuba";
                case SAYA -> "saya";
            };
            selectedInputs.put(slot, sourceInputs(resources, kind));
        }

        WavefrontObject raw;
        // The raw model is parsed once, and the stream is closed before any derived variants are
        // built.
        try (InputStream stream = resources.m_215593_(modelId).m_215507_()) {
            raw = new WavefrontObject(modelId.toString(), stream);
        }
        MaterialAppearance.TsubaProfile profile = MaterialAppearance.fromStack(stack).tsubaProfile();
        WavefrontObject world = ForgedGuardModel.forProfile(raw, profile);
        // The icon variant is cut to the "item_blade" target before the tsuba profile is applied,
        // so world and inventory geometry get the same guard shape.
        WavefrontObject icon = ForgedGuardModel.forProfile(InventoryBladeModel.forTarget(raw, "item_blade"), profile);
        // May be null. The "sheath" state then falls through to the generic per-component loop
        // with the SAYA component.
        NamedSheathRender.Result calibratedSheath = NamedSheathRender.resolve(blade, parts.saya(), world);
        LinkedHashMap<ResourceLocation, NativeImage> textures = new LinkedHashMap<>();
        try (NativeImage stock = NativeImage.m_85058_(new ByteArrayInputStream(
                MaterialTextureManager.bakeCombinedAtlas(stack, resources)))) {
            int width = stock.m_84982_(), height = stock.m_85084_();
            for (LegacyImprintKind source : named.values()) {
                // Components sharing one texture get a single image and a single atlas tile.
                if (!textures.containsKey(source.texture())) {
                    try (InputStream stream = resources.m_215593_(source.texture()).m_215507_()) {
                        NativeImage image = NativeImage.m_85058_(stream);
                        // An oversized image is closed here because it has not yet entered
                        // textures, and the finally block only closes images stored in the map.
                        if (image.m_84982_() > 2048 || image.m_85084_() > 2048) {
                            image.close();
                            throw new IOException("Source atlas exceeds 2048 pixels");
                        }
                        textures.put(source.texture(), image);
                        width += image.m_84982_();
                        // Tiles sit side by side: widths add up and the atlas height is the
                        // tallest image. Example: a 64-wide stock plus two 32-wide sources gives
                        // width 128.
                        height = Math.max(height, image.m_85084_());
                    }
                }
            }
            // The long product keeps the area check from overflowing int before it is compared
            // with the 8,388,608 pixel limit.
            if (width > 4096 || height > 4096 || (long) width * height > 8_388_608L) {
                throw new IOException("Sealed model atlas exceeds budget");
            }
            LinkedHashMap<ResourceLocation, Tile> locations = new LinkedHashMap<>();
            // Tile offsets start right after the stock region. With the example above, the two
            // sources get x = 64 and x = 96.
            int x = stock.m_84982_();
            for (var entry : textures.entrySet()) {
                locations.put(entry.getKey(), new Tile(entry.getValue().m_84982_(), entry.getValue().m_85084_(), x));
                x += entry.getValue().m_84982_();
            }
            try (NativeImage atlas = new NativeImage(width, height, true)) {
                copy(atlas, stock, 0);
                // Each source is copied at the x offset recorded in its tile, so pixel placement
                // matches the UVs produced later by remap.
                textures.forEach((id, image) -> copy(atlas, image, locations.get(id).x()));
            LinkedHashMap<String, List<Face>> output = new LinkedHashMap<>();
            for (String state : STATES) {
                boolean inventory = state.startsWith("item_");
                // With a calibrated sheath, its views are used directly, with no mount transform.
                // stockTexture decides whether their UVs point into the stock region or into the
                // saya's tile.
                if (state.equals("sheath") && calibratedSheath != null) {
                    LegacyRenderSources.Views views = calibratedSheath.views();
                    if (calibratedSheath.stockTexture()) {
                        append(output, state, stockFaces(faces(views.base()), stock, width, height, false));
                        append(output, state + "_luminous", stockFaces(faces(views.luminous()), stock, width, height, false));
                    } else {
                        var tile = locations.get(parts.saya().texture());
                        append(output, state, assembled(views.base(), null, tile, width, height));
                        append(output, state + "_luminous", assembled(views.luminous(), null, tile, width, height));
                    }
                    continue;
                }
                // Inventory states mount onto the icon variant and world states onto the world
                // variant.
                WavefrontObject target = inventory ? icon : world;
                for (LegacySourceMesh.Component component : components(state)) {
                    LegacyImprintKind kind = named.get(component);
                    // A null mount, either from no named source or from a source that cannot mount
                    // on this state, selects the stock fallback below.
                    NamedBladeRenderPlan.Mounted mounted = kind == null ? null
                            : NamedBladeRenderPlan.mounted(LegacyRenderSources.resolve(kind), component, target, state);
                    if (mounted == null) {
                        // The stock faces are gathered first because they are needed both for the
                        // empty-fallback check and for the output.
                        List<Face> fallback = LegacyModelPartRenderer.modularFaces(
                                target, state, stockPart(component));
                        // A named component in one of these three states has no acceptable
                        // substitute. Stock geometry there would silently drop the named part.
                        if (kind != null && List.of("blade", "sheath", "item_blade").contains(state)) {
                            throw new IOException("Cannot embed a named source without its required "
                                    + state + " geometry: " + kind.id());
                        }
                        // "blade_fragment" is exempt, so a named blade may legitimately have no
                        // fragment geometry at all.
                        if (fallback.isEmpty() && kind != null && !state.equals("blade_fragment")) {
                            throw new IOException("Missing model fallback for " + kind.id() + " / " + state);
                        }
                        append(output, state, stockFaces(fallback, stock, width, height, inventory));
                        continue;
                    }
                    var tile = locations.get(kind.texture());
                    // Base and luminous views share one mount and one tile. Luminous faces go to a
                    // separate "<state>_luminous" group.
                    append(output, state, assembled(mounted.views().base(), mounted.mount(), tile, width, height));
                    append(output, state + "_luminous", assembled(mounted.views().luminous(), mounted.mount(), tile, width, height));
                }
            }
            // Keep any remaining stock groups that are not one of the handled states.
            for (GroupObject group : world.groupObjects) {
                // Groups already produced, or named like a handled state, are skipped so stock
                // copies never duplicate or override assembled ones. Icon groups are left for the
                // icon pass.
                if (group == null || group.faces == null || group.faces.isEmpty()
                        || InventoryBladeModel.isIcon(group.name) || output.containsKey(group.name)
                        || STATES.contains(group.name)) continue;
                append(output, group.name, stockFaces(group.faces, stock, width, height, false));
            }
            // Mirrors the world pass but keeps only icon groups from the icon variant, remapped
            // into the inventory half of the stock texture.
            for (GroupObject group : icon.groupObjects) {
                if (group == null || group.faces == null || group.faces.isEmpty()
                        || !InventoryBladeModel.isIcon(group.name) || output.containsKey(group.name)
                        || STATES.contains(group.name)) continue;
                append(output, group.name, stockFaces(group.faces, stock, width, height, true));
            }
            // These three groups are required. Because append never creates empty groups, a state
            // that produced no faces counts as missing.
            if (!output.containsKey("blade") || !output.containsKey("sheath") || !output.containsKey("item_blade")) {
                throw new IOException("Incomplete sealed model groups");
            }
            byte[] model = RuntimeWavefrontViewFactory.serialize(output).getBytes(StandardCharsets.UTF_8);
            // The size limit is checked on the UTF-8 bytes, not on the string length.
            if (model.length > 8_388_608) throw new IOException("Sealed OBJ exceeds archive asset limit");
            // The atlas is encoded while it is still open inside its try block. The copied lists
            // and map detach the result from the local collections.
            return new Bake(model, atlas.m_85121_(), List.copyOf(textures.keySet()), Map.copyOf(selectedInputs));
            }
        } finally {
            textures.values().forEach(NativeImage::close);
        }
    }

    /**
     * Inputs that determine a named source's output: the geometry chosen by its rules, its
     * texture, and whichever rule adapters exist. For a model path "m" these are
     * velsario/legacy_models/m.json and velsario/legacy_models/m/<name namespace>/<name
     * path>.json, both in the model's namespace.
     */
    static List<ResourceLocation> sourceInputs(ResourceManager resources, LegacyImprintKind kind) throws IOException {
        LegacyModelRules rules = LegacyModelRules.load(resources, kind);
        // The geometry actually used can differ from kind.model(), because the rules may redirect
        // it. Recording it makes a changed target show up as a changed input.
        ResourceLocation actualGeometry = rules.geometryModel(kind.model());
        ArrayList<ResourceLocation> paths = new ArrayList<>();
        paths.add(actualGeometry);
        paths.add(kind.texture());
        String prefix = "velsario/legacy_models/" + kind.model().m_135815_();
        ResourceLocation defaultRules = ResourceLocation.fromNamespaceAndPath(
                kind.model().m_135827_(), prefix + ".json");
        ResourceLocation namedRules = ResourceLocation.fromNamespaceAndPath(
                kind.model().m_135827_(), prefix + "/" + kind.name().m_135827_()
                        + "/" + kind.name().m_135815_() + ".json");
        // Rule files are listed only when the resource manager finds them, so absent adapters add
        // no inputs.
        for (ResourceLocation adapter : List.of(defaultRules, namedRules)) {
            if (resources.m_213713_(adapter).isPresent()) paths.add(adapter);
        }
        return List.copyOf(paths);
    }

    /**
     * Components assembled per state. "sheath" uses only the saya and "blade_fragment" only the
     * blade. "item_blade" shows all three, and every other state, for example "blade_damaged",
     * uses blade and hilt.
     */
    private static List<LegacySourceMesh.Component> components(String state) {
        return switch (state) {
            case "sheath" -> List.of(LegacySourceMesh.Component.SAYA);
            case "blade_fragment" -> List.of(LegacySourceMesh.Component.BLADE);
            case "item_blade" -> List.of(LegacySourceMesh.Component.BLADE, LegacySourceMesh.Component.HILT, LegacySourceMesh.Component.SAYA);
            default -> List.of(LegacySourceMesh.Component.BLADE, LegacySourceMesh.Component.HILT);
        };
    }

    private static LegacyModelPartRenderer.Part stockPart(LegacySourceMesh.Component part) {
        return switch (part) {
            case BLADE -> LegacyModelPartRenderer.Part.BLADE;
            case HILT -> LegacyModelPartRenderer.Part.HILT;
            case SAYA -> LegacyModelPartRenderer.Part.SAYA;
        };
    }

    /**
     * A null view yields no faces, and a null mount leaves positions unchanged through an identity
     * matrix. The calibrated sheath path relies on this.
     */
    static List<Face> assembled(WavefrontObject view, LegacyMeshFrame.Mount mount, Tile tile, int width, int height)
            throws IOException {
        if (view == null) return List.of();
        Matrix4f matrix = mount == null ? new Matrix4f() : mount.matrix();
        return remap(faces(view), matrix, tile, width, height);
    }

    /**
     * Produces new faces with transformed positions and normals and UVs moved into the tile's
     * region of the atlas. Any non-finite value, missing UV or UV outside [0,1] aborts the bake
     * with an IOException.
     */
    static List<Face> remap(List<Face> faces, Matrix4f matrix, Tile tile, int width, int height)
            throws IOException {
        ArrayList<Face> out = new ArrayList<>();
        // Normals are transformed with the normal matrix of the mount transform.
        Matrix3f normalMatrix = matrix.normal(new Matrix3f());
        for (Face input : faces) {
            Face face = new Face();
            face.vertices = new Vertex[input.vertices.length];
            // Normals are optional per face. Positions and UVs are required for every vertex.
            face.vertexNormals = input.vertexNormals == null ? null : new Vertex[input.vertices.length];
            face.textureCoordinates = new TextureCoordinate[input.vertices.length];
            for (int i = 0; i < input.vertices.length; i++) {
                Vertex v = input.vertices[i];
                Vector3f point = matrix.transformPosition(new Vector3f(v.x, v.y, v.z));
                if (!Float.isFinite(point.x) || !Float.isFinite(point.y) || !Float.isFinite(point.z)) {
                    throw new IOException("Named source has a non-finite mounted vertex");
                }
                face.vertices[i] = new Vertex(point.x, point.y, point.z);
                // Missing normal entries stay null in the output instead of failing.
                if (face.vertexNormals != null && i < input.vertexNormals.length && input.vertexNormals[i] != null) {
                    Vertex nativeNormal = input.vertexNormals[i];
                    Vector3f normal = normalMatrix.transform(new Vector3f(nativeNormal.x, nativeNormal.y, nativeNormal.z)).normalize();
                    if (!Float.isFinite(normal.x) || !Float.isFinite(normal.y) || !Float.isFinite(normal.z)) {
                        throw new IOException("Invalid source normal");
                    }
                    face.vertexNormals[i] = new Vertex(normal.x, normal.y, normal.z);
                }
                if (input.textureCoordinates == null || i >= input.textureCoordinates.length
                        || input.textureCoordinates[i] == null) {
                    throw new IOException("Named source has an untextured face");
                }
                TextureCoordinate uv = input.textureCoordinates[i];
                // UVs outside [0,1] would sample neighbouring tiles in the combined atlas, so
                // repeating UVs are rejected.
                if (!Float.isFinite(uv.u) || !Float.isFinite(uv.v) || uv.u < 0f || uv.u > 1f || uv.v < 0f || uv.v > 1f) {
                    throw new IOException("Named source UV repeat/overflow is not portable yet");
                }
                // Example: tile x=64, 32x64, in a 128x128 atlas. uv (0.5, 0.25) becomes u = (64 +
                // 16) / 128 = 0.625 and v = 0.25 * 64 / 128 = 0.125.
                face.textureCoordinates[i] = new TextureCoordinate(
                        (tile.x() + uv.u * tile.width()) / width,
                        uv.v * tile.height() / height);
            }
            out.add(face);
        }
        return out;
    }

    private static List<Face> faces(WavefrontObject view) {
        if (view == null) return List.of();
        // All groups of the view are flattened into one list, dropping group names.
        return view.groupObjects.stream().flatMap(group -> group.faces.stream()).toList();
    }

    /**
     * Remaps stock geometry UVs into the stock region of the combined atlas. World geometry uses the
     * upper half of the stock texture, inventory geometry the lower half.
     */
    static List<Face> stockFaces(List<Face> faces, NativeImage stock, int width, int height, boolean inventory) {
        // Only UVs are rebuilt. The vertex, normal and face-normal arrays are the input's own
        // references, shared with the input faces.
        ArrayList<Face> out = new ArrayList<>();
        for (Face input : faces) {
            Face face = new Face();
            face.vertices = input.vertices;
            face.vertexNormals = input.vertexNormals;
            face.faceNormal = input.faceNormal;
            face.textureCoordinates = new TextureCoordinate[input.vertices.length];
            for (int i = 0; i < input.vertices.length; i++) {
                TextureCoordinate uv = input.textureCoordinates == null ? null : input.textureCoordinates[i];
                // Unlike remap, stock UVs are not range-checked, only required to be present and
                // finite. This failure is an unchecked exception, not an IOException.
                if (uv == null || !Float.isFinite(uv.u) || !Float.isFinite(uv.v)) {
                    throw new IllegalArgumentException("Stock model contains an untextured face");
                }
                // Example: a 64x128 stock texture in a 128x128 atlas with uv (0.5, 0.5). World
                // gives u = 32/128 = 0.25 and v = 32/128 = 0.25; inventory adds 64 rows, giving v
                // = 0.75.
                face.textureCoordinates[i] = new TextureCoordinate(
                        uv.u * stock.m_84982_() / width,
                        (uv.v * stock.m_85084_() / 2f + (inventory ? stock.m_85084_() / 2f : 0f)) / height);
            }
            out.add(face);
        }
        return out;
    }

    private static void append(Map<String, List<Face>> all, String name, List<Face> faces) {
        // Empty face lists never create a group, which keeps the containsKey checks in bake
        // meaningful. A name appended twice accumulates faces.
        if (!faces.isEmpty()) all.computeIfAbsent(name, k -> new ArrayList<>()).addAll(faces);
    }

    /**
     * Copies every pixel of src into dst starting at column dx, row 0. Callers must size dst so
     * the whole source fits.
     */
    static void copy(NativeImage dst, NativeImage src, int dx) {
        for (int y = 0; y < src.m_85084_(); y++) {
            for (int x = 0; x < src.m_84982_(); x++) dst.m_84988_(dx + x, y, src.m_84985_(x, y));
        }
    }

    private NamedBladeExportAssembler() {}
}
