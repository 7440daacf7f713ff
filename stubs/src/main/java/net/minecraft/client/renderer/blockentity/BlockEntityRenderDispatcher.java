// Stand-in for Minecraft's BlockEntityRenderDispatcher: handed to item renderers; it holds nothing here.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
