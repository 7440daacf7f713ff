// Stand-in for Forge's RenderTooltipEvent: gathering an item tooltip's parts and choosing its colours.
package net.minecraftforge.client.event;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack itemStack;

    protected RenderTooltipEvent(ItemStack itemStack) { this.itemStack = itemStack; }

    public ItemStack getItemStack() { return itemStack; }

    /** The tooltip's parts: its text lines and data components, in order (the poster fills them in). */
    @Cancelable
    public static class GatherComponents extends RenderTooltipEvent {
        private final int screenWidth;
        private final int screenHeight;
        /**
         * The width is fixed here, while Forge's GatherComponents also lets listeners change it
         * with setMaxWidth.
         */
        private final int maxWidth;
        private final java.util.List<com.mojang.datafixers.util.Either<net.minecraft.network.chat.FormattedText,
                net.minecraft.world.inventory.tooltip.TooltipComponent>> elements = new java.util.ArrayList<>();

        public GatherComponents(ItemStack itemStack, int screenWidth, int screenHeight, int maxWidth) {
            super(itemStack);
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.maxWidth = maxWidth;
        }

        public int getScreenWidth() { return screenWidth; }
        public int getScreenHeight() { return screenHeight; }
        /** The width the tooltip should wrap to, or -1 for none. */
        public int getMaxWidth() { return maxWidth; }
        public java.util.List<com.mojang.datafixers.util.Either<net.minecraft.network.chat.FormattedText,
                net.minecraft.world.inventory.tooltip.TooltipComponent>> getTooltipElements() { return elements; }
    }

    public static class Color extends RenderTooltipEvent {
        private int backgroundStart;
        private int backgroundEnd;
        private int borderStart;
        private int borderEnd;

        public Color(ItemStack itemStack, int background, int borderStart, int borderEnd) {
            super(itemStack);
            this.backgroundStart = background;
            this.backgroundEnd = background;
            this.borderStart = borderStart;
            this.borderEnd = borderEnd;
        }

        /**
         * This stub has only the four single setters; Forge's Color also offers setBackground for
         * both ends, and getters for the original colours.
         */
        public int getBackgroundStart() { return backgroundStart; }
        public int getBackgroundEnd() { return backgroundEnd; }
        public int getBorderStart() { return borderStart; }
        public int getBorderEnd() { return borderEnd; }
        public void setBackgroundStart(int color) { backgroundStart = color; }
        public void setBackgroundEnd(int color) { backgroundEnd = color; }
        public void setBorderStart(int color) { borderStart = color; }
        public void setBorderEnd(int color) { borderEnd = color; }
    }
}
