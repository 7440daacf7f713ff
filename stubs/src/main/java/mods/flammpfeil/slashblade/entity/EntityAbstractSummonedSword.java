// Stand-in for the blade mod's summoned sword: a projectile sword with a colour, damage, piercing and no-clip flag.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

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
    public byte getPierce() { return pierce; }
    public void setPierce(byte pierce) { this.pierce = pierce; }
    public boolean isNoClip() { return noClip; }
    public void setNoClip(boolean noClip) { this.noClip = noClip; }
}
