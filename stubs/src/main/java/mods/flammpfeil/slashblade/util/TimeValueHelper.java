// Stand-in for the blade mod's TimeValueHelper: motion frames run at 60 per second.
package mods.flammpfeil.slashblade.util;

public final class TimeValueHelper {
    private TimeValueHelper() {}

    public static double getMSecFromFrames(double frames) { return frames * 1000.0 / 60.0; }
    public static double getTicksFromFrames(double frames) { return frames / 3.0; }
}
