/*
 * Draws a sword model for a render override event by mixing faces of the stock model with salvaged
 * fish meshes, named legacy parts and a guard mesh refitted from another source. renderFish is the
 * entry point. It cancels the event and works out which stock faces to drop or clip so they do not
 * overlap the replacements, then draws each replacement in its own pass between the pose calls at
 * its start and in its finally block. For inventory icons it first fits the whole assembly to a
 * frame derived from the lowest tip of blade or sheath. Derived face lists are wrapped as views
 * and held in the shared VIEWS cache, keyed by FishKey, until clear empties it. The remaining
 * static helpers select faces by group name, region or X range.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.NamedLegacyParts;
import dev.velsario.item.SaltyFishParts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class LegacyModelPartRenderer {
    /**
     * Regions chosen in modularFaces; HILT selects the union of the TSUBA and TSUKA selections.
     */
    enum Part {BLADE, TSUBA, TSUKA, SAYA, HILT}

    /**
     * Derived views keyed by FishKey, shared by every render call; fishView is the only reader and
     * hands the cache a loader that wraps a face list as a view, and clear() empties it.
     */
    private static final LegacyMeshCache<FishKey, WavefrontObject> VIEWS =
            new LegacyMeshCache<>(160, 100_000, LegacyRenderSources::triangleCount);

    private LegacyModelPartRenderer() {
    }

    /**
     * Target names handled here; renderFish gives "sheath" its own branch and maps the item_
     * targets onto blade groups.
     */
    public static boolean supports(String target) {
        return "blade".equals(target)
                || "blade_damaged".equals(target)
                || "blade_fragment".equals(target)
                || "sheath".equals(target)
                || "item_blade".equals(target)
                || "item_bladens".equals(target)
                || "item_damaged".equals(target);
    }

    static void renderFish(
            RenderOverrideEvent event,
            SaltyFishParts.Length salvagedBlade,
            SaltyFishParts.Length salvagedSaya,
            LegacyImprintKind fishTsuba,
            ResourceLocation fallbackTexture,
            ResourceLocation fallbackLuminousTexture) {
        var target = event.getOriginalTarget();
        var namedParts = NamedLegacyParts.fromStack(event.getStack());
        var namedBlade = NamedLegacyParts.bladeFromStack(event.getStack());
        // A tsuba named on the stack takes precedence over the fish tsuba passed in.
        var tsuba = namedParts.tsuba() != null ? namedParts.tsuba() : fishTsuba;
        // Cancelled on every path before any drawing, including the sheath branch.
        event.setCanceled(true);
        // For the sheath target a salvaged saya replaces the sheath entirely; otherwise a named
        // saya is mounted or the stock sheath drawn, with no icon framing.
        if ("sheath".equals(target)) {
            if (salvagedSaya == null) {
                drawNamedOrStockSaya(event, namedParts.saya(), fallbackTexture, fallbackLuminousTexture);
            } else {
                drawFish(event, salvagedSaya, "saya", target, null);
            }
            return;
        }

        boolean inventoryIcon = InventoryBladeModel.isIcon(target);
        boolean iconSheath = inventoryIcon && !"item_bladens".equals(target) && !"item_damaged".equals(target);
        // item_damaged maps to blade_damaged, other icon targets to blade, and world targets such
        // as blade_fragment keep their own name as the group.
        String bladeGroup = "item_damaged".equals(target)
                ? "blade_damaged"
                : inventoryIcon ? "blade" : target;

        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // The call in finally always follows the one above, even when a draw throws.
        try {
            if (inventoryIcon) {
                // The frame depends on the salvaged parts, so a longer fish blade or saya gives a
                // smaller scale to fit the same icon span.
                FishIconFrame frame = fishIconFrame(event.getOriginalModel(), salvagedBlade, salvagedSaya,
                        bladeGroup, iconSheath);
                pose.m_252880_(0.0f, 0.0f, 16.0f);
                pose.m_252781_(Axis.f_252403_.m_252977_(135.0f));
                pose.m_85841_(frame.scale(), frame.scale(), frame.scale());
                pose.m_252880_(frame.offset(), -4.0f, 0.0f);
            }
            // With an icon sheath, the saya tip X clips stock and fish steel so only the part
            // below that X is drawn; null when no sheath is drawn or the stock sheath has no
            // usable extent.
            Float sayaTipToHide = iconSheath ? fishCover(event.getOriginalModel(), salvagedSaya) : null;
            WavefrontObject replacementTsuba = fishGuard(tsuba, bladeGroup);
            // A named long blade is used only with no salvaged blade and no tip to hide, so icons
            // with a sheath keep the stock blade, clipped at the tip, instead of a named one.
            NamedBladeRenderPlan.Mounted namedLongBlade = salvagedBlade == null && sayaTipToHide == null
                    ? mounted(event, namedBlade, LegacySourceMesh.Component.BLADE, bladeGroup)
                    : null;
            // Flags for the stock pass: when only a tip clip applies, the stock blade stays and is
            // clipped rather than removed.
            boolean stockBladeReplaced = salvagedBlade != null || namedLongBlade != null;
            boolean stockGuardReplaced = replacementTsuba != null;
            drawStockFishAssembly(event, bladeGroup, stockBladeReplaced, stockGuardReplaced, sayaTipToHide,
                    fallbackTexture, fallbackLuminousTexture);
            if (salvagedBlade != null) {
                // Replacement blades are skipped when the dispersed fraction is at or below 0.001;
                // the stock steel is already removed then, so no blade appears.
                if (SenbonzakuraDispersedRender.bladeFraction(event.getStack(), target) > 0.001f) {
                    drawFish(event, salvagedBlade, "blade", bladeGroup, sayaTipToHide);
                }
            } else if (namedLongBlade != null
                    && SenbonzakuraDispersedRender.bladeFraction(event.getStack(), target) > 0.001f) {
                NamedBladeRenderPlan.drawMounted(
                        event, bladeGroup, LegacySourceMesh.Component.BLADE, namedBlade, namedLongBlade);
            }
            // replacementTsuba is non-null only when tsuba is non-null, so tsuba.texture() is
            // never reached with a null tsuba; the guard gets no luminous pass.
            if (stockGuardReplaced) {
                drawFishPass(event, replacementTsuba, bladeGroup, tsuba.texture(), null);
            }
            // The icon sheath is drawn last, after blade and guard.
            if (iconSheath) {
                if (salvagedSaya == null) {
                    drawNamedOrStockSaya(event, namedParts.saya(), fallbackTexture, fallbackLuminousTexture);
                } else {
                    drawFish(event, salvagedSaya, "saya", "sheath", null);
                }
            }
        } finally {
            pose.m_85849_();
        }
    }

    /**
     * With nothing replaced or clipped the stock model is drawn as is, with no cache entry;
     * otherwise the filtered faces are cached under a key holding every flag and the tip, so each
     * combination gets its own view, and both paths also draw the luminous texture.
     */
    private static void drawStockFishAssembly(
            RenderOverrideEvent event, String name, boolean replaceBlade, boolean replaceGuard,
            Float sayaTipToHide, ResourceLocation fallbackTexture, ResourceLocation fallbackLuminousTexture) {
        WavefrontObject source = event.getModel();
        if (!replaceBlade && !replaceGuard && sayaTipToHide == null) {
            drawFishPass(event, source, name, fallbackTexture, fallbackLuminousTexture);
            return;
        }
        var key = new FishKey(source, name, replaceBlade, replaceGuard, sayaTipToHide);
        WavefrontObject stock = fishView(key, name, () -> stockFishFaces(
                source, name, replaceBlade, replaceGuard, sayaTipToHide));
        drawFishPass(event, stock, name, fallbackTexture, fallbackLuminousTexture);
    }

    record FishIconFrame(float scale, float offset) {
    }

    /**
     * Maps the interval from the lowest tip to X 42 onto a length of 142, with offset the negated
     * midpoint of that interval. A stock tip falls back to -282 (blade) or -294 (sheath) without a
     * valid extent, and a salvaged blade in the damaged group uses -122. Example: bladeTip -282
     * gives scale 142/324 ≈ 0.438 and offset 120; a stock sheath at -294 is lower, giving 142/336
     * ≈ 0.423 and offset 126.
     */
    static FishIconFrame fishIconFrame(
            WavefrontObject original, SaltyFishParts.Length salvagedBlade, SaltyFishParts.Length salvagedSaya,
            String bladeGroup, boolean drawSheath) {
        var baseBlade = bounds(faces(original, bladeGroup));
        var baseSaya = bounds(faces(original, "sheath"));
        float bladeTip = salvagedBlade == null
                ? (baseBlade.valid() ? baseBlade.min() : -282.0f)
                : "blade_damaged".equals(bladeGroup) ? -122.0f : salvagedBlade.bladeTip;
        if (drawSheath) {
            float backTip = salvagedSaya == null
                    ? (baseSaya.valid() ? baseSaya.min() : -294.0f)
                    : salvagedSaya.sayaTip;
            bladeTip = Math.min(bladeTip, backTip);
        }
        float scale = 142.0f / (42.0f - bladeTip);
        return new FishIconFrame(scale, -(42.0f + bladeTip) * 0.5f);
    }

    /**
     * X coordinate of the saya tip, from the salvaged saya or else from the stock sheath.
     * Returns null when neither gives one.
     */
    static Float fishCover(WavefrontObject original, SaltyFishParts.Length salvagedSaya) {
        if (salvagedSaya != null) return (float) salvagedSaya.sayaTip;
        var origin = bounds(faces(original, "sheath"));
        return origin.valid() ? origin.min() : null;
    }

    /**
     * Stock faces of the group without the replaced guard or blade steel. Steel faces
     * are clipped to the part below the cover coordinate when one is given.
     */
    static List<Face> stockFishFaces(
            WavefrontObject source, String group, boolean hideBlade, boolean hideGuard, Float coverTo) {
        // No hiding and no clip returns the group's faces unfiltered in the new list from faces.
        if (!hideBlade && !hideGuard && coverTo == null) {
            return faces(source, group);
        }
        var out = new ArrayList<Face>();
        for (Face face : faces(source, group)) {
            // The guard test comes first, so a guard face is dropped even when it is also steel;
            // non-steel faces stay whole even with a cover coordinate.
            if (hideGuard && InventoryGuardGeometry.isGuard(face)) continue;
            if (!DispersedBladeGeometry.steel(face)) {
                out.add(face);
                continue;
            }
            // Hiding the blade drops all steel faces, so the cover clip only affects a kept blade.
            if (hideBlade) continue;
            if (coverTo == null) {
                out.add(face);
            } else {
                out.addAll(clipBefore(face, coverTo));
            }
        }
        return out;
    }

    /**
     * A null kind gives null, which callers treat as nothing to mount; otherwise the kind's render
     * source is mounted against the group of the event's original model rather than
     * event.getModel().
     */
    private static NamedBladeRenderPlan.Mounted mounted(
            RenderOverrideEvent event, LegacyImprintKind kind,
            LegacySourceMesh.Component component, String group) {
        return kind == null ? null : NamedBladeRenderPlan.mounted(
                LegacyRenderSources.resolve(kind), component, event.getOriginalModel(), group);
    }

    private static void drawNamedOrStockSaya(
            RenderOverrideEvent event, LegacyImprintKind kind,
            ResourceLocation fallbackTexture, ResourceLocation fallbackLuminousTexture) {
        var component = LegacySourceMesh.Component.SAYA;
        var mounted = mounted(event, kind, component, "sheath");
        // A null mount falls back to the stock sheath of event.getModel() with the fallback
        // textures.
        if (mounted == null) {
            drawFishPass(event, event.getModel(), "sheath", fallbackTexture, fallbackLuminousTexture);
        } else {
            NamedBladeRenderPlan.drawMounted(event, "sheath", component, kind, mounted);
        }
    }

    /**
     * Builds a guard from the first 28% of the named source's hilt span, turned into the mesh's
     * local frame and fitted into a fixed slot of the stock model. Returns null for no kind, the
     * blade_fragment group or a source without a mesh; an unusable hilt span or extent yields a
     * view of an empty face list, cached per source identity and group like any other.
     */
    static WavefrontObject fishGuard(LegacyImprintKind kind, String group) {
        if (kind == null || "blade_fragment".equals(group)) {
            return null;
        }
        var source = LegacyRenderSources.resolve(kind);
        if (source.mesh() == null) {
            return null;
        }
        var key = new FishKey(source.identity(), group, false, false, null);
        return fishView(key, group, () -> {
            var mesh = source.mesh();
            var hilt = LegacyRenderSources.geometry(
                    source, LegacySourceMesh.Component.HILT, "blade").reference();
            var hiltSpan = mesh.frame.span(hilt);
            if (!hiltSpan.valid()) return List.of();
            // Keeps hilt faces between the start of the span and 28% along it.
            var clipped = mesh.clip(hilt, hiltSpan.min(), hiltSpan.at(0.28f));
            // The conjugate reverses the frame rotation for a unit quaternion.
            var inverseRotation = new Quaternionf(mesh.frame.rotation()).conjugate();
            // Copy the clipped faces into the mesh's local frame.
            var local = new ArrayList<Face>(clipped.size());
            for (Face face : clipped) {
                // New Vertex objects make the in-place fitting below change only these copies, not
                // the faces returned by clip; texture coordinates are shared by reference.
                var copy = new Face();
                copy.vertices = Arrays.stream(face.vertices).map(vertex -> {
                    var rotated = inverseRotation.transform(
                            new Vector3f(vertex.x, vertex.y, vertex.z));
                    return new Vertex(rotated.x, rotated.y, rotated.z);
                }).toArray(Vertex[]::new);
                copy.textureCoordinates = face.textureCoordinates;
                local.add(copy);
            }
            var localClipped = extent(local);
            // An empty list, zero X span or thickness under 0.0001 fails here, which also keeps
            // scaleX and scaleCross from dividing by zero.
            if (!localClipped.valid()) return List.of();
            // Fit the guard into the fixed inventory slot of the stock model.
            float centerX = (localClipped.maxX() + localClipped.minX()) * 0.5f;
            float spanX = localClipped.maxX() - localClipped.minX();
            // The X span is stretched to 4 units centred on X -36.
            float scaleX = 4.0f / spanX;
            float hiltThickness = localClipped.thickness();
            // The largest Y or Z extent ends up as crossRatio*28, between 18.2 and 33.6. Example:
            // thickness 10 gives 0.4, clamped to 0.65, scale 1.82, final 18.2; thickness 25 gives
            // ratio 1, final 28.
            float crossRatio = Math.min(1.20f, Math.max(0.65f, hiltThickness / 25.0f));
            float scaleCross = crossRatio * 28.0f / hiltThickness;
            float targetCenterX = -36.0f;
            float targetY = 4.0f;
            for (Face face : local) {
                for (Vertex vertex : face.vertices) {
                    vertex.x = targetCenterX + (vertex.x - centerX) * scaleX;
                    // Y is centred on 4 and Z on 0 with one shared scale, so the cross-section
                    // keeps its proportions.
                    vertex.y = targetY + (vertex.y - localClipped.centerY()) * scaleCross;
                    vertex.z = (vertex.z - localClipped.centerZ()) * scaleCross;
                }
            }
            return local;
        });
    }

    /**
     * Loads the salvaged part model by path; with a tip to hide, the faces before it are cached as
     * a view keyed on that model, group and tip, and the part is drawn with its own texture and no
     * luminous pass.
     */
    private static void drawFish(
            RenderOverrideEvent event, SaltyFishParts.Length length, String part, String group,
            Float sayaTipToHide) {
        var model = BladeModelManager.getInstance().getModel(fishModel(length, part));
        if (sayaTipToHide != null) {
            // Nothing of the part lies before the cover coordinate.
            if (length.bladeTip >= sayaTipToHide) return;
            var key = new FishKey(model, group, true, false, sayaTipToHide);
            // model is reassigned below, so the lambda captures this unchanging copy.
            WavefrontObject source = model;
            model = fishView(key, group, () -> fishPartFaces(source, length, group, sayaTipToHide));
        }
        var texture = fishTexture(event.getStack(), length, part);
        drawFishPass(event, model, group, texture, null);
    }

    static ResourceLocation fishModel(SaltyFishParts.Length length, String part) {
        // Path model/modular/salty_fish/<name>.obj in the blade_tetra namespace, with name from
        // length.part(part).
        return ResourceLocation.fromNamespaceAndPath(
                "blade_tetra", "model/modular/salty_fish/" + length.part(part) + ".obj");
    }

    static ResourceLocation fishTexture(ItemStack stack, SaltyFishParts.Length length, String part) {
        // The blade texture is fishbone for every length; the saya takes the _cooked suffix when
        // the helper reports a level above zero for that enchantment on the stack.
        String textureName = "blade".equals(part) ? "fishbone" : length.part(part);
        if ("saya".equals(part) && EnchantmentHelper.m_44843_(Enchantments.f_44981_, stack) > 0) {
            textureName += "_cooked";
        }
        return ResourceLocation.fromNamespaceAndPath(
                "blade_tetra", "model/modular/salty_fish/" + textureName + ".png");
    }

    /** Faces of the group, clipped to the part below the cover coordinate when one is given. */
    static List<Face> fishPartFaces(WavefrontObject model, SaltyFishParts.Length length,
                                    String group, Float sayaTipToHide) {
        if (sayaTipToHide == null) return faces(model, group);
        // Same early exit as drawFish; each face is clipped on its own and the result from toList
        // is unmodifiable.
        if (length.bladeTip >= sayaTipToHide) return List.of();
        return faces(model, group).stream()
                .flatMap(face -> clipBefore(face, sayaTipToHide).stream())
                .toList();
    }

    /**
     * Keeps the part of a face with X from negative infinity up to x; retainFromX keeps the other
     * side.
     */
    private static List<Face> clipBefore(Face face, float x) {
        return LegacyFaceClipper.clip(List.of(face), vertex -> vertex.x,
                Float.NEGATIVE_INFINITY, x);
    }

    /**
     * Equality covers all five fields, so one source and group with different flags or tip get
     * separate views; coverTo is boxed and compared by equals, with null meaning no clip.
     */
    private record FishKey(
            Object source, String group, boolean hideBlade, boolean hideGuard, Float coverTo) {
    }

    private static WavefrontObject fishView(FishKey key, String group, Supplier<List<Face>> builder) {
        // The builder runs only inside the loader passed to the cache; the key argument is unused
        // because the builder already captured its inputs.
        return VIEWS.get(key, ignored -> LegacyRenderSources.view(group, builder.get()));
    }

    private static void drawFishPass(
            RenderOverrideEvent event, WavefrontObject model, String group,
            ResourceLocation texture, ResourceLocation luminousTexture) {
        // A null model draws nothing; resetCol is called before every pass, and the luminous pass
        // reuses model, group and pose only when a luminous texture is given.
        if (model == null) return;
        BladeRenderState.resetCol();
        BladeRenderState.renderOverrided(event.getStack(), model, group, texture,
                event.getPoseStack(), event.getBuffer(), event.getPackedLightIn(),
                event.getGetRenderType(), event.isEnableEffect());
        if (luminousTexture != null) {
            BladeRenderState.renderOverridedLuminous(event.getStack(), model, group,
                    luminousTexture, event.getPoseStack(), event.getBuffer(), event.getPackedLightIn());
        }
    }

    private static Extent extent(List<Face> faces) {
        // Faces without vertex arrays are skipped; empty input leaves infinite bounds that
        // Extent.valid rejects.
        return extentOfVertices(faces.stream()
                .filter(face -> face.vertices != null)
                .flatMap(face -> Arrays.stream(face.vertices))
                .toList());
    }

    private static Extent extentOfVertices(List<Vertex> vertices) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;
        for (Vertex vertex : vertices) {
            minX = Math.min(minX, vertex.x);
            maxX = Math.max(maxX, vertex.x);
            minY = Math.min(minY, vertex.y);
            maxY = Math.max(maxY, vertex.y);
            minZ = Math.min(minZ, vertex.z);
            maxZ = Math.max(maxZ, vertex.z);
        }
        return new Extent(minX, maxX, minY, maxY, minZ, maxZ);
    }

    private record Extent(
            float minX, float maxX, float minY, float maxY, float minZ, float maxZ) {
        boolean valid() {
            // Needs a finite, nonzero X span and a cross thickness above 0.0001.
            return Float.isFinite(minX) && maxX > minX && thickness() > 0.0001f;
        }

        float centerY() {
            return (minY + maxY) * 0.5f;
        }

        float centerZ() {
            return (minZ + maxZ) * 0.5f;
        }

        float thickness() {
            // The larger of the Y and Z spans.
            return Math.max(maxY - minY, maxZ - minZ);
        }
    }

    static List<Face> modularFaces(WavefrontObject model, String group, Part part) {
        List<Face> all = faces(model, group);
        // Falls back to item_blade faces when item_bladens has none; SAYA is filtered by region
        // only for groups starting with item_, other groups get all faces.
        if (all.isEmpty() && "item_bladens".equals(group)) all = faces(model, "item_blade");
        boolean icon = group.startsWith("item_");
        return switch (part) {
            case BLADE -> filter(all, face -> InventoryGuardGeometry.inside(face, 0, 0, 64, 32));
            case TSUBA -> filter(all, face -> InventoryGuardGeometry.isGuard(face)
                    || InventoryGuardGeometry.inside(face, 80, 58, 96, 82));
            case TSUKA -> filter(all, face -> InventoryGuardGeometry.inside(face, 1, 59, 47, 81));
            case HILT -> filter(all, face -> InventoryGuardGeometry.isGuard(face)
                    || InventoryGuardGeometry.inside(face, 1, 59, 47, 81)
                    || InventoryGuardGeometry.inside(face, 80, 58, 96, 82));
            case SAYA -> icon ? filter(all, face -> InventoryGuardGeometry.inside(face, 0, 32, 64, 56)) : all;
        };
    }

    static List<Face> retainFromX(List<Face> faces, float minimumX) {
        return LegacyFaceClipper.clip(faces, vertex -> vertex.x, minimumX, Float.POSITIVE_INFINITY);
    }

    /**
     * True only for a non-null group with exactly this name and a non-empty face list.
     */
    static boolean hasFaces(WavefrontObject source, String group) {
        for (GroupObject object : source.groupObjects) {
            if (object != null && group.equals(object.name) && object.faces != null && !object.faces.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Concatenates the faces of every group with this name into a new list, empty when none match.
     */
    static List<Face> faces(WavefrontObject source, String group) {
        var output = new ArrayList<Face>();
        for (GroupObject object : source.groupObjects) {
            if (object != null && object.faces != null && group.equals(object.name)) {
                output.addAll(object.faces);
            }
        }
        return output;
    }

    private static List<Face> filter(List<Face> input, Predicate<Face> predicate) {
        var output = new ArrayList<Face>();
        for (Face face : input) if (predicate.test(face)) output.add(face);
        return output;
    }

    /**
     * Tracks X only; empty input gives positive and negative infinity.
     */
    private static Bounds bounds(List<Face> faces) {
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (Face face : faces) {
            if (face.vertices == null) continue;
            for (Vertex vertex : face.vertices) {
                min = Math.min(min, vertex.x);
                max = Math.max(max, vertex.x);
            }
        }
        return new Bounds(min, max);
    }

    private record Bounds(float min, float max) {
        /**
         * Faces all at one X also fail, so fishIconFrame and fishCover use their fallbacks.
         */
        boolean valid() {return Float.isFinite(min) && Float.isFinite(max) && max > min;}
    }

    /**
     * Synchronized on the class while the cache is emptied.
     */
    public static synchronized void clear() {
        VIEWS.clear();
    }
}
