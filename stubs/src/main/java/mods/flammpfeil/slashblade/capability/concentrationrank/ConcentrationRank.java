// Stand-in for the blade mod's concentration rank.
package mods.flammpfeil.slashblade.capability.concentrationrank;

public class ConcentrationRank implements IConcentrationRank {
    private long rankPoint;
    private long lastUpdate;

    @Override public long getRawRankPoint() { return rankPoint; }
    @Override public void setRawRankPoint(long point) { rankPoint = point; }
    @Override public long getLastUpdate() { return lastUpdate; }
    @Override public void setLastUpdte(long time) { lastUpdate = time; }
    @Override public long getUnitCapacity() { return 300L; }

    private long lastRankRise;

    @Override public long getLastRankRise() { return lastRankRise; }
    @Override public void setLastRankRise(long time) { lastRankRise = time; }
}
