// Stand-in for Minecraft's HitResult: where a ray or projectile hit, and whether it hit a block, an entity or nothing.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public Vec3 m_82450_() { return location; }

    public abstract Type m_6662_();

    public enum Type { MISS, BLOCK, ENTITY }
}
