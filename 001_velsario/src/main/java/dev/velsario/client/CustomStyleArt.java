/*
 * Shared drawing helpers for the custom-style screens. texture resolves names under the
 * custom-style gui folder, fit shortens labels to a pixel width with the client font, and
 * ArtButton uses both to draw its art, icon and label.
 */
package dev.velsario.client;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** The art of the custom-style screens: their textures, text fitting and the panel's buttons. */
public final class CustomStyleArt {
    private static final String ELLIPSIS = "...";

    private CustomStyleArt() {
    }

    /** blade_tetra:textures/gui/custom_style/&lt;name&gt;.png */
    public static ResourceLocation texture(String name) {
        return new ResourceLocation("blade_tetra", "textures/gui/custom_style/" + name + ".png");
    }

    /** The text as it fits maxWidth pixels, cut with "..." where it is too wide. */
    public static String fit(Component text, int maxWidth) {
        Font font = Minecraft.m_91087_().f_91062_;
        String full = text.getString();
        // Text that already fits is returned whole, with no ellipsis.
        if (font.m_92895_(full) <= maxWidth) return full;
        int end = full.length();
        while (end > 0 && font.m_92895_(full.substring(0, end) + ELLIPSIS) > maxWidth) end--;
        return full.substring(0, end) + ELLIPSIS;
    }

    /** A 20 px high button on the button art, with an optional 16 px icon before its label. */
    public static final class ArtButton extends Button {
        private final String icon;

        public ArtButton(int x, int y, int width, Component message, @Nullable String icon, OnPress onPress) {
            super(x, y, width, 20, message, onPress, Supplier::get);
            this.icon = icon;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = m_252754_(), y = m_252907_();
            // The 200 by 20 art is stretched to the button's size; f_93623_ picks the normal or
            // the disabled image.
            g.m_280411_(texture(f_93623_ ? "button" : "button_disabled"), x, y, f_93618_, f_93619_, 0.0F, 0.0F, 200, 20, 200, 20);
            // The label starts 6 px in, or at 21 px when an icon is drawn at x + 3, which leaves a
            // 2 px gap after the icon.
            int textX = x + 6;
            if (icon != null) {
                g.m_280163_(texture(icon), x + 3, y + 2, 0.0F, 0.0F, 16, 16, 16, 16);
                textX = x + 21;
            }
            // The label may run to 4 px short of the right edge: a 100 px button without an icon
            // gives 100 - 4 - 6 = 90 px.
            g.m_280056_(Minecraft.m_91087_().f_91062_, fit(m_6035_(), x + f_93618_ - 4 - textX), textX, y + 6,
                    f_93623_ ? 0xF7EDDB : 0x9A8F80, false);
            // When m_93696_ holds, an outline is drawn over the whole button in 0xFF8A2F2F.
            if (m_93696_()) g.m_280637_(x, y, f_93618_, f_93619_, 0xFF8A2F2F);
        }
    }
}
