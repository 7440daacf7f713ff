// Stand-in for the blade mod's DefaultResources.
package mods.flammpfeil.slashblade.init;

import net.minecraft.resources.ResourceLocation;

public final class DefaultResources {
    public static final ResourceLocation ExMotionLocation = new ResourceLocation("slashblade", "combostate/old_motion.vmd");
    public static final ResourceLocation resourceDurabilityTexture = new ResourceLocation("slashblade", "textures/item/durability.png");
    public static final ResourceLocation resourceDefaultModel = new ResourceLocation("slashblade", "model/blade.obj");
    public static final ResourceLocation resourceDefaultTexture = new ResourceLocation("slashblade", "model/blade.png");

    /** The player-animation motion file of the blade mod's own poses. */
    public static final ResourceLocation testPLLocation = new ResourceLocation("slashblade", "combostate/motion_pl.vmd");

    private DefaultResources() {}
}
