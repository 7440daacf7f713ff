/*
 * Pure geometry and timing rules for stance shards. The 24 logical shards map onto however many
 * shards exist, and launch points sit beside the eye. Each stage fires on a fixed set of pulse
 * ticks, and Concerto shards get distinct variant ids.
 */
package dev.velsario.easteregg;

import net.minecraft.world.phys.Vec3;

/** Pure rules for the logical stance shards and their Concerto variants. */
public final class SakuraShardAttackRules {
    public static final int LOGICAL_SHARDS = 24;
    public static final int FIRE_TICK = 7;
    public static final int FLIGHT_TICKS = 15;
    public static final int CONCERTO_VARIANT = 100;

    /**
     * Buckets logical shards evenly: logical 12 with count 8 gives 12*8/24 = 4.
     */
    public static int index(int logical, int count) {
        return logical * count / LOGICAL_SHARDS;
    }

    public static Vec3 platform(Vec3 eye, Vec3 look, boolean rightSide) {
        // Right is look turned a quarter-turn in the horizontal plane. Looking straight up or down
        // makes it near zero, so +x is used instead.
        Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
        if (right.m_82556_() < .001) right = new Vec3(1, 0, 0);
        Vec3 up = right.m_82537_(look).m_82541_();
        return eye.m_82549_(right.m_82490_(rightSide ? .95 : -.95))
                .m_82549_(up.m_82490_(.65)).m_82549_(look.m_82490_(.3));
    }

    public static int pulseCount(int stage) {
        return stage == 6 ? 7 : stage == 5 ? 3 : stage >= 3 ? 2 : 1;
    }

    /**
     * This agrees with pulseCount: stage 6 fires on elapsed 0 to 6, stage 5 on 0, 2 and 4, stage 3
     * and above on 0 and 3, stage 1 only on 6, and any other stage on 0.
     */
    public static boolean pulse(int stage, int elapsed) {
        return stage == 1 ? elapsed == 6 : stage == 6 ? elapsed >= 0 && elapsed <= 6
                : stage == 5 ? elapsed == 0 || elapsed == 2 || elapsed == 4
                : stage >= 3 ? elapsed == 0 || elapsed == 3 : elapsed == 0;
    }

    /**
     * Hand and tempo are part of the variant id, so each shard of each pulse gets its own.
     */
    public static int concertoVariant(int logical, boolean right, int tempo) {
        // For example, logical 5 on the right hand at tempo 1 gives 100 + (24 + 5)*2 + 1 = 159.
        return CONCERTO_VARIANT + (tempo * LOGICAL_SHARDS + logical) * 2 + (right ? 1 : 0);
    }

    private SakuraShardAttackRules() {}
}
