/*
 * Builds the 256-pixel sealed backplate picture and its resource evidence. bake picks a base image
 * and an optional user picture according to the Selection. cropPortrait cuts the user picture into
 * a diamond, and each output pixel is the user pixel blended over the scaled base pixel. User
 * files pass through decodeUserImage, which bounds file size, extension, decoded format and
 * dimensions before any pixels are read. readLogo uses the same decoder but fits the picture into
 * a square instead of cropping it, and pixels are converted from ARGB to the ABGR layout before
 * blending or writing.
 */
package dev.velsario.export;

import com.mojang.blaze3d.platform.NativeImage;

import dev.velsario.client.MaterialTextureManager;
import dev.velsario.client.NamedBackplateExportSource;
import dev.velsario.forging.NamedBackplate;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

/**
 * Bakes the sealed backplate artwork from the original backplate and an optional local picture.
 */
final class CustomBackplateImage {
  /**
   * ORIGINAL uses only the base artwork, REPLACE uses only the user picture over transparency, and
   * OVERLAY draws the user picture on top of the base.
   */
  enum Mode {
    ORIGINAL,
    REPLACE,
    OVERLAY;
  }

  /**
   * The constructor accepts an empty name, but decodeUserImage rejects blank names, so REPLACE and
   * OVERLAY need a real path by the time they are baked.
   */
  record Selection(Mode mode, String filename) {
    Selection(Mode mode, String filename) {
      if (mode == null) {
        throw new IllegalArgumentException("Missing backplate mode");
      }
      if (filename == null || filename.length() > 1024) {
        throw new IllegalArgumentException("Invalid picture path");
      }
      this.mode = mode;
      this.filename = filename;
    }

    static Selection original() {
      return new Selection(Mode.ORIGINAL, "");
    }
  }

  record Artwork(byte[] png, ExportResourceEvidence evidence) {}

  private static final int SIZE = 256;
  /**
   * Half-diagonal of the diamond cutout in output pixels; it is slightly under half of SIZE, so
   * the diamond tips stop about 7.7 pixels (128 - 120.32) from each edge.
   */
  private static final double DIAMOND_RADIUS = 120.32;

  private CustomBackplateImage() {}

  /**
   * A null selection is treated as ORIGINAL. The user picture is decoded and cropped before the
   * base is baked, so an invalid file fails before any base image is created.
   */
  static Artwork bake(String modId, Selection selection, ItemStack blade, ResourceManager resources)
      throws IOException {
    if (selection == null) {
      selection = Selection.original();
    }
    boolean named = NamedBackplate.sourceId(blade) != null;
    BufferedImage custom =
        selection.mode() == Mode.ORIGINAL ? null : cropPortrait(decodeUserImage(selection.filename()));
    // Both NativeImages are closed by try-with-resources, which skips the null base used for
    // REPLACE.
    try (NativeImage base =
            selection.mode() == Mode.REPLACE
                ? null
                : named
                    ? NamedBackplateExportSource.bake(blade, resources)
                    : MaterialTextureManager.bakeMaterialBackplate(blade, resources);
        NativeImage result = new NativeImage(SIZE, SIZE, true)) {
      for (int y = 0; y < SIZE; y++) {
        for (int x = 0; x < SIZE; x++) {
          // A missing layer counts as fully transparent (0). The base is sampled by scaling each
          // output coordinate with integer division, so a 64-pixel base maps output x=200 to
          // 200*64/256=50.
          int under =
              base == null
                  ? 0
                  : base.m_84985_(
                      x * base.m_84982_() / SIZE, y * base.m_85084_() / SIZE);
          int over = custom == null ? 0 : toAbgr(custom.getRGB(x, y));
          result.m_84988_(x, y, over(under, over));
        }
      }
      byte[] bytes = result.m_85121_();
      ResourceLocation id =
          ResourceLocation.fromNamespaceAndPath(modId, "model/sealed_backplate.png");
      // Only ORIGINAL output is tagged as generated; any user picture switches the permission to
      // the local-artwork notice.
      ExportResourceEvidence evidence =
          new ExportResourceEvidence(
              id,
              "sealed-backplate",
              "bt_export_artwork",
              "1",
              BladeExportArchive.hash(bytes),
              selection.mode() == Mode.ORIGINAL
                  ? ExportResourceEvidence.GENERATED
                  : "Local artwork; rights must be verified by its user",
              true);
      return new Artwork(bytes, evidence);
    }
  }

  /**
   * A blank name yields an empty array, meaning no logo, rather than an error; only .png names are
   * accepted here, unlike portraits.
   */
  static byte[] readLogo(String filename) throws IOException {
    if (filename.isBlank()) {
      return new byte[0];
    }
    if (!filename.toLowerCase(Locale.ROOT).endsWith(".png")) {
      throw new IOException("Choose a PNG logo");
    }
    try (NativeImage logo = fitLogo(decodeUserImage(filename))) {
      return logo.m_85121_();
    }
  }

  private static BufferedImage decodeUserImage(String filename) throws IOException {
    if (filename == null || filename.isBlank()) {
      throw new IOException("Choose a PNG or JPG portrait first");
    }
    // toRealPath resolves links and fails when the file does not exist, so the checks below apply
    // to the actual target.
    Path path = Path.of(filename).toRealPath();
    if (!Files.isRegularFile(path) || Files.size(path) > 4_194_304L) {
      throw new IOException("Picture must be a regular file of at most 4 MiB");
    }
    String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
    if (!name.endsWith(".png") && !name.endsWith(".jpg") && !name.endsWith(".jpeg")) {
      throw new IOException("Only PNG and JPEG portraits are supported");
    }
    byte[] bytes;
    try (var input = Files.newInputStream(path)) {
      // Reading one byte past the limit detects a file that grew after the size check.
      bytes = input.readNBytes(4_194_305);
    }
    if (bytes.length > 4_194_304) {
      throw new IOException("Picture grew beyond the 4 MiB input limit");
    }
    try (var input = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
      if (input == null) {
        throw new IOException("Cannot open image decoder");
      }
      var readers = ImageIO.getImageReaders(input);
      if (!readers.hasNext()) {
        throw new IOException("Unsupported PNG or JPEG encoding");
      }
      var reader = readers.next();
      try {
        String format = reader.getFormatName().toLowerCase(Locale.ROOT);
        // The decoder's format must match the extension: .png needs "png", while .jpg or .jpeg
        // need "jpeg".
        if (name.endsWith(".png") ? !format.equals("png") : !format.equals("jpeg")) {
          throw new IOException("Picture contents do not match its PNG or JPEG extension");
        }
        reader.setInput(input, true, true);
        // Dimensions come from the header, so oversized pictures are rejected before their pixels
        // are decoded.
        int width = reader.getWidth(0);
        int height = reader.getHeight(0);
        if (width < 1 || height < 1 || width > 2048 || height > 2048) {
          throw new IOException("Picture dimensions must be between 1 and 2048 pixels");
        }
        BufferedImage image = reader.read(0);
        if (image == null) {
          throw new IOException("Image decoder returned no pixels");
        }
        return image;
      } finally {
        reader.dispose();
      }
    }
  }

  /**
   * Finds the bounding box of non-transparent pixels, or uses the whole image when it has no
   * alpha. It then samples a square the size of the box's shorter side, centred on the box, into a
   * diamond; output pixels outside the diamond stay transparent.
   */
  static BufferedImage cropPortrait(BufferedImage image) {
    int left;
    int top;
    int right;
    int bottom;
    BufferedImage result = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
    if (!image.getColorModel().hasAlpha()) {
      left = 0;
      top = 0;
      right = image.getWidth() - 1;
      bottom = image.getHeight() - 1;
    } else {
      left = image.getWidth();
      top = image.getHeight();
      right = -1;
      bottom = -1;
      int[] row = new int[image.getWidth()];
      for (int y = 0; y < image.getHeight(); y++) {
        image.getRGB(0, y, row.length, 1, row, 0, row.length);
        for (int x = 0; x < row.length; x++) {
          if (row[x] >>> 24 != 0) {
            left = Math.min(left, x);
            right = Math.max(right, x);
            top = Math.min(top, y);
            bottom = y;
          }
        }
      }
      // When no pixel is visible, right stays at -1 below left and the result is fully
      // transparent.
      if (right < left) {
        return result;
      }
    }
    double centerX = (left + right + 1) * 0.5;
    double centerY = (top + bottom + 1) * 0.5;
    int side = Math.min(right - left + 1, bottom - top + 1);
    // Source pixels per output pixel, so the diamond's half-diagonal spans half the side. An
    // opaque 800x600 picture gives side 600, centre (400,300) and a step of about 2.49, so the
    // diamond reads x from about 100 to 700.
    double step = side / (2.0 * DIAMOND_RADIUS);
    for (int y = 0; y < SIZE; y++) {
      double dy = y + 0.5 - SIZE * 0.5;
      int sourceY = (int) (centerY + dy * step);
      for (int x = 0; x < SIZE; x++) {
        double dx = x + 0.5 - SIZE * 0.5;
        if (Math.abs(dx) + Math.abs(dy) > DIAMOND_RADIUS) {
          continue;
        }
        int sourceX = (int) (centerX + dx * step);
        result.setRGB(x, y, image.getRGB(sourceX, sourceY));
      }
    }
    return result;
  }

  /**
   * Scales the longer side to SIZE and centres the other; 512x256 becomes 256x128 placed at top
   * 64, with transparent bands above and below. Sampling is nearest-lower.
   */
  private static NativeImage fitLogo(BufferedImage image) {
    NativeImage normalized = new NativeImage(SIZE, SIZE, true);
    double ratio = SIZE / (double) Math.max(image.getWidth(), image.getHeight());
    int w = Math.max(1, (int) Math.round(image.getWidth() * ratio));
    int h = Math.max(1, (int) Math.round(image.getHeight() * ratio));
    int left = (SIZE - w) / 2;
    int top = (SIZE - h) / 2;
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int argb =
            image.getRGB(
                Math.min(image.getWidth() - 1, x * image.getWidth() / w),
                Math.min(image.getHeight() - 1, y * image.getHeight() / h));
        normalized.m_84988_(left + x, top + y, toAbgr(argb));
      }
    }
    return normalized;
  }

  // Swaps the red and blue channels between ARGB and the ABGR pixel layout.
  private static int toAbgr(int argb) {
    return argb & 0xff00ff00 | (argb & 0x00ff0000) >>> 16 | (argb & 0x000000ff) << 16;
  }

  // Source-over blend of two ABGR pixels.
  private static int over(int base, int top) {
    int a = top >>> 24;
    if (a == 255) {
      return top;
    }
    if (a == 0) {
      return base;
    }
    int underAlpha = base >>> 24;
    // Combined coverage scaled by 255. For a top with a=128 over an opaque base it is
    // 128*255+255*127=65025, so out rounds to 255.
    int total = a * 255 + underAlpha * (255 - a);
    if (total == 0) {
      return 0;
    }
    int out = (total + 127) / 255;
    // Each channel is a coverage-weighted sum; dividing by total below turns it back into an
    // unpremultiplied value.
    int r = channel(top, 0) * a * 255 + channel(base, 0) * underAlpha * (255 - a);
    int g = channel(top, 8) * a * 255 + channel(base, 8) * underAlpha * (255 - a);
    int b = channel(top, 16) * a * 255 + channel(base, 16) * underAlpha * (255 - a);
    return out << 24 | (b / total) << 16 | (g / total) << 8 | r / total;
  }

  private static int channel(int color, int shift) {
    return color >>> shift & 255;
  }
}
