// Stand-in for Minecraft's client: its font, player, level, options and asset resources.
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.PackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    private ResourceManager resources = new PackResourceManager("assets", List.of());

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }

    /** getResourceManager */
    public ResourceManager m_91098_() { return resources; }
    public void setResourceManager(ResourceManager manager) { resources = manager; }
}
