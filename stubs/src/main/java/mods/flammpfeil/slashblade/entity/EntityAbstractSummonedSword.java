// Stand-in for the blade mod's summoned sword: a projectile sword with a colour, damage, piercing and no-clip flag.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public class EntityAbstractSummonedSword extends Projectile implements IShootable {
    private int color;
    private double damage;
    private byte pierce;
    private boolean noClip;

    public EntityAbstractSummonedSword(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Override public Entity getShooter() { return m_19749_(); }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    public void setPierce(byte pierce) { this.pierce = pierce; }
    public void setNoClip(boolean noClip) { this.noClip = noClip; }

    /**
     * tick: a shot sword flies along its motion and hits the first living entity in its way other
     * than its shooter (ProjectileImpactEvent may let it pass); unless it pierces, the hit ends it.
     * A sword that isn't moving (one circling its shooter) hits nothing. It falls after 100 ticks.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_() == null || m_9236_().m_5776_() || m_20184_().m_82556_() < 1.0E-6) return;
        Vec3 from = m_20182_(), to = from.m_82549_(m_20184_());
        m_146884_(to);
        for (Entity e : m_9236_().m_45933_(this, new AABB(from, to).m_82400_(0.3))) {
            if (!(e instanceof LivingEntity target) || e == m_19749_() || !target.m_6084_()) continue;
            ProjectileImpactEvent impact = new ProjectileImpactEvent(this, new EntityHitResult(target));
            if (MinecraftForge.EVENT_BUS.post(impact) || impact.getImpactResult() == ProjectileImpactEvent.ImpactResult.SKIP_ENTITY)
                continue;
            target.m_6469_(m_9236_().m_269111_().m_269104_(this, m_19749_()), (float) damage);
            if (pierce-- <= 0 || m_213877_()) { m_146870_(); return; }
        }
        if (f_19797_ > 100) m_146870_();
    }
}
