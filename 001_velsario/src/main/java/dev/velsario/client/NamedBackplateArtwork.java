/*
 * Produces 256-pixel backplate images for named sources and reports their availability in item
 * tooltips. texture bakes an image once per source id, stores it in MaterialTextureCache and
 * records failures in MISSING, so a failed source is not retried until clear runs or the entry is
 * evicted. bake first tries a JSON override that crops a texture region; otherwise it projects the
 * faces of the item_back and backplate groups through NamedBackplateProjection. The tooltip
 * handler checks ingots with hasIngotSample and other stacks with texture, then adds either a
 * missing line or a source line.
 */
package dev.velsario.client;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.NamedBackplate;
import dev.velsario.item.NamedBladeIngotItem;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Cached bake of named backplate artwork. */
@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
final class NamedBackplateArtwork {
  /**
   * Side length of every output image, shared by compose and the projection.
   */
  private static final int SIZE = 256;
  /**
   * Source ids whose bake threw; the cache is limited to 128 entries, so an evicted id is tried
   * again.
   */
  private static final Cache<String, Boolean> MISSING =
      CacheBuilder.newBuilder().maximumSize(128L).build();
  /** Caches only whether an ingot sample can be baked, not the image itself. */
  private static final Cache<String, Boolean> INGOT_SAMPLES =
      CacheBuilder.newBuilder().maximumSize(128L).build();

  static ResourceLocation texture(String sourceId) {
    if (sourceId == null || MISSING.getIfPresent(sourceId) != null) return null;
    var key = "named-backplate|" + sourceId;
    var cached = MaterialTextureCache.durability(key);
    if (cached != null) return cached;
    var minecraft = Minecraft.m_91087_();
    var source = NamedBladeIngotItem.sourceFromId(sourceId);
    // An unknown id returns null without being recorded as missing.
    if (source == null) return null;
    try {
      var image = bake(minecraft.m_91098_(), source);
      var dynamicTexture = new DynamicTexture(image);
      var location = MaterialTextureManager.durabilityBaseLocation(key, 0L);
      minecraft.m_91097_().m_118495_(location, dynamicTexture);
      MaterialTextureCache.putDurability(key, location, dynamicTexture, minecraft);
      return location;
    } catch (IOException | RuntimeException exception) {
      // Any read or runtime failure is remembered, so later tooltips and render calls skip the
      // bake.
      MISSING.put(sourceId, true);
      return null;
    }
  }

  static NativeImage bake(ResourceManager resources, LegacyImprintKind source) throws IOException {
    var override = override(resources, source);
    if (override != null) return override;
    try (var modelStream = resources.m_215593_(source.model()).m_215507_()) {
      var model = new WavefrontObject(source.model().toString(), modelStream);
      var faces = model.groupObjects.stream()
          .filter(group -> "item_back".equals(group.name) || "backplate".equals(group.name))
          .flatMap(group -> group.faces.stream())
          .limit(2_049L)
          .toList();
      if (faces.isEmpty() || faces.size() > 2_048) {
        throw new IOException("Missing or oversized named backplate group");
      }
      try (var textureStream = resources.m_215593_(source.texture()).m_215507_();
          var atlas = NativeImage.m_85058_(textureStream)) {
        return NamedBackplateProjection.bake(faces, atlas, SIZE);
      }
    }
  }

  /** Optional resource override that crops a region from a texture instead of projecting the model. */
  private static NativeImage override(ResourceManager resources, LegacyImprintKind source) {
    // The metadata path is built from the two parts of the source name, under
    // named_backplate_visuals in the blade_tetra namespace.
    var sourceMetadata = ResourceLocation.fromNamespaceAndPath(
        "blade_tetra",
        "named_backplate_visuals/" + source.name().m_135827_() + '/' + source.name().m_135815_() + ".json");
    var resource = resources.m_213713_(sourceMetadata);
    if (resource.isEmpty()) return null;
    try (var reader = new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8)) {
      var json = JsonParser.parseReader(reader).getAsJsonObject();
      var texture =
          json.has("texture") ? ResourceLocation.m_135820_(json.get("texture").getAsString()) : source.texture();
      if (texture == null) return null;
      double u0 = 0, v0 = 0, u1 = 1, v1 = 1;
      if (json.has("region")) {
        var region = json.getAsJsonArray("region");
        // The region must be four numbers u0, v0, u1, v1 within 0..1 with positive width and
        // height; otherwise there is no override and bake projects the model.
        if (region.size() != 4) return null;
        u0 = region.get(0).getAsDouble();
        v0 = region.get(1).getAsDouble();
        u1 = region.get(2).getAsDouble();
        v1 = region.get(3).getAsDouble();
        if (!(u0 >= 0 && v0 >= 0 && u1 <= 1 && v1 <= 1 && u1 > u0 && v1 > v0)) return null;
      } else if (!json.has("texture")) {
        return null;
      }
      try (var textureStream = resources.m_215593_(texture).m_215507_();
          var atlas = NativeImage.m_85058_(textureStream)) {
        return compose(atlas, u0, v0, u1, v1);
      }
    } catch (IOException | RuntimeException ignored) {
      return null;
    }
  }

  /** Resamples the atlas region, centred, onto a SIZE square image. */
  private static NativeImage compose(
      NativeImage atlas, double u0, double v0, double u1, double v1) {
    var result = new NativeImage(SIZE, SIZE, true);
    double width = (u1 - u0) * atlas.m_84982_();
    double height = (v1 - v0) * atlas.m_85084_();
    // The region is scaled so its width plus height spans 240.64 pixels; a 64x32 region gets scale
    // about 2.507 and is drawn 160.4x80.2, starting near x = 47.8.
    double scale = 240.64 / (width + height);
    double left = (SIZE - width * scale) / 2;
    double top = (SIZE - height * scale) / 2;
    for (int y = 0; y < SIZE; y++) for (int x = 0; x < SIZE; x++) {
      double u = (x + .5 - left) / (width * scale);
      double v = (y + .5 - top) / (height * scale);
      // Pixels outside the drawn rectangle are left untouched.
      if (u < 0 || v < 0 || u >= 1 || v >= 1) continue;
      // Nearest-pixel sampling, clamped to the last column and row.
      int sx = Math.min(atlas.m_84982_() - 1, (int) ((u0 + u * (u1 - u0)) * atlas.m_84982_()));
      int sy = Math.min(atlas.m_85084_() - 1, (int) ((v0 + v * (v1 - v0)) * atlas.m_85084_()));
      result.m_84988_(x, y, atlas.m_84985_(sx, sy));
    }
    return result;
  }

  @SubscribeEvent
  public static void tooltip(ItemTooltipEvent event) {
    var stack = event.getItemStack();
    var sourceId = NamedBackplate.sourceId(stack);
    boolean ingot = stack.m_41720_() instanceof NamedBladeIngotItem;
    // For ingots the ingot's own source id replaces the one from the backplate.
    if (ingot) sourceId = NamedBladeIngotItem.sourceId(stack);
    if (sourceId == null) return;
    var source = NamedBladeIngotItem.sourceFromId(sourceId);
    // Ingots need a bakeable sample, while other stacks need the baked texture; either failure
    // shows the missing line.
    if (source == null || (ingot ? !hasIngotSample(source) : texture(sourceId) == null)) {
      event.getToolTip().add(
          Component.m_237115_("tooltip.blade_tetra.named_backplate.missing")
              .m_130940_(ChatFormatting.GRAY));
      return;
    }
    if (!ingot) {
      var sourceName = Component.m_237115_(source.translationKey());
      event.getToolTip().add(
          Component.m_237110_("tooltip.blade_tetra.named_backplate.source", sourceName)
              .m_130940_(ChatFormatting.GRAY));
    }
  }

  private static boolean hasIngotSample(LegacyImprintKind source) {
    // Both outcomes are cached, so a failing source is not re-sampled on every tooltip.
    var cached = INGOT_SAMPLES.getIfPresent(source.id());
    if (cached != null) return cached;
    boolean resolved;
    try (var ignored = NamedIngotArtwork.backplateSample(
        Minecraft.m_91087_().m_91098_(), source)) {
      resolved = true;
    } catch (IOException | RuntimeException exception) {
      resolved = false;
    }
    INGOT_SAMPLES.put(source.id(), resolved);
    return resolved;
  }

  static void clear() {
    // Resets both failure records so every source is tried again; textures already in
    // MaterialTextureCache are kept.
    MISSING.invalidateAll();
    INGOT_SAMPLES.invalidateAll();
  }

  private NamedBackplateArtwork() {}
}
