// Stand-in for Minecraft's Projectile: an entity with an owner that can be shot along a direction.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public Entity m_19749_() { return owner; }

    public void m_5602_(Entity owner) { this.owner = owner; }

    /** Sets the motion to the direction (x, y, z) at the given speed; inaccuracy adds no spread here. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z);
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length < 1.0E-7D) {
            m_20256_(Vec3.f_82478_);
            return;
        }
        // Only the motion is set here, unlike Minecraft, which also turns the projectile's yaw and
        // pitch toward the new motion.
        m_20256_(new Vec3(direction.f_82479_ / length * velocity, direction.f_82480_ / length * velocity,
                direction.f_82481_ / length * velocity));
    }
}
