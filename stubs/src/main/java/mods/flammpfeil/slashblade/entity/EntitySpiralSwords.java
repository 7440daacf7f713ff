// Stand-in for the blade mod's spiral swords: summoned swords that circle the shooter they ride until fired,
// striking each living entity they pass once, and fade after a while.
package mods.flammpfeil.slashblade.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntitySpiralSwords extends EntityAbstractSummonedSword {
    /** Ticks the swords circle before they fade; the circle's radius; ticks a turn takes. */
    static final int LIFETIME = 200;
    static final double RADIUS = 1.5;
    static final int TURN = 20;
    private boolean fired;
    private final Set<Entity> struck = new HashSet<>();

    public EntitySpiralSwords(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public boolean itFired() { return fired; }

    /**
     * tick: riding its shooter, the sword takes its place on a circle round it (spread by its id) and hits the
     * living entities there, each once, as the direct entity of the damage (a sword without damage strikes nothing).
     */
    @Override public void m_8119_() {
        super.m_8119_();
        Entity owner = m_19749_();
        if (fired || owner == null || m_20202_() != owner || m_9236_().m_5776_()) return;
        double angle = 2 * Math.PI * (f_19797_ % TURN) / TURN + m_19879_();
        m_6034_(owner.m_20185_() + RADIUS * Math.cos(angle), owner.m_20186_() + 1, owner.m_20189_() + RADIUS * Math.sin(angle));
        for (LivingEntity target : getDamage() <= 0 ? List.<LivingEntity>of() : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82400_(0.5), e -> e != owner && e.m_6084_() && !struck.contains(e))) {
            struck.add(target);
            target.m_6469_(m_9236_().m_269111_().m_269104_(this, owner), (float) getDamage());
        }
        if (f_19797_ > LIFETIME) m_146870_();
    }
}
