/*
 * Runs at the start of each server player tick: it looks up the held blade's sealed profile,
 * reduces a protected blade to its translation key, and passes that key with the level time to the
 * player's Tracking entry, which is created on first use. Tracking keeps one Clock per unbroken
 * run of one blade. The player's rank last update moves only when Tracking reports a credit. State
 * sits in a weak map keyed by player.
 */
package dev.zalmenex.runtime;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

/// Slows Concentration Rank decay while a sealed profile with Precision Habaki
/// is held: every second consecutive protected tick moves the rank's last
/// update forward by one tick.
public final class PortableRankRetention {
    private static final Map<ServerPlayer, Tracking> CLOCKS = new WeakHashMap<>();

    static void tick(final TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START
                || !(event.player instanceof final ServerPlayer player)) {
            return;
        }

        final PortableProfiles.Profile profile =
                PortableProfiles.forBlade(player.m_21205_(), LogicalSide.SERVER);
        final boolean protectedBlade = player.m_6084_() && !player.m_5833_()
                && profile != null && profile.effects().precisionHabaki();
        final long now = player.m_9236_().m_46467_();
        // A protected blade with no blade state yields null, and is then handled as unprotected.
        final String activeBlade = protectedBlade
                ? player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE)
                        .map(ISlashBladeState::getTranslationKey)
                        .orElse(null)
                : null;
        final boolean finalCredit = CLOCKS.computeIfAbsent(player, ignored -> new Tracking())
                .advance(now, activeBlade);
        if (!finalCredit) {
            return;
        }

        player.getCapability(CapabilityConcentrationRank.RANK_POINT).ifPresent(rank -> {
            // The guard keeps the last update from passing now: a last update of 100 with now at
            // 150 becomes 101.
            if (rank.getLastUpdate() < now) {
                rank.setLastUpdte(rank.getLastUpdate() + 1L);
            }
        });
    }

    private PortableRankRetention() {}

    /// Tracks consecutive protected ticks for the equipped sealed blade.
    public static final class Tracking {
        private String activeBlade;
        private Clock clock = new Clock();

        /// @return whether this tick earns one tick of rank retention
        public boolean advance(final long now, final String bladeId) {
            if (!java.util.Objects.equals(activeBlade, bladeId)) {
                // Leaving a blade settles its run: advancing the old clock with false can still
                // credit its last protected tick, because the pair check reads the previous tick's
                // flag.
                final boolean finalCredit = activeBlade != null
                        && clock.advance(now, false);
                activeBlade = bladeId;
                clock = new Clock();
                if (bladeId != null) {
                    // Primes the new clock; the result is always false, since a fresh clock resets
                    // on its first call.
                    clock.advance(now, true);
                }
                return finalCredit;
            }
            return clock.advance(now, bladeId != null);
        }
    }

    /// Counts consecutive protected ticks; a missed tick resets the count.
    public static final class Clock {
        private long previousTick = Long.MIN_VALUE;
        private boolean previousProtected;
        private int consecutiveProtected;

        /// @return whether `now` completes a pair of consecutive protected ticks
        public boolean advance(final long now, final boolean protectedBlade) {
            boolean compensate = false;
            // From a fresh clock with protected ticks 10 to 14: 10 resets, 11 counts one, 12
            // counts two and compensates, 13 counts one, and 14 compensates. A gap or an
            // unprotected previous tick restarts the count at zero.
            if (now != previousTick + 1L || !previousProtected) {
                consecutiveProtected = 0;
            } else if (++consecutiveProtected == 2) {
                compensate = true;
                consecutiveProtected = 0;
            }
            previousTick = now;
            previousProtected = protectedBlade;
            return compensate;
        }
    }
}
