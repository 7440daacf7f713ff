/*
 * Draws a blade from imprinted legacy parts instead of the stock SlashBlade model, falling back to
 * the stock model's own faces for any part that cannot be fitted. `render` builds one draw per
 * component the render state needs, using the fitted mesh and its mount transform when available.
 * It then cancels the original event and either draws each part at once or hands it to
 * `SenbonzakuraDispersedRender.retainedPart`. Three caches, each given a function that counts
 * triangles in a value, keep fitted mounts, fraction-clipped blades and stock face subsets.
 * `clear` empties them together with the sheath resolver, and `preview` runs the same fitting
 * against a fixed katana model.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.velsario.forging.LegacyCalibrationProfile;
import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.NamedLegacyParts;

import java.util.ArrayList;
import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

final class NamedBladeRenderPlan {
    private static final LegacyMeshCache<MountedKey, Mounted> MOUNTS =
            new LegacyMeshCache<>(480, 180_000, mounted -> mounted.views.triangles());
    private static final LegacyMeshCache<RemainingKey, LegacyRenderSources.Views> REMAINING =
            new LegacyMeshCache<>(64, 40_000, LegacyRenderSources.Views::triangles);
    private static final LegacyMeshCache<StockKey, WavefrontObject> STOCK =
            new LegacyMeshCache<>(320, 100_000, LegacyRenderSources::triangleCount);

    static boolean render(
            RenderOverrideEvent event,
            NamedLegacyParts parts,
            LegacyImprintKind blade,
            ResourceLocation ordinary,
            ResourceLocation emissive,
            String state,
            boolean nativeLuminous) {
        // The original target name is the state every planned draw is rendered under. In luminous
        // passes it also selects the stock faces to draw.
        String nativeTarget = event.getOriginalTarget();
        // Sheath renders first try a whole replacement; when one resolves, the event is cancelled
        // and true returned even in a luminous pass, which draws nothing.
        if (state.equals("sheath")) {
            NamedSheathRender.Result replacement = NamedSheathRender.resolve(
                    blade,
                    parts.saya(),
                    event.getOriginalModel());
            if (replacement != null) {
                event.setCanceled(true);
                if (!nativeLuminous) {
                    Draw draw = new Draw(
                            LegacySourceMesh.Component.SAYA,
                            replacement.views(),
                            null,
                            replacement.stockTexture() ? ordinary : parts.saya().texture(),
                            replacement.stockTexture() ? emissive : null);
                    draw(event, state, draw);
                }
                return true;
            }
        }
        // For example, "item_blade" needs blade, hilt and saya, "blade_fragment" only the blade,
        // and any unlisted state falls to blade plus hilt.
        List<LegacySourceMesh.Component> expected = switch (state) {
            case "sheath" -> List.of(LegacySourceMesh.Component.SAYA);
            case "item_blade" -> List.of(
                    LegacySourceMesh.Component.BLADE,
                    LegacySourceMesh.Component.HILT,
                    LegacySourceMesh.Component.SAYA);
            case "blade_fragment" -> List.of(LegacySourceMesh.Component.BLADE);
            default -> List.of(LegacySourceMesh.Component.BLADE, LegacySourceMesh.Component.HILT);
        };
        // The dispersed fraction decides the blade: at or below 0.001 it is skipped, below 0.999
        // it is clipped, otherwise drawn whole.
        float fraction = SenbonzakuraDispersedRender.bladeFraction(event.getStack(), state);
        List<Draw> plan = new ArrayList<>(expected.size());
        boolean inherited = false;
        for (LegacySourceMesh.Component part : expected) {
            // A fully dispersed blade draws nothing.
            if (fraction <= 0.001F && part == LegacySourceMesh.Component.BLADE) {
                continue;
            }
            LegacyImprintKind source = switch (part) {
                case BLADE -> blade;
                case HILT -> parts.tsuba();
                case SAYA -> parts.saya();
            };
            // A missing imprint or an unresolved source leaves `mounted` null, so the part goes to
            // the stock fallback below.
            LegacyRenderSources.Source resolved = source == null ? null : LegacyRenderSources.resolve(source);
            Mounted mounted = resolved == null ? null : mounted(
                    resolved,
                    part,
                    state.startsWith("item_") ? event.getModel() : event.getOriginalModel(),
                    state);
            if (mounted != null && part == LegacySourceMesh.Component.BLADE && fraction < 0.999F) {
                LegacyRenderSources.Views clipped = remaining(resolved, state, fraction);
                // If clipping yields nothing, the part is treated as unmounted and falls through
                // to stock faces.
                mounted = clipped == null ? null : new Mounted(clipped, mounted.mount);
            }
            if (mounted != null) {
                // A part counts as inherited even in a luminous pass, where its draw is not added;
                // the event is then still cancelled with nothing drawn for it.
                inherited = true;
                if (!nativeLuminous) {
                    plan.add(new Draw(part, mounted.views, mounted.mount, source.texture(), null));
                }
                continue;
            }
            WavefrontObject stock = stock(event.getModel(), part, state);
            // When the stock model has no faces for a needed part, the whole plan is abandoned and
            // the original render proceeds.
            if (stock == null) {
                return false;
            }
            // Luminous passes re-fetch stock faces under the native target and draw them without
            // the emissive overlay; if none exist there, the part is skipped.
            if (nativeLuminous) {
                stock = stock(event.getModel(), part, nativeTarget);
            }
            if (stock != null) {
                plan.add(new Draw(
                        part,
                        new LegacyRenderSources.Views(stock, null, 0),
                        null,
                        ordinary,
                        nativeLuminous ? null : emissive));
            }
        }
        // With nothing inherited, the event is taken over only for "item_bladens" outside a
        // luminous pass when the model has no faces for that state. Every other case returns false
        // untouched.
        if (!inherited
                && (nativeLuminous || !state.equals("item_bladens")
                || LegacyModelPartRenderer.hasFaces(event.getModel(), state))) {
            return false;
        }
        event.setCanceled(true);
        for (Draw draw : plan) {
            Runnable pass = () -> draw(event, nativeTarget, draw);
            // Unmounted stock blades render immediately; everything else is retained for the dispersed pass.
            if (draw.part == LegacySourceMesh.Component.BLADE && draw.mount == null) {
                pass.run();
            } else {
                SenbonzakuraDispersedRender.retainedPart(pass);
            }
        }
        return true;
    }

    /**
     * Returns null when the source has no mesh, or its displayed geometry is empty. It also
     * returns null when a layer that has geometry lacks a view, or when no mount can be fitted.
     */
    static Mounted mounted(
            LegacyRenderSources.Source source,
            LegacySourceMesh.Component part,
            WavefrontObject target,
            String state) {
        if (source.mesh() == null) {
            return null;
        }
        return MOUNTS.get(new MountedKey(source.identity(), part, target, state), ignored -> {
            LegacySourceMesh.Layers displayed = LegacyRenderSources.geometry(source, part, state);
            if (displayed.empty()) {
                return null;
            }
            LegacyRenderSources.Views views = LegacyRenderSources.views(source, part, state);
            if (views.empty()
                    || (!displayed.base().isEmpty() && views.base() == null)
                    || (!displayed.luminous().isEmpty() && views.luminous() == null)) {
                return null;
            }
            // Fitting compares the displayed geometry with the part's world-group geometry and the
            // blade's "blade" geometry as references.
            LegacySourceMesh.Layers healthy = LegacyRenderSources.geometry(source, part, LegacyRenderSources.worldGroup(part));
            LegacySourceMesh.Layers bladeReference = LegacyRenderSources.geometry(
                    source,
                    LegacySourceMesh.Component.BLADE,
                    "blade");
            LegacyMeshFrame.Mount mount = LegacyBladeMounts.fit(
                    source.mesh(),
                    part,
                    healthy,
                    bladeReference,
                    displayed,
                    target,
                    state);
            return mount == null ? null : new Mounted(views, mount);
        });
    }

    /**
     * Builds, and caches per source, state and step, the part of the blade that stays visible at
     * the given fraction.
     */
    private static LegacyRenderSources.Views remaining(LegacyRenderSources.Source source, String state, float fraction) {
        // Quantize the visible fraction into 16 steps so clipped meshes can be cached.
        int step = Math.max(1, Math.min(16, Math.round(fraction * 16F)));
        return REMAINING.get(new RemainingKey(source.identity(), state, step), ignored -> {
            LegacySourceMesh mesh = source.mesh();
            LegacySourceMesh.Layers full = LegacyRenderSources.geometry(source, LegacySourceMesh.Component.BLADE, state);
            LegacyMeshFrame.Span span = mesh.frame.span(full.reference());
            // Without a valid span along the reference geometry there is no axis to cut on, so no
            // clipped view is produced.
            if (!span.valid()) {
                return null;
            }
            float cutoff = span.at(1F - step / 16F);
            WavefrontObject base = LegacyRenderSources.view(
                    state,
                    mesh.clip(full.base(), cutoff, Float.POSITIVE_INFINITY));
            WavefrontObject glow = LegacyRenderSources.view(
                    state + "_luminous",
                    mesh.clip(full.luminous(), cutoff, Float.POSITIVE_INFINITY));
            LegacyRenderSources.Views views = new LegacyRenderSources.Views(
                    base,
                    glow,
                    LegacyRenderSources.triangleCount(base) + LegacyRenderSources.triangleCount(glow));
            return views.empty() ? null : views;
        });
    }

    /**
     * Queues an already fitted part for the dispersed pass with the imprint's texture and no
     * material glow.
     */
    static void drawMounted(
            RenderOverrideEvent event,
            String state,
            LegacySourceMesh.Component part,
            LegacyImprintKind source,
            Mounted mounted) {
        SenbonzakuraDispersedRender.retainedPart(() -> draw(
                event,
                state,
                new Draw(part, mounted.views, mounted.mount, source.texture(), null)));
    }

    /**
     * Caches, per model, part and state, the model's modular faces for that part, wrapped as a
     * view. `render` treats a null result as the model lacking that part.
     */
    private static WavefrontObject stock(WavefrontObject model, LegacySourceMesh.Component part, String state) {
        return STOCK.get(
                new StockKey(model, part, state),
                ignored -> LegacyRenderSources.view(
                        state,
                        LegacyModelPartRenderer.modularFaces(model, state, stockPart(part))));
    }

    /**
     * Renders the fitted parts of a kind under a calibration profile onto a fixed katana model.
     * The sheath state gets only the saya; every other state gets blade and hilt.
     */
    static void preview(
            PoseStack poses,
            MultiBufferSource buffer,
            LegacyImprintKind kind,
            LegacyCalibrationProfile profile,
            String state) {
        WavefrontObject target = BladeModelManager.getInstance().getModel(
                new ResourceLocation("blade_tetra", "model/modular/alpha9/katana_basic_simple_stable.obj"));
        LegacyRenderSources.Source source = LegacyRenderSources.preview(kind, profile);
        List<LegacySourceMesh.Component> components = state.equals("sheath")
                ? List.of(LegacySourceMesh.Component.SAYA)
                : List.of(LegacySourceMesh.Component.BLADE, LegacySourceMesh.Component.HILT);
        for (LegacySourceMesh.Component part : components) {
            Mounted mounted = mounted(source, part, target, state);
            poses.m_85836_();
            try {
                BladeRenderState.resetCol();
                ItemStack stack = ItemStack.f_41583_;
                // A part that cannot be fitted is shown with the target's stock faces and the
                // standard modular texture instead.
                if (mounted == null) {
                    WavefrontObject stock = stock(target, part, state);
                    if (stock != null) {
                        BladeRenderState.renderOverrided(
                                stack,
                                stock,
                                state,
                                new ResourceLocation("blade_tetra", "model/modular/standard_256.png"),
                                poses,
                                buffer,
                                15728880);
                    }
                    continue;
                }
                // The mount transform is applied after the pose call above, so it affects only
                // this part's draws.
                mounted.mount.apply(poses);
                if (mounted.views.base() != null) {
                    BladeRenderState.renderOverrided(
                            stack,
                            mounted.views.base(),
                            state,
                            kind.texture(),
                            poses,
                            buffer,
                            15728880);
                }
                if (mounted.views.luminous() != null) {
                    BladeRenderState.renderOverridedLuminous(
                            stack,
                            mounted.views.luminous(),
                            state + "_luminous",
                            kind.texture(),
                            poses,
                            buffer,
                            15728880);
                }
            } finally {
                // Runs the closing pose call and colour reset even when rendering throws, so one
                // part's transform stays out of the next.
                poses.m_85849_();
                BladeRenderState.resetCol();
            }
        }
    }

    /**
     * Renders one planned part: its base layer with the part texture, and the base again as a
     * luminous overlay if a material glow is set. It then renders any luminous layer under the
     * state plus "_luminous".
     */
    private static void draw(RenderOverrideEvent event, String state, Draw draw) {
        PoseStack poses = event.getPoseStack();
        poses.m_85836_();
        try {
            // Stock draws carry no mount and are rendered in the event's existing pose.
            if (draw.mount != null) {
                draw.mount.apply(poses);
            }
            BladeRenderState.resetCol();
            if (draw.views.base() != null) {
                BladeRenderState.renderOverrided(
                        event.getStack(),
                        draw.views.base(),
                        state,
                        draw.texture,
                        poses,
                        event.getBuffer(),
                        event.getPackedLightIn(),
                        event.getGetRenderType(),
                        event.isEnableEffect());
                if (draw.materialGlow != null) {
                    BladeRenderState.renderOverridedLuminous(
                            event.getStack(),
                            draw.views.base(),
                            state,
                            draw.materialGlow,
                            poses,
                            event.getBuffer(),
                            event.getPackedLightIn());
                }
            }
            if (draw.views.luminous() != null) {
                BladeRenderState.renderOverridedLuminous(
                        event.getStack(),
                        draw.views.luminous(),
                        state + "_luminous",
                        draw.texture,
                        poses,
                        event.getBuffer(),
                        event.getPackedLightIn());
            }
        } finally {
            poses.m_85849_();
            BladeRenderState.resetCol();
        }
    }

    /**
     * Maps each mesh component one-to-one onto the stock renderer's part enum.
     */
    private static LegacyModelPartRenderer.Part stockPart(LegacySourceMesh.Component part) {
        return switch (part) {
            case BLADE -> LegacyModelPartRenderer.Part.BLADE;
            case HILT -> LegacyModelPartRenderer.Part.HILT;
            case SAYA -> LegacyModelPartRenderer.Part.SAYA;
        };
    }

    /**
     * After this, every mount, clip, stock subset and sheath lookup is rebuilt on next use.
     */
    static void clear() {
        NamedSheathRender.clear();
        MOUNTS.clear();
        STOCK.clear();
        REMAINING.clear();
    }

    private NamedBladeRenderPlan() {
    }

    /**
     * Pairs a part's views with the transform that places them on the target model.
     */
    record Mounted(LegacyRenderSources.Views views, LegacyMeshFrame.Mount mount) {
    }

    private record MountedKey(
            Object sourceIdentity,
            LegacySourceMesh.Component part,
            WavefrontObject target,
            String state) {
    }

    /**
     * The step is the quantized fraction from 1 to 16, so at most 16 clipped variants exist per
     * source and state.
     */
    private record RemainingKey(Object source, String state, int step) {
    }

    private record StockKey(WavefrontObject model, LegacySourceMesh.Component part, String state) {
    }

    /**
     * A null mount marks stock geometry drawn as is; a null material glow means no emissive
     * overlay on the base layer.
     */
    private record Draw(
            LegacySourceMesh.Component part,
            LegacyRenderSources.Views views,
            LegacyMeshFrame.Mount mount,
            ResourceLocation texture,
            ResourceLocation materialGlow) {
    }
}
