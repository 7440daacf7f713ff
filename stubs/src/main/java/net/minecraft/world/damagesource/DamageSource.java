// Stand-in for Minecraft's DamageSource: a type with its direct and causing entities.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.resources.ResourceKey;

/**
 * Tag checks here read the type's own fixed set. In Minecraft, tag membership comes from loaded
 * data.
 */
public class DamageSource {
    private final DamageType type;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(DamageType type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageSource(DamageType type, Entity entity) { this(type, entity, entity); }

    /** getEntity */
    public Entity m_7639_() { return causing; }
    /** getDirectEntity */
    public Entity m_7640_() { return direct; }
    public Entity getDirectEntity() { return m_7640_(); }
    /** is(tag) */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.tags().contains(tag); }

    @Override public String toString() { return "DamageSource (" + type.f_268677_() + ")"; }

    /** is(key): whether this is the damage type the key names */
    public boolean m_276093_(ResourceKey<DamageType> key) { return key == DamageSources.key(type); }
}
