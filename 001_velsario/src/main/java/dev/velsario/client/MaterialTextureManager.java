/*
 * Bakes per-look blade textures on demand while the blade mod draws, and points each draw at them.
 * render() turns the stack into a Look, whose key() names the cache entry. texture() returns the
 * cached location, or else bakes through bake() or bakeMaterialBackplate(), registers and caches
 * the result, and records failing keys in FAILED so they are not retried every frame. bake() reads
 * the standard texture, hands each logical region's texels to its painter, then lays the awakened
 * art over them. The internal counter marks draws this class issues itself, and Reload empties
 * every cache so the next draw bakes again.
 */
package dev.velsario.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.velsario.forging.NamedBackplate;
import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.visual.MaterialAppearance;
import dev.velsario.visual.TsukaWrapColor;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import se.mickelus.tetra.data.DataManager;
import se.mickelus.tetra.module.data.MaterialData;

/**
 * Bakes a modular blade's textures from the standard texture and the materials of its modules,
 * and draws the blade with them. Each region of the 128-unit layout takes its part's material:
 * steel (blade), saya (lacquer and skin), grip (cord over ray skin, habaki collars), guard (tsuba)
 * and fittings (habaki); an awakened soul then repaints the look. The world texture and the
 * inventory icon's texture are baked apart (the icon carries a little light, being drawn unlit),
 * and the durability pass shows the blade's backplate portrait.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class MaterialTextureManager {
    static final ResourceLocation STANDARD = new ResourceLocation("blade_tetra", "model/modular/standard_256.png");
    static final ResourceLocation FRAME = new ResourceLocation("blade_tetra", "model/util/durability_filled.obj");
    /** The plate the material backplate is shaded from, when the blade mod supplies it. */
    static final ResourceLocation TINT = new ResourceLocation("slashblade", "model/rodai_netherite.png");
    /**
     * Side of the square backplate portrait, in pixels.
     */
    private static final int BACKPLATE = 256;
    /** Looks whose bake failed; drawn with the stock texture until the next reload. */
    private static final Set<String> FAILED = new HashSet<>();
    /**
     * Depth of nested internal() draws; a counter rather than a flag, so an inner call ending does
     * not end an outer pass.
     */
    private static int internal;

    /** Where the steel strip lies in a weapon texture, in logical units. */
    record TextureLayout(int u0, int v0, int u1, int v1) {
        static final TextureLayout STANDARD = new TextureLayout(0, 0, 64, 32);
    }

    /** The materials and appearance that decide a blade's textures; equal looks share them. */
    private record Look(String blade, String saya, String tsuba, String habaki, MaterialAppearance appearance,
                        boolean broken, AwakenedWeaponArt.Theme theme) {
        String key() {
            MaterialAppearance a = appearance;
            // Dot-joined and lower-cased; the saya skin enters only as the hex of its hashCode,
            // not field by field.
            return String.join(".", blade, saya, tsuba, habaki, a.tsubaProfile().name(), a.tsukaProfile().name(),
                    a.tsukaWrapColor(), a.attachments().wrap(), a.attachments().socket(), Integer.toHexString(a.sayaSkin().hashCode()),
                    broken ? "broken" : "whole", theme.name()).toLowerCase(Locale.ROOT);
        }
    }

    /** True while this class draws through the blade renderer itself, so other overrides stand aside. */
    public static boolean internalPass() {
        return internal > 0;
    }

    /**
     * The finally keeps the counter balanced when the draw throws, so later frames are not left
     * marked internal.
     */
    static void internal(Runnable draw) {
        internal++;
        try {
            draw.run();
        } finally {
            internal--;
        }
    }

    /**
     * Before the blade mod draws a group of a modular blade: the durability pass shows the
     * backplate, every other group gets the guard's forged outline, the icon groups (added to the
     * model where it lacks them) and the baked texture of its half.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void render(RenderOverrideEvent event) {
        ItemStack stack = event.getStack();
        // Draws issued through internal() pass through untouched, so the durability redraw below
        // does not re-enter this handler.
        if (internalPass() || !(stack.m_41720_() instanceof ModularSlashBladeItem) || event.getModel() == null) return;
        String target = event.getOriginalTarget();
        // The durability pass is recognised by its stock texture, not by its target name.
        if (DefaultResources.resourceDurabilityTexture.equals(event.getOriginalTexture())) {
            durability(event);
            return;
        }
        Look look = look(stack);
        boolean icon = InventoryBladeModel.isIcon(target);
        ResourceLocation texture = texture(look, icon);
        // With no texture (bake failed) the event is left alone and the blade mod draws its own
        // model and texture.
        if (texture == null) return;
        // The model is wrapped twice: InventoryBladeModel adapts it to this target's groups, then
        // ForgedGuardModel shapes the guard for the tsuba profile.
        event.setModel(ForgedGuardModel.forProfile(InventoryBladeModel.forTarget(event.getModel(), target), look.appearance.tsubaProfile()));
        event.setTexture(texture);
    }

    /** The frame's "base" in the durability texture, then its "portrait" with the backplate, full bright. */
    private static void durability(RenderOverrideEvent event) {
        WavefrontObject frame = BladeModelManager.getInstance().getModel(FRAME);
        ResourceLocation portrait = backplate(event.getStack());
        // Without the frame model or a portrait, the blade mod's own durability bar is drawn
        // unchanged.
        if (frame == null || portrait == null) return;
        // Every target gets the frame model, but only the "base" call cancels and redraws both
        // groups itself, since the portrait needs another texture and its own light.
        event.setModel(frame);
        if (!"base".equals(event.getOriginalTarget())) return;
        event.setCanceled(true);
        internal(() -> {
            BladeRenderState.renderOverrided(event.getStack(), frame, "base", DefaultResources.resourceDurabilityTexture,
                    event.getPoseStack(), event.getBuffer(), event.getPackedLightIn(), event.getGetRenderType(), false);
            BladeRenderState.resetCol();
            // 0x00F000F0 is the packed light for level 15 block and sky light, so the portrait
            // ignores the scene's lighting.
            BladeRenderState.renderOverrided(event.getStack(), frame, "portrait", portrait, event.getPoseStack(),
                    event.getBuffer(), 0x00F000F0, event.getGetRenderType(), false);
        });
    }

    /** The named backplate's art when the blade has one that bakes, otherwise its material backplate. */
    private static ResourceLocation backplate(ItemStack stack) {
        String source = NamedBackplate.sourceId(stack);
        ResourceLocation named = source == null ? null : NamedBackplateArtwork.texture(source);
        // Named art wins; otherwise the material plate is cached under the look's key with its own
        // prefix, and the cache adds "durability|" on top.
        return named != null ? named
                : texture("durability", "material-backplate|" + look(stack).key(), resources -> bakeMaterialBackplate(stack, resources));
    }

    private static ResourceLocation texture(Look look, boolean icon) {
        // The icon| and world| prefixes keep the two bakes apart, since the icon bake lightens
        // every painted texel.
        return texture("material", (icon ? "icon|" : "world|") + look.key(), resources -> bake(look, resources, icon));
    }

    private interface Bake {
        NativeImage bake(ResourceManager resources) throws IOException;
    }

    /** The texture cached under the key, or else baked, registered and cached now; null when the bake fails. */
    private static ResourceLocation texture(String kind, String key, Bake bake) {
        boolean durability = kind.equals("durability");
        ResourceLocation cached = durability ? MaterialTextureCache.durability(key) : MaterialTextureCache.material(key);
        // Returns the cached location, or null without baking again for a key that already failed
        // in this reload.
        if (cached != null || FAILED.contains(key)) return cached;
        Minecraft minecraft = Minecraft.m_91087_();
        try {
            DynamicTexture texture = new DynamicTexture(bake.bake(minecraft.m_91098_()));
            ResourceLocation location = location(kind, key, MaterialTextureCache.revision());
            minecraft.m_91097_().m_118495_(location, texture);
            if (durability) MaterialTextureCache.putDurability(key, location, texture, minecraft);
            else MaterialTextureCache.putMaterial(key, location, texture, minecraft);
            return location;
        } catch (IOException | RuntimeException failure) {
            FAILED.add(key);
            return null;
        }
    }

    /** One PNG with the world texture in its upper half and the icon texture in its lower half. */
    public static byte[] bakeCombinedAtlas(ItemStack stack, ResourceManager resources) throws IOException {
        Look look = look(stack);
        try (NativeImage world = bake(look, resources, false); NativeImage icon = bake(look, resources, true);
             NativeImage atlas = new NativeImage(world.m_84982_(), world.m_85084_() * 2, true)) {
            for (int y = 0; y < world.m_85084_(); y++) for (int x = 0; x < world.m_84982_(); x++) {
                atlas.m_84988_(x, y, world.m_84985_(x, y));
                // Row y of the icon lands at row y plus the world height, directly below the same
                // row of the world texture.
                atlas.m_84988_(x, y + world.m_85084_(), icon.m_84985_(x, y));
            }
            // The try-with-resources closes all three images after encoding, so only the PNG bytes
            // leave this method.
            return atlas.m_85121_();
        }
    }

    /**
     * The blade's portrait for the durability pass: a diamond of its steel, shaded from the blade
     * mod's plate texture when there is one, rimmed in the soul's accent when awakened.
     */
    public static NativeImage bakeMaterialBackplate(ItemStack stack, ResourceManager resources) throws IOException {
        Look look = look(stack);
        MaterialTextureStyleEngine.MaterialStyle steel = style(look.blade);
        NativeImage tint = null;
        // The plate is optional; without it the shade comes from the diamond distance alone.
        if (resources.m_213713_(TINT).isPresent()) {
            try (InputStream in = resources.m_215593_(TINT).m_215507_()) {
                tint = NativeImage.m_85058_(in);
            }
        }
        NativeImage image = new NativeImage(BACKPLATE, BACKPLATE, true);
        try {
            // The rim takes the steel's highlight unless an awakened theme supplies its accent.
            int rim = look.theme == AwakenedWeaponArt.Theme.NONE ? steel.palette().highlight() : AwakenedWeaponArt.accent(look.theme);
            for (int y = 0; y < BACKPLATE; y++) for (int x = 0; x < BACKPLATE; x++) {
                // Texels outside the backplate outline are never written.
                if (!AwakenedWeaponArt.insideBackplate(x, y, BACKPLATE, BACKPLATE)) continue;
                // Manhattan distance of the pixel centre from the image centre in 0..1 units: 0 at
                // the centre, .5 at the edge midpoints; pixel (64, 128) gives about .25.
                double diamond = Math.abs((x + .5) / BACKPLATE - .5) + Math.abs((y + .5) / BACKPLATE - .5);
                // Without a plate the shade falls from .75 at the centre to .39 at the rim
                // threshold (.75 − .45 × .8). With a plate, the pixel at the same relative
                // position is read, whatever the plate's size.
                float shade = tint == null ? (float) (.75 - diamond * .8)
                        : shade(tint.m_84985_(x * tint.m_84982_() / BACKPLATE, y * tint.m_85084_() / BACKPLATE));
                // logicalCoordinate maps the 256-pixel plate onto the 128-unit layout, so the
                // steel pattern has the same scale as on the blade.
                int color = diamond > .45 ? rim : steel.paint(shade, logicalCoordinate(x, BACKPLATE), logicalCoordinate(y, BACKPLATE));
                image.m_84988_(x, y, abgr(255, color));
            }
            return image;
        } finally {
            if (tint != null) tint.close();
        }
    }

    /** Where a durability-pass texture is registered: its key made a path, and the cache revision. */
    static ResourceLocation durabilityBaseLocation(String key, long revision) {
        return location("durability", key, revision);
    }

    private static ResourceLocation location(String kind, String key, long revision) {
        // Characters outside a-z, 0-9, slash, dot, underscore and hyphen become underscores; kind
        // "material", key "world|iron" and revision 2 give dynamic/material/world_iron_2.
        return new ResourceLocation("blade_tetra", "dynamic/" + kind + "/"
                + key.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_") + "_" + revision);
    }

    private static NativeImage bake(Look look, ResourceManager resources, boolean icon) throws IOException {
        NativeImage image;
        // A fresh copy of the standard texture is read for every bake; it is painted in place and
        // returned.
        try (InputStream in = resources.m_215593_(STANDARD).m_215507_()) {
            image = NativeImage.m_85058_(in);
        }
        MaterialAppearance appearance = look.appearance;
        MaterialTextureStyleEngine.MaterialStyle blade = style(look.blade), tsuba = style(look.tsuba), habaki = style(look.habaki);
        MaterialTextureStyleEngine.MaterialStyle gem = AttachmentFinishPainter.socketStyle(appearance.attachments());
        int w = image.m_84982_(), h = image.m_85084_();
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int source = image.m_84985_(x, y);
            // Fully transparent texels are left alone; every repainted texel keeps its source
            // alpha.
            if (alpha(source) == 0) continue;
            float shade = shade(source), u = logicalCoordinate(x, w), v = logicalCoordinate(y, h);
            int color;
            // Regions are tested in order with half-open bounds, so row v 32 belongs to the saya.
            // Texels in no region, such as u 48..52 beside the grip, keep the standard colours and
            // skip the icon lightening.
            if (inside(u, v, 0, 0, 64, 32)) {
                // A broken blade paints the whole steel strip .15 darker.
                color = blade.paint(look.broken ? shade - .15F : shade, u, v);
            } else if (inside(u, v, 0, 32, 64, 58)) {
                color = saya(look, shade, u, v);
            } else if (inside(u, v, 0, 58, 48, 82)) {
                // The grip is always wrapped in the default CORD style, with habaki for its
                // collars; the wrap colour name is turned into the dye the painter takes.
                color = MaterialTextureComponentPainter.applyTsukaProfile(MaterialTextureStyleEngine.CORD, habaki, shade, u, v, x, y,
                        appearance.tsukaProfile(), TsukaWrapColor.dye(appearance.tsukaWrapColor()));
                // The wrap attachment and then the socket are laid over in that order, each
                // starting from the colour so far.
                color = ComponentDetailPainter.wrap(color, MaterialTextureStyleEngine.CORD, appearance.attachments().wrap(), u, v);
                color = AttachmentFinishPainter.socket(color, appearance.attachments(), gem, u, v);
            } else if (inside(u, v, 52, 58, 76, 82)) {
                color = ForgedGuardPainter.color(tsuba.paint(shade, u, v), tsuba.palette(), u, v, appearance.tsubaProfile());
            } else if (inside(u, v, 80, 58, 96, 82)) {
                // The fitting painter gets coordinates local to the 16-by-24 habaki region, each
                // running 0..1.
                color = ComponentDetailPainter.fitting(habaki.paint(shade, u, v), habaki.palette(), (u - 80) / 16, (v - 58) / 24);
            } else {
                continue;
            }
            // The icon is lifted 10% toward white: 0x808080 becomes 0x8C8C8C.
            if (icon) color = MaterialTextureStyleEngine.Palette.lerp(color, 0xFFFFFF, .1F);
            image.m_84988_(x, y, abgr(alpha(source), color));
        }
        // The awakened art runs after every region is painted, so it paints over them.
        AwakenedWeaponArt.apply(image, appearance, TextureLayout.STANDARD, look.broken, look.theme);
        return image;
    }

    /**
     * The saya: its skin's lacquer (or its material) with the skin's patterns laid over it in
     * order; p runs 0..1 from the tip, w 0..1 across.
     */
    private static int saya(Look look, float shade, float u, float v) {
        MaterialAppearance.SayaSkin skin = look.appearance.sayaSkin();
        // A negative base keeps the saya material's style. Otherwise the lacquer gets a Gaussian
        // sheen centred on v 38.5, adding .25 there and about .09 four units away.
        int color = skin.base() < 0 ? style(look.saya).paint(shade, u, v)
                : tones(skin.base()).sample(shade * .6F + .2F + (float) Math.exp(-Math.pow((v - 38.5F) / 4F, 2)) * .25F);
        // u 32, v 45 gives p .5, w .5, the centre of the saya.
        float p = u / 64F, w = (v - 32F) / 26F;
        // Patterns blend in list order, so a later one covers an earlier one where both apply.
        for (MaterialAppearance.Pattern pattern : skin.patterns()) {
            float cover = switch (pattern.pattern()) {
                case "gradient" -> p * .8F;
                case "gradient_up" -> (1F - p) * .8F;
                // An ellipse around the centre with radii of .1 of the length and .3 of the width.
                case "circle" -> Math.hypot((p - .5F) / .1F, (w - .5F) / .3F) < 1 ? 1F : 0F;
                case "border" -> Math.min(w, 1F - w) < .12F || Math.min(p, 1F - p) < .04F ? 1F : 0F;
                case "stripe_center" -> Math.abs(p - .5F) < .05F ? 1F : 0F;
                case "stripe_middle" -> Math.abs(w - .5F) < .12F ? 1F : 0F;
                // Unknown pattern names cover nothing.
                default -> 0F;
            };
            if (cover > 0) color = MaterialTextureStyleEngine.Palette.lerp(color, tones(pattern.color()).sample(shade * .5F + .25F), cover);
        }
        return color;
    }

    private static MaterialTextureStyleEngine.Palette tones(int rgb) {
        // Shadow 60% toward black, highlight 45% toward white: 0x804020 gets the shadow 0x33190C.
        return new MaterialTextureStyleEngine.Palette(MaterialTextureStyleEngine.Palette.lerp(rgb, 0, .6F), rgb,
                MaterialTextureStyleEngine.Palette.lerp(rgb, 0xFFFFFF, .45F));
    }

    private static Look look(ItemStack stack) {
        // A stack without a tag reads as an empty one, so material() still has a tag to read from.
        CompoundTag tag = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_();
        // The broken flag comes from the blade mod's capability; a stack without it counts as
        // whole.
        boolean broken = stack.getCapability(ItemSlashBlade.BLADESTATE).map(state -> state.isBroken()).orElse(false);
        return new Look(material(tag, "blade"), material(tag, "saya"), material(tag, "tsuba"), material(tag, "habaki"),
                MaterialAppearance.fromStack(stack), broken, AwakenedWeaponArt.fromStack(stack));
    }

    /** The material key of the slot's module: "katana_blade/iron" under "slashblade/katana_blade_material" gives "iron". */
    private static String material(CompoundTag tag, String slot) {
        // Two reads: the slot's entry names the module, and that module's "_material" entry holds
        // the variant.
        String variant = tag.m_128461_(tag.m_128461_("slashblade/" + slot) + "_material");
        // Keeps everything after the first slash; a variant without a slash is kept whole, because
        // indexOf gives -1.
        return variant.substring(variant.indexOf('/') + 1);
    }

    private static MaterialTextureStyleEngine.MaterialStyle style(String material) {
        // Scans all modular-tool material data for the first entry with this key; when none
        // matches, of() gets a category it does not know.
        String category = DataManager.instance.materialData.getData().values().stream()
                .filter(data -> material.equals(data.key)).map(data -> data.category).findFirst().orElse("");
        return MaterialTextureStyleEngine.of(material, category);
    }

    private static float shade(int abgr) {
        // Mean of the three channels: white gives 1, black gives 0.
        return (red(abgr) + green(abgr) + blue(abgr)) / 765F;
    }

    static int alpha(int abgr) {
        // The unsigned shift keeps alpha in 0..255 instead of going negative for opaque pixels.
        return abgr >>> 24;
    }

    static int red(int abgr) {
        return abgr & 255;
    }

    static int green(int abgr) {
        return abgr >> 8 & 255;
    }

    static int blue(int abgr) {
        return abgr >> 16 & 255;
    }

    /** An image pixel from an alpha and a 0xRRGGBB colour. */
    static int abgr(int alpha, int rgb) {
        // Red and blue swap places: 0xRRGGBB with alpha 255 becomes 0xFFBBGGRR, the byte order the
        // pixel accessors above read.
        return alpha << 24 | (rgb & 255) << 16 | rgb & 0xFF00 | rgb >> 16 & 255;
    }

    /** The centre of a pixel in the 128-unit layout that every weapon texture shares, whatever its size. */
    static float logicalCoordinate(int pixel, int size) {
        // For a 256-pixel texture, pixel 0 maps to .25 and pixel 255 to 127.75; for a 128-pixel
        // one, pixel 0 maps to .5.
        return (pixel + .5F) * 128F / size;
    }

    /** Half-open: x0 &lt;= u &lt; x1 and y0 &lt;= v &lt; y1. */
    static boolean inside(float u, float v, int x0, int y0, int x1, int y1) {
        return u >= x0 && u < x1 && v >= y0 && v < y1;
    }

    static BladeCoordinateMap.Coordinates bladeCoordinates(TextureLayout layout, int x, int y, int width, int height, float u, float v) {
        return BladeCoordinateMap.map(layout, u, v);
    }

    /** A client reload drops every cache of the blade art; textures are released and baked again. */
    @Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reload {
        @SubscribeEvent
        public static void register(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener((ResourceManagerReloadListener) manager -> {
                // Releases all baked textures and raises the cache revision, then empties FAILED
                // so looks that failed can bake again from the reloaded resources.
                MaterialTextureCache.clear(Minecraft.m_91087_());
                FAILED.clear();
                ForgedGuardModel.clear();
                InventoryBladeModel.clear();
                LegacyRenderSources.clear();
                DispersedBladeGeometry.clear();
                NamedBackplateArtwork.clear();
            });
        }

        private Reload() {
        }
    }

    private MaterialTextureManager() {
    }
}
