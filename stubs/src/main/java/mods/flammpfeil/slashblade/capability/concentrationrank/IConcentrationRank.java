// Stand-in for the blade mod's concentration rank: points that decay from the last update.
package mods.flammpfeil.slashblade.capability.concentrationrank;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.damagesource.DamageSource;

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
        int before = getRank(now).level;
        setRawRankPoint(Math.min(getRankPoint(now) + point, getUnitCapacity() * 7));
        setLastUpdte(now);
        if (getRank(now).level > before) setLastRankRise(now);
    }

    /** The ranks, from none to SSS; each unit of points is one rank. */
    enum ConcentrationRanks {
        NONE(0), D(1), C(2), B(3), A(4), S(5), SS(6), SSS(7);

        public final int level;

        ConcentrationRanks(int level) { this.level = level; }
    }

    /** When the rank last rose. */
    long getLastRankRise();
    void setLastRankRise(long time);

    /** The rank the points left now reach. */
    default ConcentrationRanks getRank(long now) {
        return ConcentrationRanks.values()[(int) Math.min(7, getRankPoint(now) / getUnitCapacity())];
    }

    /** A hit the holder dealt: a tenth of a rank for its causing entity. */
    default void addRankPoint(DamageSource source) {
        if (source.m_7639_() instanceof LivingEntity user) addRankPoint(user, getUnitCapacity() / 10);
    }
}
