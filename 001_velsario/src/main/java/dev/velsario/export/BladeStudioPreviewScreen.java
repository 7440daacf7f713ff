/*
 * A client screen opened from a BladeSealScreen that draws two panels: on the left, a
 * BladeStudioViewport built from the preview packet, and on the right, the source blade. Each tick
 * first checks that the parent's workbench is still open, then asks the viewport to prepare both
 * renders. render draws them only once the viewport reports ready; otherwise it shows a failure
 * message or a flat item icon. Drag and scroll are handled only left of the split, and the
 * viewport is released when the screen is removed.
 */
package dev.velsario.export;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The large preview: the export as it will be baked (with its backplate portrait) beside the
 * original blade. Drag turns and the wheel zooms the export; the buttons show the blade broken
 * or unlit. It returns to the studio, and closes once the workbench does.
 */
final class BladeStudioPreviewScreen extends Screen {
    private final BladeSealScreen parent;
    private final ItemStack blade;
    private final CustomBackplateImage.Selection backplate;
    private final BladeStudioViewport viewport;
    /**
     * These mirror the viewport's display flags, so each button press can flip one and pass the
     * new value. luminous starts on and damaged starts off.
     */
    private boolean damaged;
    private boolean luminous = true;

    BladeStudioPreviewScreen(BladeSealScreen parent, BladeSealPackets.Preview preview, ItemStack blade,
                             CustomBackplateImage.Selection backplate) {
        super(Component.m_237115_("blade_tetra.export.preview"));
        this.parent = parent;
        this.blade = blade;
        this.backplate = backplate;
        this.viewport = new BladeStudioViewport(preview);
    }

    /** The export takes three fifths of the width, the original the rest, above a row of buttons. */
    private int split() {
        // For example, width 480 gives 288, so the export panel spans 6 to 285 and the original
        // 291 to 474.
        return f_96543_ * 3 / 5;
    }

    @Override
    protected void m_7856_() {
        // Three equal buttons share the width minus 24 pixels of margin. For example, width 480
        // gives third 152, so the buttons start at 8, 164 and 320, each 150 wide.
        int third = (f_96543_ - 24) / 3;
        m_142416_(Button.m_253074_(Component.m_237115_("gui.back"), b -> m_7379_())
                .m_252987_(8, f_96544_ - 26, third - 2, 20).m_253136_());
        // The assignment flips the field and hands the new value to the viewport in one
        // expression.
        m_142416_(Button.m_253074_(Component.m_237115_("blade_tetra.export.preview.damaged"), b -> viewport.setDamaged(damaged = !damaged))
                .m_252987_(12 + third, f_96544_ - 26, third - 2, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("blade_tetra.export.preview.luminous"), b -> viewport.setLuminous(luminous = !luminous))
                .m_252987_(16 + third * 2, f_96544_ - 26, third - 2, 20).m_253136_());
    }

    @Override
    public void m_86600_() {
        // When the workbench is gone, all screens close instead of returning to the parent, and
        // returning early skips preparing renders for a screen that is closing.
        if (!parent.workbenchOpen()) { f_96541_.m_91152_(null); return; }
        // Both are called on every tick while the screen is open, not just once.
        viewport.prepare(f_96541_, backplate);
        viewport.prepareSource(f_96541_, blade);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int split = split(), bottom = f_96544_ - 32;
        BladeStudioStyle.panel(graphics, 6, 20, split - 3, bottom);
        BladeStudioStyle.panel(graphics, split + 3, 20, f_96543_ - 6, bottom);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 6, 0xFFEEE3CE);
        graphics.m_280430_(f_96547_, Component.m_237115_("blade_tetra.export.preview.export"), 12, 26, 0xFFD6BB9A);
        graphics.m_280430_(f_96547_, Component.m_237115_("blade_tetra.export.preview.original"), split + 9, 26, 0xFFD6BB9A);
        if (viewport.ready()) {
            viewport.render(graphics, 8, 36, split - 5, bottom - 2);
            // The portrait sits at the top right of the export panel, 36 pixels left of the split.
            viewport.renderPortrait(graphics, split - 36, 24);
        } else if (viewport.failure() != null) {
            graphics.m_280554_(f_96547_, viewport.failure(), 12, 40, split - 24, 0xFFE7B08D);
        }
        if (viewport.sourceReady()) viewport.renderSource(graphics, split + 5, 36, f_96543_ - 8, bottom - 2, blade);
        else graphics.m_280480_(blade, (split + f_96543_) / 2 - 8, (20 + bottom) / 2 - 8);
        if (parent.exportStatus() != null) {
            graphics.m_280653_(f_96547_, parent.exportStatus(), f_96543_ / 2, bottom - 12, 0xFFFFFFFF);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        // Only left-button drags over the export half rotate; any other drag falls through to the
        // default handling.
        if (button == 0 && x < split()) { viewport.rotate(dx, dy); return true; }
        return super.m_7979_(x, y, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        if (x < split()) { viewport.zoom(delta); return true; }
        return super.m_6050_(x, y, delta);
    }

    /** Back to the studio, with its form as it was. */
    @Override
    public void m_7379_() {
        // If the workbench closed in the meantime, all screens close instead of reopening a stale
        // parent.
        f_96541_.m_91152_(parent.workbenchOpen() ? parent : null);
    }

    @Override
    public void m_7861_() {
        viewport.release(f_96541_);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the preview is open.
        return false;
    }
}
