/*
 * Defines a rare, unstackable item that carries a soul string, fixed at construction and returned
 * by soul().
 */
package dev.velsario.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class AwakenedSoulFragmentItem extends Item
{
    private final String soul;

    public AwakenedSoulFragmentItem(String soul)
    {
        super(new Properties().m_41487_(1).m_41497_(Rarity.RARE));
        this.soul = soul;
    }

    public String soul()
    {
        return soul;
    }
}
