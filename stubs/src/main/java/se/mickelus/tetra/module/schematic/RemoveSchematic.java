// Stand-in for the modular-tool mod's RemoveSchematic: takes one module off a modular item.
package se.mickelus.tetra.module.schematic;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import se.mickelus.tetra.items.modular.IModularItem;
import se.mickelus.tetra.module.ItemModule;

public class RemoveSchematic extends BaseSchematic {
    private final ItemModule module;

    public RemoveSchematic(ItemModule module) { this.module = module; }

    @Override public String getKey() { return "remove/" + module.getKey(); }
    @Override public String getName() { return getKey(); }
    @Override public int getNumMaterialSlots() { return 0; }
    @Override public int getRequiredQuantity(ItemStack stack, int slot, ItemStack material) { return 0; }

    /** Relevant for a modular item that has this module in its slot. */
    @Override public boolean isRelevant(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IModularItem && stack.m_41783_() != null
                && module.getKey().equals(stack.m_41783_().m_128461_(module.getSlot()));
    }

    @Override public boolean isApplicableForSlot(String slot, ItemStack stack) {
        return module.getSlot().equals(slot) && isRelevant(stack);
    }

    @Override public boolean acceptsMaterial(ItemStack stack, String slot, int materialSlot, ItemStack material) { return false; }

    @Override public boolean isMaterialsValid(ItemStack stack, String slot, ItemStack[] materials) {
        return isApplicableForSlot(slot, stack);
    }

    /** The copy without the module; with consume, the salvaged items go to the player. */
    @Override public ItemStack applyUpgrade(ItemStack stack, ItemStack[] materials, boolean consume, String slot, Player player) {
        ItemStack upgraded = stack.m_41777_();
        ItemStack[] salvaged = module.removeModule(upgraded);
        if (consume && player != null) {
            for (ItemStack item : salvaged) {
                if (!player.m_150109_().m_36054_(item)) player.m_36176_(item, false);
            }
        }
        IModularItem.updateIdentifier(upgraded);
        return upgraded;
    }
}
