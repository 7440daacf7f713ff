/*
 * Picks the sheath mesh to draw for a mounted blade and sheath, refitting the sheath so it
 * encloses the blade. Public `resolve` calls go through the `PAIRS` cache, keyed by both parts'
 * identities and the target model. `assemble` mounts each part, measures profiles (cached per part
 * in `PROFILES`), asks `NamedBladeSheathAlignment` for a fit and bakes it into the sheath
 * geometry. It accepts the result only if the re-measured shell covers the blade. A null result
 * tells the caller to keep the original rendering, and `clear()` empties both caches.
 */
package dev.velsario.client;

import com.mojang.logging.LogUtils;

import dev.velsario.forging.LegacyImprintKind;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import org.joml.Matrix4f;

final class NamedSheathRender {
    /**
     * A null source denotes the stock part of the target model, so every pair that uses the stock
     * sheath shares one cached profile.
     */
    private record PartKey(Object source, WavefrontObject target, LegacySourceMesh.Component part) {}
    private record PairKey(Object blade, Object sheath, WavefrontObject target) {}

    record Result(LegacyRenderSources.Views views, boolean stockTexture) {}

    /**
     * The weight lambdas show that `PROFILES` counts each entry as 1, while `PAIRS` weighs each
     * result by its triangle count.
     */
    private static final LegacyMeshCache<PartKey, NamedBladeSheathAlignment.Profile>
            PROFILES = new LegacyMeshCache<>(
            384, 384, ignored -> 1);
    private static final LegacyMeshCache<PairKey, Result> PAIRS = new LegacyMeshCache<>(
            192, 160_000, result -> result.views.triangles());

    static Result resolve(
            LegacyImprintKind blade, LegacyImprintKind sheath, WavefrontObject target) {
        // With neither kind named there is nothing to refit, and no cache entry is made.
        if (blade == null && sheath == null) {
            return null;
        }
        return resolve(
                blade == null ? null : LegacyRenderSources.resolve(blade),
                sheath == null ? null : LegacyRenderSources.resolve(sheath),
                target);
    }

    static Result resolve(LegacyRenderSources.Source blade,
                          LegacyRenderSources.Source sheath,
                          WavefrontObject target) {
        // The key uses the sources' identities rather than the source objects.
        PairKey key = new PairKey(identity(blade), identity(sheath), target);
        return PAIRS.get(key, ignored -> assemble(blade, sheath, target));
    }

    private static Result assemble(LegacyRenderSources.Source blade,
                                   LegacyRenderSources.Source sheath,
                                   WavefrontObject target) {
        MountedPart bladePart = part(blade, target, LegacySourceMesh.Component.BLADE);
        MountedPart sheathPart = part(sheath, target, LegacySourceMesh.Component.SAYA);
        // When neither part is named, the stock rendering already applies.
        if (!bladePart.named && !sheathPart.named) {
            return null;
        }
        var edge = profile(bladePart);
        var shell = profile(sheathPart);
        var fit = NamedBladeSheathAlignment.fit(edge, shell);
        if (fit != null && fit.unchanged()) {
            // Already aligned: keep the original rendering.
            return null;
        }
        // When only the blade is named, `sheathPart` is the stock sheath, so this step already
        // refits the stock sheath and the fallback below is not needed.
        Result adapted = build(edge, sheathPart, fit);
        if (adapted != null) {
            return adapted;
        }
        // A named sheath that cannot be fitted is replaced by the target model's stock sheath,
        // refitted the same way if necessary.
        if (sheathPart.named) {
            MountedPart ordinary = part(null, target, LegacySourceMesh.Component.SAYA);
            fit = NamedBladeSheathAlignment.fit(edge, profile(ordinary));
            if (fit != null && fit.unchanged()) {
                // The stock sheath already fits the blade; use it with its
                // stock texture.
                return views(ordinary.layers, true);
            }
            adapted = build(edge, ordinary, fit);
            if (adapted != null) {
                return adapted;
            }
        }
        if (Boolean.getBoolean("blade_tetra.sheathDiagnostics")) {
            LogUtils.getLogger().info(
                    "Named sheath kept original rendering: no verified fit for the mounted blade and sheath");
        }
        return null;
    }

    private record MountedPart(PartKey key, LegacySourceMesh.Layers layers,
                               Matrix4f transform, boolean named) {}

    /**
     * A part becomes named when the render plan mounts it on the target model. Otherwise it falls
     * back to the model's own faces for the group and its `_luminous` variant, with an identity
     * transform.
     */
    private static MountedPart part(LegacyRenderSources.Source source,
                                    WavefrontObject target, LegacySourceMesh.Component part) {
        String group = LegacyRenderSources.worldGroup(part);
        var mounted = source == null
                ? null
                : NamedBladeRenderPlan.mounted(source, part, target, group);
        if (mounted != null) {
            return new MountedPart(new PartKey(source.identity(), target, part),
                    LegacyRenderSources.geometry(source, part, group),
                    mounted.mount().matrix(), true);
        }
        LegacyModelPartRenderer.Part stock = part == LegacySourceMesh.Component.SAYA
                ? LegacyModelPartRenderer.Part.SAYA
                : LegacyModelPartRenderer.Part.BLADE;
        return new MountedPart(new PartKey(null, target, part),
                new LegacySourceMesh.Layers(
                        LegacyModelPartRenderer.modularFaces(target, group, stock),
                        LegacyModelPartRenderer.modularFaces(
                                target, group + "_luminous", stock)),
                new Matrix4f(), false);
    }

    private static NamedBladeSheathAlignment.Profile profile(MountedPart part) {
        // The flag tells the profiler whether it is measuring a sheath.
        return PROFILES.get(part.key, ignored -> NamedBladeSheathAlignment.profile(
                part.layers.reference(), part.transform,
                part.key.part == LegacySourceMesh.Component.SAYA));
    }

    private static Result build(NamedBladeSheathAlignment.Profile blade,
                                MountedPart sheath, NamedBladeSheathAlignment.Fit fit) {
        // Returns null, without baking, when there is no fit or when the base and luminous layers
        // together exceed 8192 faces.
        if (fit == null || sheath.layers.base().size()
                + sheath.layers.luminous().size() > 8192) {
            return null;
        }
        var baked = new LegacySourceMesh.Layers(
                NamedBladeSheathAlignment.bake(
                        sheath.layers.base(), sheath.transform, fit),
                NamedBladeSheathAlignment.bake(
                        sheath.layers.luminous(), sheath.transform, fit));
        // Re-measure after baking and keep only a shell that covers the blade.
        var shell = NamedBladeSheathAlignment.profile(
                baked.reference(), new Matrix4f(), true);
        if (!NamedBladeSheathAlignment.covers(
                blade, shell, blade.length() * 0.005F)) {
            return null;
        }
        // Refitted stock geometry keeps the stock texture.
        return views(baked, !sheath.named);
    }

    private static Result views(LegacySourceMesh.Layers layers, boolean stockTexture) {
        var base = LegacyRenderSources.view("sheath", layers.base());
        var glow = LegacyRenderSources.view("sheath_luminous", layers.luminous());
        // Rejects the result when no view was built, or when a non-empty layer failed to produce
        // one, so a partly built sheath is never returned.
        if ((base == null && glow == null)
                || (base == null && !layers.base().isEmpty())
                || (glow == null && !layers.luminous().isEmpty())) {
            return null;
        }
        return new Result(new LegacyRenderSources.Views(
                base, glow,
                LegacyRenderSources.triangleCount(base)
                        + LegacyRenderSources.triangleCount(glow)),
                stockTexture);
    }

    private static Object identity(LegacyRenderSources.Source source) {
        return source == null ? null : source.identity();
    }

    static void clear() {
        PROFILES.clear();
        PAIRS.clear();
    }

    private NamedSheathRender() {}
}
