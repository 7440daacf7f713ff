// Stand-in for the blade mod's IShootable: a projectile that knows who shot it.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;

public interface IShootable {
    Entity getShooter();
}
