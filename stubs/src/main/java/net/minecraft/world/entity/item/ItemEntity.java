// Stand-in for Minecraft's ItemEntity: a stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    /**
     * Null factory: TYPE.m_20615_ gives null, unlike the game's item type.
     */
    public static final EntityType<ItemEntity> TYPE = new EntityType<>("minecraft:item", null, 0.25F, 0.25F);
    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        this.stack = stack;
        m_6034_(x, y, z);
    }

    @Override public String toString() { return "ItemEntity[" + stack + "]"; }
}
