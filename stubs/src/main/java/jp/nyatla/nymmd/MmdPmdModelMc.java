// Stand-in for the MMD library's PMD model read from the game's resources: its bone names.
package jp.nyatla.nymmd;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class MmdPmdModelMc {
    final List<String> bones;

    /** Reads the model; an absent file throws. No PMD parsing happens here, so it has no bones. */
    public MmdPmdModelMc(ResourceLocation location) throws IOException {
        Minecraft.m_91087_().m_91098_().m_215593_(location);
        bones = List.of();
    }
}
