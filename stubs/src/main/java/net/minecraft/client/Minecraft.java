// Stand-in for Minecraft's client: its font, player, level, options and asset resources.
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.PackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    private ResourceManager resources = new PackResourceManager("assets", List.of());
    private final TextureManager textures = new TextureManager();
    private final BlockEntityRenderDispatcher blockEntityRenderer = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }

    /** getResourceManager */
    public ResourceManager m_91098_() { return resources; }
    public void setResourceManager(ResourceManager manager) { resources = manager; }

    /** getTextureManager */
    public TextureManager m_91097_() { return textures; }
    /** getBlockEntityRenderDispatcher */
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderer; }
    /** getEntityModels */
    public EntityModelSet m_167973_() { return entityModels; }

    /** screen: the open screen, or null */
    public Screen f_91080_;
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Window window = new Window(854, 480, 2.0);
    private final RenderTarget mainTarget = new RenderTarget(854, 480);
    private float partialTick;

    /** renderBuffers */
    public RenderBuffers m_91269_() { return renderBuffers; }
    /** getWindow */
    public Window m_91268_() { return window; }
    /** getMainRenderTarget */
    public RenderTarget m_91385_() { return mainTarget; }
    /** isPaused: the launcher's game never pauses */
    public boolean m_91104_() { return false; }
    public float getPartialTick() { return partialTick; }
    /** Set by the launcher for each frame. */
    public void setPartialTick(float partial) { partialTick = partial; }
}
