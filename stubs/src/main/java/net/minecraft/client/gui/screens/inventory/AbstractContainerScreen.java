// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu, with the panel's size
// and place and the positions of its two labels.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractContainerScreen<T> extends Screen {
    /** imageWidth */
    protected int f_97726_ = 176;
    /** imageHeight */
    protected int f_97727_ = 166;
    /** titleLabelX */
    protected int f_97728_;
    /** titleLabelY */
    protected int f_97729_;
    /** inventoryLabelX */
    protected int f_97730_;
    /** inventoryLabelY */
    protected int f_97731_;
    /** menu */
    protected final T f_97732_;
    /** leftPos */
    protected int f_97735_;
    /** topPos */
    protected int f_97736_;
    /** playerInventoryTitle */
    protected final Component f_169604_;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        f_97732_ = menu;
        f_169604_ = Component.m_237115_("container.inventory");
        f_97728_ = 8;
        f_97729_ = 6;
        f_97730_ = 8;
        f_97731_ = f_97727_ - 94;
    }

    /** getMenu */
    public T m_6262_() { return f_97732_; }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(f_97735_, f_97736_, 0);
        // Minecraft also draws the menu's slots, the hovered slot highlight and the carried item
        // in render; this stub draws only the background, widgets and labels.
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    /** renderTooltip (of the hovered slot; no slot is hovered here). */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {}

    @Override
    public void m_86600_() { m_181908_(); }

    /** containerTick */
    protected void m_181908_() {}

    @Override
    public boolean m_7043_() { return false; }
}
