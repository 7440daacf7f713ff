// Stand-in for the modular-tool mod's CraftingContext: what a schematic's requirements are checked against.
package se.mickelus.tetra.module.schematic;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CraftingContext {
    public final ItemStack targetStack;
    public final String slot;
    public final Player player;

    public CraftingContext(ItemStack targetStack, String slot, Player player) {
        this.targetStack = targetStack;
        this.slot = slot;
        this.player = player;
    }
}
