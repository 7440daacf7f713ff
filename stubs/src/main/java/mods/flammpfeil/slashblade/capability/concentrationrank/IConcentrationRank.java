// Stand-in for the blade mod's concentration rank: points that decay from the last update.
package mods.flammpfeil.slashblade.capability.concentrationrank;

import net.minecraft.world.entity.LivingEntity;

public interface IConcentrationRank {
    long getRawRankPoint();
    void setRawRankPoint(long point);
    long getLastUpdate();
    void setLastUpdte(long time);
    long getUnitCapacity();

    /** The points left now: each tick after the last update takes one point away. */
    default long getRankPoint(long now) { return Math.max(0L, getRawRankPoint() - Math.max(0L, now - getLastUpdate())); }

    default void addRankPoint(LivingEntity user, long point) {
        long now = user.m_9236_().m_46467_();
        setRawRankPoint(Math.min(getRankPoint(now) + point, getUnitCapacity() * 7));
        setLastUpdte(now);
    }
}
