// Stand-in for Minecraft's GuiGraphics: nothing is drawn; it records what would be (text,
// fills, textures, items, tooltips, widgets) and counts each kind, under a pose stack.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;

import com.mojang.datafixers.util.Either;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.gui.ClientTooltipComponentManager;
import net.minecraftforge.common.MinecraftForge;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();
    private final Map<String, Integer> counts = new TreeMap<>();
    private int scissors;
    private final net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers =
            new net.minecraft.client.renderer.MultiBufferSource.BufferSource();
    private int flushes;

    /** width and height: the GUI's size in GUI units. */
    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** guiWidth */
    public int m_280182_() { return width; }
    /** guiHeight */
    public int m_280206_() { return height; }
    /** pose */
    public PoseStack m_280168_() { return pose; }
    /** bufferSource: counts what is given to it. */
    public net.minecraft.client.renderer.MultiBufferSource.BufferSource m_280091_() { return buffers; }
    /** flush */
    public void m_280262_() { flushes++; }

    /** What was drawn, in order, one line each. */
    public List<String> drawn() { return List.copyOf(drawn); }
    /** How many draws of each kind. */
    public Map<String, Integer> counts() { return Map.copyOf(counts); }
    /** The text drawn, in order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (String line : drawn) if (line.startsWith("text ")) texts.add(line.substring(5));
        return texts;
    }
    public int flushes() { return flushes; }

    private void record(String kind, String what) {
        counts.merge(kind, 1, Integer::sum);
        drawn.add(what.isEmpty() ? kind : kind + " " + what);
    }

    private static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.m_13731_((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    // Text. Each returns the x just after the text, as the game does.

    /** drawString (String, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        // Nothing flushes here, while Minecraft's drawString flushes the buffers after each string
        // unless it runs inside drawManaged.
        record("text", text);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawString (String, with shadow) */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    /** drawString (Component) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawString (Component, with shadow) */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    /** drawString (FormattedCharSequence) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, plain(text), x, y, color, shadow);
    }

    /** drawString (FormattedCharSequence, with shadow) */
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280649_(font, text, x, y, color, true);
    }

    /** drawCenteredString (Component) */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String plain = text.getString();
        m_280056_(font, plain, centerX - font.m_92895_(plain) / 2, y, color, true);
    }

    /** drawCenteredString (FormattedCharSequence) */
    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        String plain = plain(text);
        m_280056_(font, plain, centerX - font.m_92895_(plain) / 2, y, color, true);
    }

    /** drawWordWrap: one line each, wrapped to the width. */
    public void m_280554_(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            m_280649_(font, line, x, y, color, false);
            y += font.f_92710_;
        }
    }

    // Shapes and textures.

    /** fill */
    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
        record("fill", x0 + "," + y0 + ".." + x1 + "," + y1 + " #" + Integer.toHexString(color));
    }

    /** fillGradient */
    public void m_280024_(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
        record("gradient", x0 + "," + y0 + ".." + x1 + "," + y1);
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {
        record("outline", x + "," + y + " " + width + "x" + height);
    }

    /** blit: a region of the texture at its own size. */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        record("blit", texture.toString());
    }

    /** blit: a region of the texture stretched to the given size. */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("blit", texture.toString());
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) record("item", stack.m_41611_().getString());
    }

    // Tooltips.

    /**
     * renderTooltip (ItemStack): the item's lines gathered with the mods (RenderTooltipEvent), the
     * frame in the colours they choose, then each line and data component drawn in turn.
     */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        record("tooltip", stack.m_41611_().getString());
        // Only the item's text lines are gathered here, while Minecraft also adds the stack's
        // tooltip image.
        RenderTooltipEvent.GatherComponents gather = new RenderTooltipEvent.GatherComponents(stack, width, height, -1);
        stack.m_41651_(Minecraft.m_91087_().f_91074_, TooltipFlag.f_256752_).forEach(line -> gather.getTooltipElements().add(Either.left(line)));
        if (MinecraftForge.EVENT_BUS.post(gather)) return;
        List<ClientTooltipComponent> parts = new ArrayList<>();
        for (Either<FormattedText, TooltipComponent> element : gather.getTooltipElements()) {
            ClientTooltipComponent part = element.map(text -> new ClientTooltipComponent() {
                @Override public int m_142103_() { return 10; }
                @Override public int m_142069_(Font f) { return f.m_92852_(text); }
                @Override public void m_183452_(Font f, int x, int y, GuiGraphics graphics) { graphics.m_280056_(f, text.getString(), x, y, -1, true); }
            }, ClientTooltipComponentManager::createClientTooltipComponent);
            if (part != null) parts.add(part);
        }
        int w = parts.stream().mapToInt(part -> part.m_142069_(font)).max().orElse(0), h = parts.stream().mapToInt(ClientTooltipComponent::m_142103_).sum();
        RenderTooltipEvent.Color colors = new RenderTooltipEvent.Color(stack, 0xF0100010, 0x505000FF, 0x5028007F);
        MinecraftForge.EVENT_BUS.post(colors);
        // The frame and lines start exactly at the mouse here, while Minecraft first posts
        // RenderTooltipEvent.Pre, which may cancel or move the tooltip, then places it 12 pixels
        // right of and above the mouse and keeps it inside the screen.
        m_280024_(mouseX - 3, mouseY - 3, mouseX + w + 3, mouseY + h + 3, colors.getBackgroundStart(), colors.getBackgroundEnd());
        m_280024_(mouseX - 3, mouseY - 3, mouseX + w + 3, mouseY - 2, colors.getBorderStart(), colors.getBorderStart());
        m_280024_(mouseX - 3, mouseY + h + 2, mouseX + w + 3, mouseY + h + 3, colors.getBorderEnd(), colors.getBorderEnd());
        int y = mouseY;
        for (ClientTooltipComponent part : parts) {
            part.m_183452_(font, mouseX, y, this);
            // Every line steps down by its own height here, while Minecraft adds 2 extra pixels
            // below the first line.
            y += part.m_142103_();
        }
    }

    /** renderTooltip (Component) */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        record("tooltip", text.getString());
    }

    /** renderTooltip (lines) */
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        List<String> plain = new ArrayList<>();
        for (FormattedCharSequence line : lines) plain.add(plain(line));
        record("tooltip", String.join("\n", plain));
    }

    // State.

    /** enableScissor */
    public void m_280588_(int x0, int y0, int x1, int y1) { scissors++; }

    /** disableScissor */
    public void m_280618_() {
        if (scissors == 0) throw new IllegalStateException("Scissor stack underflow");
        scissors--;
    }

    /** drawManaged: runs the drawing, then flushes. */
    public void m_286007_(Runnable drawing) {
        drawing.run();
        m_280262_();
    }

    /** A widget was drawn (the widgets call this). */
    public void widget(AbstractWidget widget) { record("widget", widget.toString()); }
}
