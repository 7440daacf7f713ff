/*
 * Builds and draws an interactive preview of a sealed blade inside a screen region, with an
 * optional preview of the unsealed source blade. prepare decodes the preview packet's snapshot and
 * bakes the export art. It then loads the resulting model, measures its bounds and blade spine,
 * derives two accent colours and registers the atlas and portrait textures, and ready reports
 * whether the atlas got registered. prepareSource measures the blade's own model and texture the
 * same way. Both compare against a static revision counter bumped by resourcesReloaded, so each
 * rebuilds once after a reload. Camera values set by rotate, zoom, present and the toggles are
 * shared by both render paths, and the baked path also projects the spine into screen space for
 * callers to read.
 */
package dev.velsario.export;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import dev.velsario.registry.ModItems;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Set;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class BladeStudioViewport {
    private static final String NAMESPACE = "bt_export_studio_preview";

    private static final ResourceLocation ATLAS = ResourceLocation.fromNamespaceAndPath("blade_tetra", "studio/preview_atlas");
    private static final ResourceLocation PORTRAIT = ResourceLocation.fromNamespaceAndPath("blade_tetra", "studio/preview_portrait");
    private static final Set<String> WORLD_GROUPS = Set.of("blade", "blade_damaged", "sheath");
    /**
     * Shared by every viewport; each instance compares it with its own sourceRevision and
     * bakedRevision, where -1 means not yet built.
     */
    private static int resourceRevision;

    private final BladeSealPackets.Preview preview;
    private CustomBackplateImage.Selection backplate;
    private WavefrontObject model;
    private boolean atlasRegistered;
    private boolean portraitRegistered;
    private Component failure;
    private Frame frame;
    private WavefrontObject sourceModel;
    private ResourceLocation sourceTexture;
    private Frame sourceFrame;
    private int sourceRevision = -1;
    private int bakedRevision = -1;
    private float pitch = -12f;
    private float yaw = -18f;
    private float zoom = 1f;
    private boolean drawn;
    private boolean damaged;
    private boolean luminous = true;
    private float roll;
    private float sheathSeparation;
    private int accent = 0xcba66d;
    private int secondary = 0x869bb2;
    private Vector3f bladeTip;
    private Vector3f bladeRoot;
    private Vector3f screenTip = new Vector3f();
    private Vector3f screenRoot = new Vector3f();
    /**
     * Spine points run from the sheath mouth at index 0 to the blade's minimum-x end at index 48;
     * screenSpine holds their projections, refreshed on every render of the baked model.
     */
    private Vector3f[] bladeSpine, screenSpine;

    BladeStudioViewport(BladeSealPackets.Preview preview) {
        this.preview = preview;
    }

    static void resourcesReloaded() {
        resourceRevision++;
    }

    void prepare(Minecraft client, CustomBackplateImage.Selection selection) {
        // Rebakes only when resources reloaded or a different backplate was chosen; release sets
        // bakedRevision to -1, which forces the next call through.
        if (bakedRevision == resourceRevision && selection.equals(backplate)) return;
        release(client);
        backplate = selection;
        bakedRevision = resourceRevision;
        try {
            BladeExportSnapshot snapshot = BladeSealPackets.decodeSnapshot(preview.projection());
            ItemStack parsed = new ItemStack(ModItems.MODULAR_SLASHBLADE.get());
            parsed.m_41751_(TagParser.m_129359_(preview.appearanceTag()));
            BladeExportArt art = BladeExportArt.bake(NAMESPACE, snapshot, parsed,
                    client.m_91098_(), backplate);
            model = new WavefrontObject(art.model().toString(),
                    new ByteArrayInputStream(art.assets().get(art.model())));
            // model must be assigned before prepareSpine, which reads its blade faces.
            frame = frameModel(model);
            Frame bladeBounds = frameGroup(model, Set.of("blade"));
            // The default mouth sits a quarter of the blade's x extent below its maximum x; a
            // sheath group with faces replaces it with the sheath's maximum x.
            float mouth = bladeBounds.max.x - (bladeBounds.max.x - bladeBounds.min.x) * 0.25f;
            if (model.groupObjects.stream().anyMatch(group -> "sheath".equals(group.name) && !group.faces.isEmpty())) {
                mouth = frameGroup(model, Set.of("sheath")).max.x;
            }
            // Clamps the mouth into the blade's span: for a blade from x 0 to 10, the default 7.5
            // stays, a sheath ending at 12 gives 9 and one ending at 1 gives 1.5.
            mouth = Math.max(bladeBounds.min.x + (bladeBounds.max.x - bladeBounds.min.x) * .15f,
                    Math.min(mouth, bladeBounds.max.x - (bladeBounds.max.x - bladeBounds.min.x) * .1f));
            prepareSpine(mouth, bladeBounds);
            int averageRgb = snapshot.color() & 0xffffff;
            accent = usableColor(averageRgb) ? soften(averageRgb) : 0xd6b37b;
            secondary = 0x869bb2;
            // The texture is decoded a second time here only for colour sampling and closed by the
            // try block; if no usable pixel is found the default secondary colour stays.
            try (NativeImage texture = NativeImage.m_85058_(new ByteArrayInputStream(art.assets().get(art.texture())))) {
                int sampled = sampleColor(texture);
                if (usableColor(sampled)) secondary = soften(sampled);
            }
            register(client, ATLAS, art.assets().get(art.texture()));
            atlasRegistered = true;
            byte[] portrait = art.assets().get(ResourceLocation.fromNamespaceAndPath(
                    NAMESPACE, "model/sealed_backplate.png"));
            // The portrait asset is optional; without it renderPortrait draws nothing.
            if (portrait != null) {
                register(client, PORTRAIT, portrait);
                portraitRegistered = true;
            }
            failure = null;
        } catch (IOException | CommandSyntaxException | RuntimeException e) {
            // On any failure everything registered so far is dropped, but bakedRevision is set
            // again after release cleared it, so the same failed bake is not retried until
            // resources reload or the backplate changes.
            release(client);
            bakedRevision = resourceRevision;
            LogUtils.getLogger().warn("Could not preview sealed blade", e);
            failure = Component.m_237110_("blade_tetra.export.blocked", e.getMessage());
        }
    }

    /**
     * Uploads PNG bytes as a dynamic texture under id; if registration throws, the texture is
     * closed before the exception continues.
     */
    private void register(Minecraft client, ResourceLocation id, byte[] bytes) throws IOException {
        DynamicTexture dynamic = new DynamicTexture(NativeImage.m_85058_(new ByteArrayInputStream(bytes)));
        try { client.m_91097_().m_118495_(id, dynamic); }
        catch (RuntimeException e) { dynamic.close(); throw e; }
    }

    void prepareSource(Minecraft client, ItemStack blade) {
        // Runs at most once per resource revision; the revision is recorded before the attempt, so
        // a missing capability, missing resource or load error leaves sourceModel null until the
        // next reload.
        if (sourceRevision == resourceRevision) return;
        sourceRevision = resourceRevision;
        sourceModel = null;
        ISlashBladeState state = blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        if (state == null) return;
        ResourceLocation modelId = state.getModel().orElse(null);
        ResourceLocation textureId = state.getTexture().orElse(null);
        ResourceManager resources = client.m_91098_();
        // Both ids must resolve in the resource manager before the model is requested.
        if (modelId == null || textureId == null || resources.m_213713_(modelId).isEmpty()
                || resources.m_213713_(textureId).isEmpty()) return;
        try {
            WavefrontObject nativeModel = BladeModelManager.getInstance().getModel(modelId);
            sourceFrame = frameModel(nativeModel);
            sourceTexture = textureId;
            // sourceModel is assigned last so sourceReady only turns true after the frame and
            // texture are set.
            sourceModel = nativeModel;
        } catch (IOException | RuntimeException e) {
            LogUtils.getLogger().warn("Could not prepare the original blade preview", e);
        }
    }
    boolean sourceReady() { return sourceModel != null; }

    /**
     * Axis-aligned bounds of the chosen groups, with their midpoint and the length of their
     * diagonal.
     */
    private record Frame(Vector3f center, float diameter, Vector3f min, Vector3f max) {}

    private static Frame frameModel(WavefrontObject model) throws IOException { return frameGroup(model, WORLD_GROUPS); }

    /**
     * Unions vertex positions from the named groups only; other groups, including luminous ones,
     * do not affect the frame.
     */
    private static Frame frameGroup(WavefrontObject model, Set<String> groups) throws IOException {
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY), max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (GroupObject group : model.groupObjects) {
            if (!groups.contains(group.name)) continue;
            for (Face face : group.faces) for (Vertex vertex : face.vertices) {
                min.min(new Vector3f(vertex.x, vertex.y, vertex.z));
                max.max(new Vector3f(vertex.x, vertex.y, vertex.z));
            }
        }
        float diameter = max.distance(min);
        // No matching vertex leaves min at positive and max at negative infinity, giving a
        // non-finite diameter; a single point gives zero, and the negated comparison also catches
        // NaN. All three abort the caller's bake.
        if (!(diameter > 0) || !Float.isFinite(diameter)) throw new IOException("Invalid preview model bounds");
        return new Frame(new Vector3f(min).lerp(max, .5f), diameter, min, max);
    }

    /**
     * Accepts a colour whose brightest channel exceeds 65 and whose channel spread exceeds 18, so
     * 0x404040 (too dark) and 0x808080 (grey) are both rejected.
     */
    private static boolean usableColor(int rgb) {
        int red = rgb >> 16 & 255, green = rgb >> 8 & 255, blue = rgb & 255;
        return Math.max(red, Math.max(green, blue)) > 65
                && Math.max(red, Math.max(green, blue)) - Math.min(red, Math.min(green, blue)) > 18;
    }
    /**
     * Blends 40 percent of each channel with 60 percent of the fixed tone 246, 220, 177,
     * truncating; pure red 0xff0000 becomes 249, 132, 106.
     */
    private static int soften(int rgb) {
        return (int) ((rgb >> 16 & 255) * .4f + 246 * .6f) << 16
                | (int) ((rgb >> 8 & 255) * .4f + 220 * .6f) << 8
                | (int) ((rgb & 255) * .4f + 177 * .6f);
    }

    /**
     * Samples 49 evenly spaced x positions from the mouth toward the blade's minimum x and, at
     * each, finds the centre of the blade's cross section.
     */
    private void prepareSpine(float mouth, Frame bounds) {
        bladeSpine = new Vector3f[49]; screenSpine = new Vector3f[49];
        for (int i = 0; i < bladeSpine.length; i++) {
            float x = Mth.m_14179_(i / 48f, mouth, bounds.min.x);
            float minY = Float.POSITIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
            float minZ = Float.POSITIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
            for (GroupObject group : model.groupObjects) if ("blade".equals(group.name)) for (Face face : group.faces) {
                for (int j = 0; j < face.vertices.length; j++) {
                    Vertex a = face.vertices[j], b = face.vertices[(j + 1) % face.vertices.length];
                    // Every face edge that spans x, including the closing edge from the last
                    // vertex back to the first, contributes the point where it crosses x; edges
                    // with nearly equal x ends use their first endpoint.
                    if (x < Math.min(a.x, b.x) || x > Math.max(a.x, b.x)) continue;
                    float p = Math.abs(a.x - b.x) < 1e-5f ? 0 : (x - a.x) / (b.x - a.x);
                    float y = Mth.m_14179_(p, a.y, b.y), z = Mth.m_14179_(p, a.z, b.z);
                    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                    minZ = Math.min(minZ, z); maxZ = Math.max(maxZ, z);
                }
            }
            // If no edge spans x the point falls back to the frame centre's y and z.
            bladeSpine[i] = Float.isFinite(minY)
                    ? new Vector3f(x, (minY + maxY) / 2, (minZ + maxZ) / 2)
                    : new Vector3f(x, bounds.center.y, bounds.center.z);
            screenSpine[i] = new Vector3f();
        }
        // The root is the mouth end and the tip the far end, matching the index order above.
        bladeRoot = bladeSpine[0]; bladeTip = bladeSpine[48];
    }
    private static int sampleColor(NativeImage image) {
        long red = 0, green = 0, blue = 0, count = 0;
        // The stride keeps about 64 samples along the shorter side: a 256 by 512 image uses every
        // 4th pixel in both directions, and images under 128 pixels on a side use every pixel.
        int step = Math.max(1, Math.min(image.m_84982_(), image.m_85084_()) / 64);
        for (int y = 0; y < image.m_85084_(); y += step) for (int x = 0; x < image.m_84982_(); x += step) {
            // Pixels are stored as ABGR; swap to RGB before testing.
            int abgr = image.m_84985_(x, y);
            int rgb = (abgr & 255) << 16 | abgr & 0xff00 | abgr >> 16 & 255;
            // Mostly transparent pixels and dark or grey ones are skipped, so the average reflects
            // opaque, coloured areas.
            if (abgr >>> 24 < 128 || !usableColor(rgb)) continue;
            red += rgb >> 16 & 255; green += rgb >> 8 & 255; blue += rgb & 255; count++;
        }
        // Returns 0 when nothing qualified, which usableColor then rejects.
        return count == 0 ? 0 : (int) (red / count) << 16 | (int) (green / count) << 8 | (int) (blue / count);
    }
    int accent() {
        return accent;
    }

    int secondary() { return secondary; }
    Vector3f screenTip() { return screenTip; }
    Vector3f screenRoot() { return screenRoot; }
    /**
     * These getters hand out the live vectors and array that renderFramed overwrites in place.
     */
    Vector3f[] screenSpine() { return screenSpine; }
    /**
     * Overwrites the camera and sheath values directly, replacing anything set by rotate, zoom or
     * resetCamera.
     */
    void present(float animatedPitch, float animatedYaw, float animatedRoll, float animatedZoom, float animatedSheath) {
        pitch = animatedPitch; yaw = animatedYaw; roll = animatedRoll; zoom = animatedZoom;
        sheathSeparation = animatedSheath;
    }
    boolean ready() {
        return atlasRegistered;
    }

    Component failure() {
        return failure;
    }
    void renderPortrait(GuiGraphics graphics, int x, int y) {
        if (portraitRegistered) graphics.m_280411_(PORTRAIT, x, y, 28, 28, 0f, 0f, 256, 256, 256, 256);
    }

    void rotate(double dx, double dy) {
        yaw = Mth.m_14177_(yaw + (float) dx);
        pitch = Mth.m_14177_(pitch + (float) dy);
    }

    void zoom(double scroll) {
        // Each scroll unit multiplies zoom by 1.15, so two units up from 1 give about 1.32 and
        // negative scroll shrinks it; the result is bounded between 0.5 and 3.
        zoom = Mth.m_14036_(zoom * (float) Math.pow(1.15, scroll), .5f, 3f);
    }

    void resetCamera() {
        // Restores only the initial pitch, yaw and zoom; roll and sheath separation keep their
        // last values.
        pitch = -12f; yaw = -18f; zoom = 1f;
    }

    void toggleDrawn() {
        drawn = !drawn;
    }

    void setDamaged(boolean damaged) {
        this.damaged = damaged;
    }

    void setLuminous(boolean luminous) {
        this.luminous = luminous;
    }

    void render(GuiGraphics graphics, int left, int top, int right, int bottom) { renderFramed(graphics, left, top, right, bottom, frame, null); }

    void renderSource(GuiGraphics graphics, int left, int top, int right, int bottom, ItemStack blade) {
        renderFramed(graphics, left, top, right, bottom, sourceFrame, blade);
    }

    /**
     * Fits the rotated bounds to the region, draws the blade and, when sheathed, the sheath, and
     * for the baked model records screen-space spine points; a non-null source selects the native
     * blade path.
     */
    private void renderFramed(GuiGraphics graphics, int left, int top, int right, int bottom, Frame bounds, ItemStack source) {
        graphics.m_280262_(); graphics.m_280588_(left, top, right, bottom);
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        try {
            pose.m_252880_((left + right) / 2f, (top + bottom) / 2f, 110);
            Matrix4f camera = new Matrix4f()
                    .rotateX((float) Math.toRadians(pitch))
                    .rotateY((float) Math.toRadians(yaw))
                    .rotateZ((float) Math.toRadians(roll));
            Vector3f minimum = new Vector3f(Float.POSITIVE_INFINITY);
            Vector3f maximum = new Vector3f(Float.NEGATIVE_INFINITY);
            // Rotates the eight corners of the bounds to find the on-screen extent, widening them
            // in x and lowering them in y by the sheath offset so a pulled-out sheath stays in
            // view.
            for (int mask = 0; mask < 8; mask++) {
                Vector3f corner = new Vector3f(
                        (mask & 1) == 0 ? bounds.min.x : bounds.max.x + bounds.diameter * sheathSeparation,
                        (mask & 2) == 0 ? bounds.min.y - bounds.diameter * sheathSeparation * .25f : bounds.max.y,
                        (mask & 4) == 0 ? bounds.min.z : bounds.max.z)
                        .sub(bounds.center);
                camera.transformPosition(corner);
                minimum.min(corner);
                maximum.max(corner);
            }
            // Fits inside a 12 pixel side margin and an 8 pixel top and bottom margin: a 200 by
            // 120 region with rotated extents 50 by 10 gives min(176/50, 104/10) = 3.52, never
            // below 1, then multiplied by zoom.
            float fit = Math.min((right - left - 24) / Math.max(1e-3f, maximum.x - minimum.x),
                    (bottom - top - 16) / Math.max(1e-3f, maximum.y - minimum.y));
            fit = Math.max(1f, fit) * zoom;
            // The negative y scale turns model up into screen up, since GUI y grows downward.
            pose.m_85841_(fit, -fit, fit);
            // Centres the rotated box, then applies the same pitch, yaw and roll order used for
            // the camera matrix so the drawn model matches the fitted corners.
            pose.m_252880_(-(minimum.x + maximum.x) / 2, -(minimum.y + maximum.y) / 2, 0);
            pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
            pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
            pose.m_252781_(Axis.f_252403_.m_252977_(roll));
            Vector3f center = bounds.center();
            pose.m_252880_(-center.x, -center.y, -center.z);
            // Spine projection uses the full pose, so it must follow every transform above; the
            // source preview leaves the previous projections in place.
            if (source == null && bladeTip != null) {
                pose.m_85850_().m_252922_().transformPosition(bladeTip, screenTip);
                pose.m_85850_().m_252922_().transformPosition(bladeRoot, screenRoot);
                for (int i = 0; i < bladeSpine.length; i++)
                    pose.m_85850_().m_252922_().transformPosition(bladeSpine[i], screenSpine[i]);
            }

            renderGroup(graphics, damaged ? "blade_damaged" : "blade", source);
            // The sheath is hidden when drawn or damaged, and otherwise shifted by the same
            // separation used when fitting.
            if (!drawn && !damaged) {
                pose.m_85836_();
                pose.m_252880_(bounds.diameter * sheathSeparation, -bounds.diameter * sheathSeparation * .25f, 0);
                renderGroup(graphics, "sheath", source);
                pose.m_85849_();
            }
            graphics.m_280262_();
        } finally {
            // Always undoes the push and clip made at the start, even if rendering throws.
            pose.m_85849_(); graphics.m_280618_();
        }
    }

    private void renderGroup(GuiGraphics graphics, String group, ItemStack source) {
        MultiBufferSource.BufferSource buffers = graphics.m_280091_();
        PoseStack pose = graphics.m_280168_();
        if (source != null) {
            BladeRenderState.resetCol();
            // Native path: draws the blade's own model and texture, with the luminous layer under
            // the group name plus _luminous.
            BladeRenderState.renderOverrided(source, sourceModel, group, sourceTexture, pose, buffers, 15728880);
            if (luminous) BladeRenderState.renderOverridedLuminous(source, sourceModel,
                    group + "_luminous", sourceTexture, pose, buffers, 15728880);
            return;
        }
        RenderType solid = BladeRenderState.getSlashBladeBlend(ATLAS);
        // Baked path: each layer is ended right after tessellation so it is drawn under the
        // current pose and clip.
        model.tessellateOnly(buffers.m_6299_(solid), pose, 15728880, -1, group);
        buffers.m_109912_(solid);
        if (luminous) {
            RenderType lit = BladeRenderState.getSlashBladeBlendLuminous(ATLAS);
            model.tessellateOnly(buffers.m_6299_(lit), pose, 15728880, -1, group + "_luminous");
            buffers.m_109912_(lit);
        }
    }

    void release(Minecraft client) {
        // Unregisters only what was registered and resets bakedRevision so the next prepare
        // rebakes; the source-preview fields are left as they are.
        if (atlasRegistered) client.m_91097_().m_118513_(ATLAS);
        if (portraitRegistered) client.m_91097_().m_118513_(PORTRAIT);
        atlasRegistered = false; portraitRegistered = false; model = null; frame = null; bakedRevision = -1;
    }
}
