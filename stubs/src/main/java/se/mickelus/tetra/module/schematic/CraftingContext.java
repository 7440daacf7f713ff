// Stand-in for the modular-tool mod's CraftingContext: what a schematic's requirements are checked against.
package se.mickelus.tetra.module.schematic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CraftingContext {
    public final ItemStack targetStack;
    public final String slot;
    public final Player player;
    /** What is at the workbench that unlocks schematics: the schematics its scrolls teach. */
    public final ResourceLocation[] unlocks;

    public CraftingContext(ItemStack targetStack, String slot, Player player, ResourceLocation[] unlocks) {
        this.targetStack = targetStack;
        this.slot = slot;
        this.player = player;
        this.unlocks = unlocks;
    }
}
