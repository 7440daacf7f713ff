// Stand-in for the blade mod's KnockBacks: how a slash pushes what it hits.
package mods.flammpfeil.slashblade.util;

public enum KnockBacks {
    cancel(0.0, 0.0), toss(0.0, 0.75), meteor(0.0, -2.0), smash(1.5, 0.0);

    public final double horizontal;
    public final double vertical;

    KnockBacks(double horizontal, double vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
