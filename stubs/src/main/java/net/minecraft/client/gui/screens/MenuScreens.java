// Stand-in for Minecraft's MenuScreens: which screen opens for which menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class MenuScreens {
    private static final Map<Object, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {}

    /** register: the menu type is the game's MenuType. */
    public static <M, U extends Screen> void m_96206_(Object menuType, ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(menuType, constructor) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + menuType);
        }
    }

    /** Makes the screen registered for the menu's type, or null when there is none. */
    @SuppressWarnings("unchecked")
    public static <M> Screen create(Object menuType, M menu, Inventory inventory, Component title) {
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(menuType);
        return constructor == null ? null : constructor.create(menu, inventory, title);
    }

    /** The client's side of a menu opening: the type's client menu, open with the screen registered for it. */
    public static void open(net.minecraft.world.inventory.MenuType<?> type, int containerId, Component title) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.m_91087_();
        Inventory inventory = client.f_91074_.m_150109_();
        net.minecraft.world.inventory.AbstractContainerMenu menu = type.create(containerId, inventory);
        Screen screen = create(type, menu, inventory, title);
        // A type with no registered screen opens nothing and leaves the player's menu unchanged;
        // Minecraft also logs a warning in that case.
        if (screen == null) return;
        client.f_91074_.f_36096_ = menu;
        client.m_91152_(screen);
    }

    @FunctionalInterface
    public interface ScreenConstructor<M, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }
}
