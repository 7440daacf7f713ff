// Stand-in for Minecraft's EntityType: a named factory with a size.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final String name;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;

    public EntityType(String name, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.name = name;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** create */
    public T m_20615_(Level level) { return factory == null ? null : factory.apply(this, level); }
    public float m_20678_() { return width; }
    public float m_20679_() { return height; }
    public String name() { return name; }
    /** getKey: the type's id, which is its name here. */
    public static net.minecraft.resources.ResourceLocation m_20613_(EntityType<?> type) { return net.minecraft.resources.ResourceLocation.m_135820_(type.name); }

    @Override public String toString() { return name; }
}
