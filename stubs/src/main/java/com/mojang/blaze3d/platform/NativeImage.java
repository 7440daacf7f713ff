// Stand-in for blaze3d's NativeImage: an image in memory whose pixels are ints packed as ABGR
// (alpha in the high byte, red in the low byte); it reads and writes PNG through javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /** The last argument (zero-filled memory in the game) changes nothing here: pixels start at 0. */
    public NativeImage(int width, int height, boolean clear) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid image size " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read: decodes a PNG (or any format javax.imageio reads). */
    public static NativeImage m_85058_(InputStream input) throws IOException {
        BufferedImage decoded = ImageIO.read(input);
        if (decoded == null) throw new IOException("Not an image");
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) image.pixels[y * image.width + x] = toAbgr(decoded.getRGB(x, y));
        }
        return image;
    }

    /** getWidth */
    public int m_84982_() { return width; }
    /** getHeight */
    public int m_85084_() { return height; }

    /** getPixelRGBA: the pixel as ABGR. */
    public int m_84985_(int x, int y) {
        check(x, y);
        return pixels()[y * width + x];
    }

    /** setPixelRGBA: sets the pixel from ABGR. */
    public void m_84988_(int x, int y, int abgr) {
        check(x, y);
        pixels()[y * width + x] = abgr;
    }

    /** copyFrom: copies the other image's pixels (the sizes must match). */
    public void m_85054_(NativeImage other) {
        // Differing sizes throw here; Minecraft's copyFrom copies the overlapping area instead.
        if (other.width != width || other.height != height) throw new IllegalArgumentException("Image sizes differ");
        System.arraycopy(other.pixels(), 0, pixels(), 0, pixels.length);
    }

    /** asByteArray: the image as PNG bytes. */
    public byte[] m_85121_() throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] data = pixels();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, toArgb(data[y * width + x]));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "png", out)) throw new IOException("No PNG writer");
        return out.toByteArray();
    }

    @Override
    public void close() { pixels = null; }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
    }

    /** ARGB (java.awt) to ABGR: swaps the red and blue bytes. */
    private static int toAbgr(int argb) {
        return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >>> 16 & 0xFF;
    }

    /** ABGR to ARGB: the same swap. */
    private static int toArgb(int abgr) {
        return toAbgr(abgr);
    }
}
