package dev.velsario.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

/**
 * Bakes a modular blade's material textures from its blade state's texture. Only the two bakes the
 * export reads are here: the combined atlas and the backplate.
 */
public final class MaterialTextureManager {
    private static final int SIZE = 256;
    private static final int BACKPLATE = 64;

    /**
     * A 256x512 PNG: the world texture in the upper half and the inventory texture in the lower
     * half, each the blade's texture sampled nearest-neighbour to 256 square.
     */
    public static byte[] bakeCombinedAtlas(ItemStack stack, ResourceManager resources) throws IOException {
        try (NativeImage source = read(stack, resources); NativeImage atlas = new NativeImage(SIZE, SIZE * 2, true)) {
            for (int y = 0; y < SIZE * 2; y++) for (int x = 0; x < SIZE; x++) {
                atlas.m_84988_(x, y, source.m_84985_(x * source.m_84982_() / SIZE, y % SIZE * source.m_85084_() / SIZE));
            }
            return atlas.m_85121_();
        }
    }

    /**
     * The 64 square backplate: the blade's texture sampled down. The caller closes the image.
     */
    public static NativeImage bakeMaterialBackplate(ItemStack stack, ResourceManager resources) throws IOException {
        try (NativeImage source = read(stack, resources)) {
            NativeImage backplate = new NativeImage(BACKPLATE, BACKPLATE, true);
            for (int y = 0; y < BACKPLATE; y++) for (int x = 0; x < BACKPLATE; x++) {
                backplate.m_84988_(x, y, source.m_84985_(x * source.m_84982_() / BACKPLATE, y * source.m_85084_() / BACKPLATE));
            }
            return backplate;
        }
    }

    /** A blade without a state or texture has nothing to bake from. */
    private static NativeImage read(ItemStack stack, ResourceManager resources) throws IOException {
        ResourceLocation texture = stack.getCapability(ItemSlashBlade.BLADESTATE)
                .resolve().flatMap(state -> state.getTexture()).orElse(null);
        if (texture == null) throw new IOException("Blade has no texture to bake");
        try (var input = resources.m_215595_(texture)) {
            return NativeImage.m_85058_(input);
        }
    }

    private MaterialTextureManager() {
    }
}
