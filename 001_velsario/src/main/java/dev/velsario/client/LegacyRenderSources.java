/*
 * Resolves a named blade kind into a renderable Source and derives per-part geometry, built OBJ
 * views and support verdicts from it. Each stage is memoised in its own LegacyMeshCache. Parsed
 * OBJs are keyed by location, Sources by kind, and the derived data by the Source's identity
 * object plus part and group. A verdict is computed in analyze by walking geometry, then views,
 * then anchors. Every entry point that touches the caches synchronizes on the class, so nested
 * calls such as views calling geometry re-enter the same lock, and clear empties all five caches
 * together.
 */
package dev.velsario.client;

import dev.velsario.forging.LegacyCalibrationProfile;
import dev.velsario.forging.LegacyImprintKind;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

final class LegacyRenderSources {
    /**
     * Raw OBJ files larger than 8 MiB are refused before parsing.
     */
    private static final int MAX_OBJ_BYTES = 8 * 1024 * 1024;
    /**
     * Keyed by geometry location, so kinds that share a model reuse one parse. Each cache is given
     * numeric bounds and a weight function; here the weight is the triangle count.
     */
    private static final LegacyMeshCache<ResourceLocation, WavefrontObject> PARSED
            = new LegacyMeshCache<>(96, 180_000, LegacyRenderSources::triangleCount);
    private static final LegacyMeshCache<LegacyImprintKind, Source> SOURCES
            = new LegacyMeshCache<>(96, 160_000, Source::triangles);
    /**
     * Entries are weighed by the face count of both layers.
     */
    private static final LegacyMeshCache<ViewKey, LegacySourceMesh.Layers> GEOMETRY
            = new LegacyMeshCache<>(320, 180_000, LegacyRenderSources::count);
    private static final LegacyMeshCache<ViewKey, Views> VIEWS
            = new LegacyMeshCache<>(320, 180_000, Views::triangles);
    /**
     * Each verdict weighs 1, since it holds no mesh data.
     */
    private static final LegacyMeshCache<ViewKey, Support> COVERAGE
            = new LegacyMeshCache<>(384, 384, ignored -> 1);

    enum Support { FULL, PARTIAL, NEEDS_ADAPTER, UNSUPPORTED, MISSING_RESOURCE }

    /**
     * load produces one of two shapes: a mesh with a null failure, or a null mesh with a reason
     * and a failure. The identity is a fresh Object per Source, so cached geometry, views and
     * verdicts belong to this exact instance and are never shared with a reloaded Source.
     */
    record Source(LegacySourceMesh mesh, int triangles, String reason,
                  Support failure, Object identity) {
        Source(LegacySourceMesh mesh, int triangles, String reason, Support failure) {
            this(mesh, triangles, reason, failure, new Object());
        }

        Support support(LegacySourceMesh.Component part) {
            return LegacyRenderSources.coverage(this, part);
        }

        /**
         * Checks run in order: no mesh returns the stored failure, then missing faces, then failed
         * views, then anchors, then the blade's damaged view. For example, a hilt with no faces
         * while the blade has some gives NEEDS_ADAPTER rather than UNSUPPORTED.
         */
        private Support analyze(LegacySourceMesh.Component part) {
            if (mesh == null) return failure;
            var faces = LegacyRenderSources.geometry(this, part, worldGroup(part));
            if (faces.empty()) {
                if (part == LegacySourceMesh.Component.BLADE
                        && mesh.ambiguousBlade) return Support.NEEDS_ADAPTER;
                return part == LegacySourceMesh.Component.HILT
                        && !LegacyRenderSources.geometry(this, LegacySourceMesh.Component.BLADE,
                        "blade").empty() ? Support.NEEDS_ADAPTER : Support.UNSUPPORTED;
            }
            // Faces alone are not enough, because view returns null when building from them
            // throws.
            if (views(this, part, worldGroup(part)).empty()) return Support.UNSUPPORTED;
            // Anchor the part relative to the blade origin when a blade frame exists.
            var blade = mesh.anchor(LegacySourceMesh.Component.BLADE,
                    geometry(this, LegacySourceMesh.Component.BLADE, "blade").reference(), null);
            // A part whose anchor cannot be resolved, measured from the blade's origin when the
            // blade has one, needs an adapter.
            if (mesh.anchor(part, faces.reference(), blade == null
                    ? null : blade.origin()) == null) return Support.NEEDS_ADAPTER;
            // A blade with no damaged-state view still renders, but only partially.
            if (part == LegacySourceMesh.Component.BLADE
                    && views(this, part, "blade_damaged").empty()) return Support.PARTIAL;
            return Support.FULL;
        }
    }

    record Views(WavefrontObject base, WavefrontObject luminous, int triangles) {
        boolean empty() { return base == null && luminous == null; }
    }

    private record ViewKey(Object identity,
                           LegacySourceMesh.Component part,
                           String group) {}

    /**
     * Keyed by the part's world group, so each Source and part gets exactly one verdict.
     */
    private static synchronized Support coverage(Source source,
                                                 LegacySourceMesh.Component part) {
        return COVERAGE.get(new ViewKey(source.identity, part, worldGroup(part)),
                key -> source.analyze(key.part));
    }

    static synchronized Source resolve(LegacyImprintKind kind) {
        return SOURCES.get(kind, LegacyRenderSources::load);
    }

    /**
     * The cached Source is returned when there is no mesh or its profile already matches.
     * Otherwise a copy of the kind carrying the given profile is resolved through the same SOURCES
     * cache.
     */
    static synchronized Source preview(LegacyImprintKind kind,
                                       LegacyCalibrationProfile profile) {
        Source resolved = resolve(kind);
        if (resolved.mesh == null || profile.equals(resolved.mesh.profile)) {
            return resolved;
        }
        return resolve(new LegacyImprintKind(kind.id(), kind.name(),
                kind.model(), kind.texture(), kind.material(), profile,
                kind.baseAttack(), kind.maxDamage(), kind.slashArt(),
                kind.specialEffects()));
    }

    /**
     * The geometry model defaults to the kind's own model. The model resource is checked before
     * the texture, then parsed through PARSED. Any RuntimeException becomes UNSUPPORTED with its
     * exception class name as the reason.
     */
    private static Source load(LegacyImprintKind kind) {
        try {
            ResourceManager resources = Minecraft.m_91087_().m_91098_();
            LegacyModelRules rules = LegacyModelRules.load(resources, kind);
            ResourceLocation geometryModel = rules.geometryModel(kind.model());
            if (resources.m_213713_(geometryModel).isEmpty()) {
                return new Source(null, 0, "missing model resource",
                        Support.MISSING_RESOURCE);
            }
            if (resources.m_213713_(kind.texture()).isEmpty()) {
                return new Source(null, 0, "missing texture resource",
                        Support.MISSING_RESOURCE);
            }
            WavefrontObject model = PARSED.get(geometryModel,
                    LegacyRenderSources::parse);
            // A null model covers an OBJ over 8 MiB, one over 32768 triangles, and any parse
            // failure.
            if (model == null) {
                return new Source(null, 0, "invalid OBJ or mesh budget",
                        Support.UNSUPPORTED);
            }
            return new Source(new LegacySourceMesh(model, rules, kind.defaultProfile()),
                    triangleCount(model), "", null);
        } catch (RuntimeException failure) {
            return new Source(null, 0, "cannot use model: "
                    + failure.getClass().getSimpleName(), Support.UNSUPPORTED);
        }
    }

    private static WavefrontObject parse(ResourceLocation location) {
        try (InputStream stream = Minecraft.m_91087_()
                .m_91098_().m_215595_(location)) {
            // Reading one byte past the cap detects oversize without reading the whole stream.
            byte[] bytes = stream.readNBytes(MAX_OBJ_BYTES + 1);
            if (bytes.length > MAX_OBJ_BYTES) return null;
            WavefrontObject model = new WavefrontObject(location.toString(),
                    new ByteArrayInputStream(bytes));
            return triangleCount(model) <= 32_768 ? model : null;
        } catch (Exception failure) {
            return null;
        }
    }

    /**
     * An item_ group with no explicit icon falls back to world geometry. item_damaged on the blade
     * becomes blade_damaged, and any other case becomes the world group, so item_blade for SAYA
     * becomes sheath. The cache key uses the redirected group, so fallbacks share entries with the
     * world geometry.
     */
    static synchronized LegacySourceMesh.Layers geometry(
            Source source, LegacySourceMesh.Component part, String group) {
        if (group.startsWith("item_")
                && !source.mesh.hasExplicitIcon(part, group)) {
            group = group.equals("item_damaged")
                    && part == LegacySourceMesh.Component.BLADE
                    ? "blade_damaged" : worldGroup(part);
        }
        return GEOMETRY.get(new ViewKey(source.identity, part, group),
                key -> source.mesh.geometry(key.part, key.group));
    }

    static synchronized Views views(Source source,
                                     LegacySourceMesh.Component part, String group) {
        // The base view is named after the group and the luminous view adds a _luminous suffix.
        // The two triangle counts are summed for the cache weight.
        return VIEWS.get(new ViewKey(source.identity, part, group), key -> {
            var layers = geometry(source, key.part, key.group);
            WavefrontObject base = view(key.group, layers.base());
            WavefrontObject luminous = view(key.group + "_luminous", layers.luminous());
            return new Views(base, luminous,
                    triangleCount(base) + triangleCount(luminous));
        });
    }

    /**
     * Returns null for no faces or a failed build, which Views.empty reports as nothing to draw.
     */
    static WavefrontObject view(String group, List<Face> faces) {
        if (faces.isEmpty()) return null;
        try {
            return RuntimeWavefrontViewFactory.create(group, faces);
        } catch (RuntimeException failure) {
            return null;
        }
    }

    private static int count(LegacySourceMesh.Layers layers) {
        return layers.base().size() + layers.luminous().size();
    }

    /**
     * Counts a face with n vertices as n − 2 triangles and never less than 1: a quad gives 2 and a
     * triangle gives 1. Null groups, faces and vertex arrays are skipped.
     */
    static int triangleCount(WavefrontObject model) {
        if (model == null || model.groupObjects == null) return 0;
        int count = 0;
        for (GroupObject group : model.groupObjects) {
            if (group == null || group.faces == null) continue;
            for (Face face : group.faces) {
                if (face != null && face.vertices != null) {
                    count += Math.max(1, face.vertices.length - 2);
                }
            }
        }
        return count;
    }

    /**
     * SAYA maps to the sheath group and every other component maps to blade.
     */
    static String worldGroup(LegacySourceMesh.Component part) {
        return part == LegacySourceMesh.Component.SAYA ? "sheath" : "blade";
    }

    static synchronized void clear() {
        PARSED.clear(); SOURCES.clear(); GEOMETRY.clear();
        VIEWS.clear(); COVERAGE.clear();
    }

    private LegacyRenderSources() {}
}
