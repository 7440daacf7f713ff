// Stand-in for Minecraft's Mob: a living entity that the launcher can spawn.
package net.minecraft.world.entity;

import java.util.Comparator;

import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    private LivingEntity target;
    private boolean noAi;
    /** xpReward */
    public int f_21364_ = 5;

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        // The game's version also carries armour, armour toughness, attack knockback and Forge's
        // own attributes; here those fall back to their registered defaults.
        return new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22277_, 16.0)
                .m_22268_(Attributes.f_22278_, 0.0).m_22268_(Attributes.f_22279_, 0.1);
    }
    public LivingEntity m_5448_() { return target; }
    /** setTarget: Forge's change-target event may change or cancel the new target. */
    public void m_6710_(LivingEntity next) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, next);
        if (!MinecraftForge.EVENT_BUS.post(event)) target = event.getNewTarget();
    }
    public void m_21557_(boolean value) { noAi = value; }
    /** registerGoals: no goals run here; the tick picks targets as the nearest-target goal does. */
    protected void m_8099_() {}

    /** tick: on the server a mob with AI drops a target that died or is gone; a hostile one with none then takes the nearest player in its follow range. */
    @Override public void m_8119_() {
        super.m_8119_();
        if (noAi || m_9236_().m_5776_() || !m_6084_()) return;
        if (target != null && !target.m_6084_()) m_6710_(null);
        if (target != null || !(this instanceof Enemy)) return;
        double range = m_21133_(Attributes.f_22277_);
        m_9236_().m_6907_().stream().filter(player -> player.m_6084_() && m_20280_(player) <= range * range)
                .min(Comparator.comparingDouble(this::m_20280_)).ifPresent(this::m_6710_);
    }
    /** removeWhenFarAway */
    public boolean m_6785_(double distance) { return true; }
    /** isPushable, canBeCollidedWith, the projectile check */
    public boolean m_6094_() { return true; }
    public boolean m_5829_() { return false; }
    public boolean m_142391_() { return true; }
}
