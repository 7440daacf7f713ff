// Stand-in for the modular-tool mod's ScrollItem: the scroll item that carries schematics; one instance.
package se.mickelus.tetra.blocks.scroll;

import net.minecraft.world.item.Item;

public class ScrollItem extends Item {
    public static ScrollItem instance = new ScrollItem();

    public ScrollItem() {
        super(new Item.Properties().m_41487_(64));
    }
}
