// Stand-in for Forge's ProjectileImpactEvent: a projectile hits something; listeners may cancel or change what the hit does.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ProjectileImpactEvent extends EntityEvent {
    private final HitResult ray;
    private final Projectile projectile;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.ray = ray;
        this.projectile = projectile;
    }

    public HitResult getRayTraceResult() { return ray; }

    public Projectile getProjectile() { return projectile; }

    public ImpactResult getImpactResult() { return isCanceled() ? ImpactResult.SKIP_ENTITY : result; }

    public void setImpactResult(ImpactResult result) { this.result = result; }

    public enum ImpactResult {
        /** The hit happens as usual. */
        DEFAULT,
        /** The hit entity is passed through. */
        SKIP_ENTITY,
        /** The projectile stops here and hits. */
        STOP_AT_CURRENT,
        /** The projectile stops here without dealing damage. */
        STOP_AT_CURRENT_NO_DAMAGE
    }
}
