// Stand-in for Forge's FMLEnvironment: the physical side (the launcher plays the client, with
// its integrated server).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Reassignable here; Forge fixes both at launch.
     */
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;

    private FMLEnvironment() {}
}
