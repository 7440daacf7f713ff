// Stand-in for Minecraft's Mob: a living entity that the launcher can spawn.
package net.minecraft.world.entity;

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
    /** registerGoals: no AI runs here */
    protected void m_8099_() {}
    /** removeWhenFarAway */
    public boolean m_6785_(double distance) { return true; }
    /** isPushable, canBeCollidedWith, the projectile check */
    public boolean m_6094_() { return true; }
    public boolean m_5829_() { return false; }
    public boolean m_142391_() { return true; }
}
