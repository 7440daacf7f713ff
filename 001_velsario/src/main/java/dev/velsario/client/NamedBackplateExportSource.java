/*
 * Looks up the named backplate source of a blade stack and bakes its artwork through
 * NamedBackplateArtwork.bake. A missing source becomes an IOException, so export callers handle it
 * like any other read failure.
 */
package dev.velsario.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.velsario.forging.NamedBackplate;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

/** Bakes the named backplate artwork of a blade for export. */
public final class NamedBackplateExportSource {
  public static NativeImage bake(ItemStack blade,
      ResourceManager resources) throws IOException {
    var source = NamedBackplate.source(blade);
    if (source == null) throw new IOException("Named backplate source is missing");
    return NamedBackplateArtwork.bake(resources, source);
  }

  private NamedBackplateExportSource() {}
}
