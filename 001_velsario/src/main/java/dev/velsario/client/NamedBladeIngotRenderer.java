/*
 * Draws the named blade ingot item as a flat two-sided quad textured with artwork composed from
 * the iron ingot texture and the stack's blade source. resolve turns a stack into a texture:
 * stacks without a source id or kind use a fixed unknown texture. Sources that failed before use
 * the iron ingot, and others use or build a dynamic texture. Built textures are kept in an
 * access-ordered cache capped at 96 entries, and failures in a capped set. Both are emptied, and
 * cached textures released, by a reload listener registered on the mod event bus. Shared state is
 * guarded by synchronizing the static methods.
 */
package dev.velsario.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.item.NamedBladeIngotItem;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders a named blade ingot with a dynamic texture composed from the iron ingot and its blade
 * source. Textures are cached per source id and released on resource reload.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NamedBladeIngotRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Pixel size of each composed texture.
     */
    private static final int SIZE = 32;
    /**
     * Shared cap for both the texture cache and the failure set.
     */
    private static final int LIMIT = 96;
    private static final ResourceLocation IRON =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/item/iron_ingot.png");
    /**
     * Source ids whose composition threw, kept in insertion order so the oldest is dropped first.
     * They are not retried until a reload clears the set.
     */
    private static final Set<String> UNAVAILABLE = new LinkedHashSet<>();

    /**
     * Access order is enabled (the true argument), so each get moves an entry to the end and the
     * first value is always the least recently used.
     */
    private static final Map<String, ResourceLocation> CACHE =
            new LinkedHashMap<>(32, 0.75f, true);

    public NamedBladeIngotRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                           MultiBufferSource buffers, int light, int overlay) {
        ResourceLocation texture = resolve(stack);
        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110473_(texture));
        PoseStack.Pose top = pose.m_85850_();
        // The front and back faces share one vertex consumer and one pose.
        draw(vertices, top, light, overlay, false);
        draw(vertices, top, light, overlay, true);
    }

    private static void draw(VertexConsumer out, PoseStack.Pose pose, int light, int overlay,
                              boolean reverse) {
        // The back face sits slightly behind the front face, with reversed winding and a negated
        // normal, so the ingot shows from both sides.
        float z = reverse ? -0.001f : 0.001f;
        float n = reverse ? -1f : 1f;
        if (reverse) {
            // v is flipped relative to y: y=0 samples v=1 and y=1 samples v=0.
            vertex(out, pose, 0, 0, z, 0, 1, light, overlay, n);
            vertex(out, pose, 0, 1, z, 0, 0, light, overlay, n);
            vertex(out, pose, 1, 1, z, 1, 0, light, overlay, n);
            vertex(out, pose, 1, 0, z, 1, 1, light, overlay, n);
        } else {
            vertex(out, pose, 1, 0, z, 1, 1, light, overlay, n);
            vertex(out, pose, 1, 1, z, 1, 0, light, overlay, n);
            vertex(out, pose, 0, 1, z, 0, 0, light, overlay, n);
            vertex(out, pose, 0, 0, z, 0, 1, light, overlay, n);
        }
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, float x, float y, float z,
                                float u, float v, int light, int overlay, float normal) {
        out.m_252986_(pose.m_252922_(), x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(overlay).m_85969_(light).m_252939_(pose.m_252943_(), 0, 0, normal)
                .m_5752_();
    }

    private static synchronized ResourceLocation resolve(ItemStack stack) {
        String id = NamedBladeIngotItem.sourceId(stack);
        LegacyImprintKind kind = NamedBladeIngotItem.source(stack);
        // A stack lacking either the id or the kind gets a fixed placeholder texture and never
        // touches the cache.
        if (id == null || kind == null) {
            return new ResourceLocation("blade_tetra",
                    "textures/item/named_blade_ingot_unknown.png");
        }
        if (UNAVAILABLE.contains(id)) return IRON;
        ResourceLocation cached = CACHE.get(id);
        // A hit also refreshes the entry's recency in the access-ordered map.
        if (cached != null) return cached;

        Minecraft minecraft = Minecraft.m_91087_();
        try (InputStream ingot = minecraft.m_91098_().m_215593_(IRON).m_215507_();
             NativeImage iron = NativeImage.m_85058_(ingot);
             NativeImage sword = NamedIngotArtwork.source(minecraft.m_91098_(), kind);
             NativeImage output = new NativeImage(SIZE, SIZE, true)) {
            NamedIngotArtwork.compose(iron, sword, output);
            ResourceLocation registered = minecraft.m_91097_().m_118490_(
                    "named_ingot/" + Integer.toUnsignedString(id.hashCode(), 16)
                            + "_" + id.length(), new DynamicTexture(copy(output)));
            CACHE.put(id, registered);
            // Evict and release the least recently used textures beyond the limit.
            while (CACHE.size() > LIMIT) {
                Iterator<ResourceLocation> itr = CACHE.values().iterator();
                ResourceLocation eldest = itr.next();
                itr.remove();
                minecraft.m_91097_().m_118513_(eldest);
            }
            return registered;
        } catch (Exception ignored) {
            UNAVAILABLE.add(id);
            // The failure set is trimmed from its oldest entries down to the same cap as the
            // cache.
            while (UNAVAILABLE.size() > LIMIT) {
                Iterator<String> itr = UNAVAILABLE.iterator();
                itr.next();
                itr.remove();
            }
            return IRON;
        }
    }

    private static NativeImage copy(NativeImage image) {
        NativeImage copy = new NativeImage(image.m_84982_(), image.m_85084_(), true);
        // Pixels are copied into a new image of equal size, independent of the source's lifetime.
        copy.m_85054_(image);
        return copy;
    }

    static synchronized int cachedSources() {
        return CACHE.size();
    }

    /**
     * Releases every cached texture and forgets past failures, so textures and failed sources are
     * rebuilt against the new resources.
     */
    private static synchronized void clear() {
        Minecraft minecraft = Minecraft.m_91087_();
        for (ResourceLocation id : CACHE.values()) minecraft.m_91097_().m_118513_(id);
        CACHE.clear();
        UNAVAILABLE.clear();
    }

    @SubscribeEvent
    public static void onReload(RegisterClientReloadListenersEvent event) {
        // The listener runs clear on every client resource reload.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> clear());
    }
}
