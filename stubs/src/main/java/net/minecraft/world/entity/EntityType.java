// Stand-in for Minecraft's EntityType: a named factory with a size.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Keeps only a name, a factory and a width and height; unlike the game's EntityType, the builder
 * drops the spawn category and tracking settings it is given, and is(tag) matches only
 * forge:bosses, where the game resolves any tag from loaded data.
 */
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

    /** The entity-type tags Forge ships that the mods read, by tag, as the ids of their members. */
    private static final Map<ResourceLocation, Set<String>> TAGS = Map.of(
            new ResourceLocation("forge", "bosses"), Set.of("minecraft:ender_dragon", "minecraft:wither"));

    /** is(tag) */
    public boolean m_204039_(TagKey<EntityType<?>> tag) { return TAGS.getOrDefault(tag.location(), Set.of()).contains(name); }

    /** EntityType.EntityFactory */
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    /** EntityType.Builder: a factory, a size and the tracking settings the game would keep. */
    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        /** sized */
        public Builder<T> m_20699_(float width, float height) { this.width = width; this.height = height; return this; }
        /** clientTrackingRange, updateInterval, noSummon: the game's tracking, which the launcher doesn't do */
        public Builder<T> m_20702_(int range) { return this; }
        public Builder<T> m_20717_(int interval) { return this; }
        public Builder<T> m_20698_() { return this; }
        /** build */
        public EntityType<T> m_20712_(String name) { return new EntityType<>(name, factory::m_20721_, width, height); }
    }
}
