/*
 * Supplies per-stage timing, echo counts and paths for shard slashes. wanted sizes a stage's echo
 * count from the member count, candidate picks which member carries each echo, cut traces an
 * echo's path over t, and launch builds the cubic that brings a shard from its owner onto the
 * start of that path. Stages above 5 take the default branches.
 */
package dev.velsario.client.sakura;

import net.minecraft.world.phys.Vec3;

public final class SakuraShardChoreography {
    private SakuraShardChoreography() {}

    static int wanted(int stage, int members) {
        // Divisor is 6 up to stage 2, 4 for stages 3 and 4, 3 for stage 5 and 2 beyond; e.g. 24
        // members give 4 echoes at stage 1 and 12 at stage 6, with floors of 3, or 7 at stage 6.
        int divisor = stage <= 2 ? 6 : stage <= 4 ? 4 : stage == 5 ? 3 : 2;
        return Math.max(stage == 6 ? 7 : 3, members / divisor);
    }

    static int candidate(int stage, int echo, int members, int nonce) {
        int arc = members / 2;
        // Members split into two halves of arc, and with an odd count the last echo takes the
        // leftover last member. Stages up to 2 fill one half before switching, later stages
        // alternate halves by echo parity; e.g. 8 members, stage 3, echo 5, nonce 1 gives 4 + (2 +
        // 1) % 4 = 7.
        if ((members & 1) != 0 && echo == members - 1) return members - 1;
        if (stage <= 2) {
            int contralateral = (stage - 1 + echo / arc) % 2;
            return contralateral * arc + (echo % arc + nonce % arc) % arc;
        }
        return (echo % 2) * arc + (echo / 2 + nonce % arc) % arc;
    }

    static double delay(int stage, int echo, int members) {
        // Stage 6 staggers echoes by whole units 0 to 6; other stages cycle 0 and 0.35, or 0, 0.35
        // and 0.70 from stage 3 on.
        if (stage == 6) return echo % 7;
        return (echo % (stage >= 3 ? 3 : 2)) * 0.35;
    }

    static double launchTicks(int stage) { return stage == 1 ? 6.0 : 2.0; }

    static double cutTicks(int stage) { return stage == 1 ? 3.0 : stage == 6 ? 1.5 : 4.0; }

    static double returnTicks(int stage) { return stage >= 5 ? 5.0 : 6.0; }

    // position along the cut path of a stage, t clamped to [0, 1]
    static Vec3 cut(Vec3 center, Vec3 horizontal, int echo, int stage, double t) {
        t = Math.max(0.0, Math.min(1.0, t));
        Vec3 side = new Vec3(horizontal.f_82481_, 0.0, -horizontal.f_82479_).m_82541_();
        if (side.m_82556_() < 0.001) side = new Vec3(1.0, 0.0, 0.0);
        double polarity = (echo & 1) == 0 ? 1.0 : -1.0;
        // scan runs from 1 to -1 as t goes from 0 to 1, and bulge peaks at 0.35 at t 0.5; odd
        // echoes flip polarity so paired echoes sweep mirrored.
        double scan = 1.0 - 2.0 * t;
        double bulge = Math.sin(t * Math.PI) * 0.35;
        return switch (stage) {
            case 1, 2 -> center.m_82549_(side.m_82490_(scan * (stage == 1 ? -1 : 1) * 0.95))
                    .m_82520_(0.0, scan * 0.24, 0.0)
                    .m_82549_(horizontal.m_82490_(bulge));
            case 3, 4 -> center.m_82549_(side.m_82490_(scan * polarity * 1.10))
                    .m_82520_(0.0, scan * (stage == 3 ? polarity : -polarity) * 0.80, 0.0)
                    .m_82549_(horizontal.m_82490_(bulge));
            case 5 -> center.m_82549_(side.m_82490_(scan * polarity * 1.35))
                    .m_82520_(0.0, Math.sin(t * Math.PI) * 0.25 + (echo % 3 - 1) * 0.22, 0.0)
                    .m_82549_(horizontal.m_82490_(scan * 0.35));
            default -> center.m_82549_(side.m_82490_(scan * polarity * 0.95))
                    .m_82520_(0.0, scan * (echo % 3 - 1) * 0.70, 0.0)
                    .m_82549_(horizontal.m_82490_(-scan * 0.70));
        };
    }

    static Vec3 launch(Vec3 owner, Vec3 center, Vec3 horizontal, int echo, int stage, double t) {
        // seamTangent is a finite difference over t 0.001, rescaled by launchTicks over cutTicks
        // and divided by 3, so the cubic's last handle tracks the speed at which cut starts; e.g.
        // stage 1 multiplies by 6 / 0.009.
        Vec3 seam = cut(center, horizontal, echo, stage, 0.0);
        Vec3 seamTangent = cut(center, horizontal, echo, stage, 0.001).m_82546_(seam)
                .m_82490_(launchTicks(stage) / (cutTicks(stage) * 0.001 * 3.0));
        return SakuraShardTrajectory.cubic(owner,
                owner.m_82549_(horizontal.m_82490_(0.90)).m_82520_(0.0, 0.20, 0.0),
                seam.m_82546_(seamTangent), seam, t);
    }
}
