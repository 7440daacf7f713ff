// Stand-in for the modular-tool mod's ModularDoubleHeadedItem: a two-headed modular tool (a hammer, say),
// whose head modules give the tool levels it brings to the workbench.
package se.mickelus.tetra.items.modular.impl;

import net.minecraft.world.item.Item;

import se.mickelus.tetra.items.modular.IModularItem;

public class ModularDoubleHeadedItem extends Item implements IModularItem {
    public ModularDoubleHeadedItem() {
        super(new Item.Properties().m_41487_(1));
    }
}
