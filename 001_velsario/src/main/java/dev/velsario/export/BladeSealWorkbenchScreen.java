/*
 * Client screen for the workbench menu, bound to MENU during client setup. It draws the labels,
 * flat slot frames and a single studio button. Pressing the button sends OPEN_STUDIO as a button
 * click for this menu's container id, which the server handles in WorkbenchMenu.m_6366_. Every
 * tick the button is re-enabled only while the blade slot holds a stack. A reload listener
 * notifies the studio viewport and workbench renderer after resources reload.
 */
package dev.velsario.export;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Inventory screen for the Blade Sealing Workbench. The studio button asks the server to open
 * the studio for the blade in the workbench.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BladeSealWorkbenchScreen extends AbstractContainerScreen<BladeSealWorkbench.WorkbenchMenu> {
    private Button studio;

    public BladeSealWorkbenchScreen(BladeSealWorkbench.WorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @SubscribeEvent
    public static void register(FMLClientSetupEvent event) {
        // Deferred with enqueueWork because setup events can run off the main thread, where
        // binding a screen factory should not happen.
        event.enqueueWork(() -> MenuScreens.m_96206_(BladeSealWorkbench.MENU.get(), BladeSealWorkbenchScreen::new));
    }

    /** Notify the studio viewport and workbench renderer after a resource reload. */
    @SubscribeEvent
    public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) resources -> {
            BladeStudioViewport.resourcesReloaded();
            BladeWorkbenchRenderer.resourcesReloaded();
        });
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        // The title sits at y 7 and the inventory label at y 73, just under the dark band that
        // ends at y 71.
        f_97729_ = 7;
        f_97731_ = 73;
        studio = m_142416_(Button.m_253074_(Component.m_237115_("blade_tetra.export.studio"),
                button -> {
                    // Both references are checked for null before the click is sent through
                    // f_96541_.f_91072_.
                    if (f_96541_ != null && f_96541_.f_91072_ != null)
                        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_,
                                BladeSealWorkbench.WorkbenchMenu.OPEN_STUDIO);
                })
                .m_252987_(f_97735_ + 32, f_97736_ + 49, 112, 20)
                .m_253136_());
    }

    @Override protected void m_181908_() {
        super.m_181908_();
        // An empty blade slot disables the button, so a studio request is never sent without a
        // blade. The server still performs its own checks.
        studio.f_93623_ = !f_97732_.blade().m_41619_();
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0xFFE6D9C0, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0xFFE6D9C0, false);
    }

    @Override protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        BladeStudioStyle.panel(graphics, f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_);
        // Dark band behind the blade slot and the studio button.
        graphics.m_280509_(f_97735_ + 6, f_97736_ + 17, f_97735_ + f_97726_ - 6, f_97736_ + 71, 0xFF28211B);
        for (Slot slot : f_97732_.f_38839_) {
            // Slot positions mark a 16-pixel item area. The frame starts one pixel up and left,
            // giving an 18×18 border around a 16×16 fill.
            int x = f_97735_ + slot.f_40220_ - 1;
            int y = f_97736_ + slot.f_40221_ - 1;
            graphics.m_280509_(x, y, x + 18, y + 18, 0xFF4F402E);
            graphics.m_280509_(x + 1, y + 1, x + 17, y + 17, 0xFF322A21);
        }
    }
}
