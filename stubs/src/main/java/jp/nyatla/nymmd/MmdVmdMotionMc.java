// Stand-in for the MMD library's VMD motion read from the game's resources: its length in frames.
package jp.nyatla.nymmd;

public class MmdVmdMotionMc {
    private final int maxFrame;

    public MmdVmdMotionMc(int maxFrame) { this.maxFrame = maxFrame; }

    public int getMaxFrame() { return maxFrame; }
}
