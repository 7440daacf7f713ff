// Stand-in for Minecraft's DamageSources: the factories the project and the launcher use.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageSources {
    /**
     * These are fixed types built here. Minecraft's DamageSources looks each type up in the
     * registry access it is given.
     */
    public static final DamageType GENERIC = new DamageType("generic", Set.of());
    public static final DamageType MAGIC = new DamageType("magic", Set.of(DamageTypeTags.f_268490_));
    public static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    public static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());

    /** generic */
    public DamageSource m_269341_() { return new DamageSource(GENERIC, null, null); }
    /** magic */
    public DamageSource m_269425_() { return new DamageSource(MAGIC, null, null); }
    /** playerAttack */
    public DamageSource m_269075_(Player player) { return new DamageSource(PLAYER_ATTACK, player); }
    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob); }
    /** indirect hit by a projectile-like entity of an owner */
    public DamageSource m_269104_(Entity direct, Entity causing) { return new DamageSource(MOB_ATTACK, direct, causing); }

    /** The key of each type above, as the damage-type registry names it; null for any other type. */
    static ResourceKey<DamageType> key(DamageType type) {
        String path = type == PLAYER_ATTACK ? "player_attack" : type == MOB_ATTACK ? "mob_attack" : type == MAGIC ? "magic"
                : type == GENERIC ? "generic" : null;
        return path == null ? null : ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }
}
