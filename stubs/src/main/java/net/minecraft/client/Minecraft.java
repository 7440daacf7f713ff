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
    /** mouseHandler */
    public final MouseHandler f_91067_ = new MouseHandler();
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window(1280, 720, 2.0);
    /** screen: the open screen, or null. */
    public net.minecraft.client.gui.screens.Screen f_91080_;
    /** gameDirectory */
    public java.io.File f_91069_ = new java.io.File(".");
    /** gameMode */
    public final net.minecraft.client.multiplayer.MultiPlayerGameMode f_91072_ = new net.minecraft.client.multiplayer.MultiPlayerGameMode();
    private final net.minecraft.client.sounds.SoundManager sounds = new net.minecraft.client.sounds.SoundManager();
    private final net.minecraft.client.multiplayer.ClientPacketListener connection = new net.minecraft.client.multiplayer.ClientPacketListener();
    private ResourceManager resources = new PackResourceManager("assets", List.of());
    private final TextureManager textures = new TextureManager();
    private final BlockEntityRenderDispatcher blockEntityRenderer = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }

    /** setScreen: the old screen is removed, the new one laid out at 640x360. */
    public void m_91152_(net.minecraft.client.gui.screens.Screen screen) {
        // A null screen stays null here, while Minecraft opens the title screen when no level is
        // loaded, or a death screen when the player has died.
        if (f_91080_ != null && f_91080_ != screen) f_91080_.m_7861_();
        f_91080_ = screen;
        // The layout size is fixed at 640x360 here, while Minecraft takes it from the window's
        // GUI-scaled size.
        if (screen != null) screen.m_6575_(this, 640, 360);
    }

    /** getWindow */
    public com.mojang.blaze3d.platform.Window m_91268_() { return window; }

    /** getOverlay: the loading overlay, gone once the game has loaded (as it has here). */
    public Object m_91265_() { return null; }
    /** getSoundManager */
    public net.minecraft.client.sounds.SoundManager m_91106_() { return sounds; }
    /** getConnection: present while a player is in the world. */
    public net.minecraft.client.multiplayer.ClientPacketListener m_91403_() { return f_91074_ == null ? null : connection; }
    /** execute: work for the client thread, which here is the caller's. */
    public void execute(Runnable work) { work.run(); }

    /** getResourceManager */
    public ResourceManager m_91098_() { return resources; }
    public void setResourceManager(ResourceManager manager) { resources = manager; }

    /** getTextureManager */
    public TextureManager m_91097_() { return textures; }
    /** getBlockEntityRenderDispatcher */
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderer; }
    /** getEntityModels */
    public EntityModelSet m_167973_() { return entityModels; }

    /** keyboardHandler: holds the clipboard. */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainTarget = new RenderTarget(854, 480);
    private float partialTick;

    /** renderBuffers */
    public RenderBuffers m_91269_() { return renderBuffers; }
    /** getMainRenderTarget */
    public RenderTarget m_91385_() { return mainTarget; }
    /** isPaused: the launcher's game never pauses */
    public boolean m_91104_() { return false; }
    public float getPartialTick() { return partialTick; }
    /** Set by the launcher for each frame. */
    public void setPartialTick(float partial) { partialTick = partial; }
}
