// Stand-in for Minecraft's InventoryMenu: the player's own inventory screen, open whenever no other menu is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        // No slots are added, unlike Minecraft, which builds the crafting, armor, inventory and
        // offhand slots here.
        super(null, 0);
    }

    @Override public boolean m_6875_(Player player) { return true; }

    @Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
}
