// Stand-in for the blade mod's slash effect: on its first tick, which AttackManager runs as it makes
// the slash, it hits every living entity within its user's reach (TargetSelector's, times its size)
// of it through AttackManager.doMeleeAttack, then it fades after a few ticks.
package mods.flammpfeil.slashblade.entity;

import mods.flammpfeil.slashblade.util.AttackManager;
import mods.flammpfeil.slashblade.util.KnockBacks;
import mods.flammpfeil.slashblade.util.TargetSelector;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EntitySlashEffect extends Entity {
    public static final EntityType<EntitySlashEffect> TYPE =
            new EntityType<>("slashblade:slash_effect", EntitySlashEffect::new, 3.0F, 1.0F);
    private Entity shooter;
    private float baseSize = 1.0F;
    private boolean indirect;
    private KnockBacks knockBack = KnockBacks.cancel;
    private double damage = 1.0;

    public EntitySlashEffect(EntityType<? extends EntitySlashEffect> type, Level level) { super(type, level); }

    public Entity getShooter() { return shooter; }
    public void setOwner(Entity owner) { shooter = owner; }
    public float getBaseSize() { return baseSize; }
    public void setBaseSize(float size) { baseSize = size; }
    public boolean getIndirect() { return indirect; }
    public KnockBacks getKnockBack() { return knockBack; }
    public void setKnockBack(KnockBacks value) { knockBack = value; }
    public double getDamage() { return damage; }
    public void setDamage(double value) { damage = value; }

    /** tick */
    @Override public void m_8119_() {
        super.m_8119_();
        if (f_19797_ == 1 && shooter instanceof LivingEntity user && !m_9236_().m_5776_()) {
            double reach = TargetSelector.getResolvedReach(user) * baseSize;
            for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(reach),
                    e -> e != shooter && e.m_6084_())) {
                float health = target.m_21223_();
                AttackManager.doMeleeAttack(user, target, true, true, (float) damage);
                // The slash's knockback lifts (toss) or drives down (meteor) what its hit landed on: that lost health.
                if (knockBack.vertical != 0 && target.m_21223_() < health) target.m_20334_(target.m_20184_().f_82479_, knockBack.vertical, target.m_20184_().f_82481_);
            }
        }
        if (f_19797_ >= 10) m_146870_();
    }

    /** getOwner */
    public Entity m_19749_() { return shooter; }
}
