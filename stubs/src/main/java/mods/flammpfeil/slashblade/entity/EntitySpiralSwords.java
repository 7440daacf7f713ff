// Stand-in for the blade mod's spiral swords: summoned swords that circle the shooter until fired.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntitySpiralSwords extends EntityAbstractSummonedSword {
    private boolean fired;

    public EntitySpiralSwords(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public boolean itFired() { return fired; }
}
