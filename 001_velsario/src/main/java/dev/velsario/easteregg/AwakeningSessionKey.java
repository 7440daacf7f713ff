/*
 * Identifies one presentation run and decides whether it is still live: the player must be online,
 * every field must match, and now must lie in the range from started up to, but not including,
 * started + 120. For example, with started=1000, live holds at 1119 but not at 999 or 1120.
 */
package dev.velsario.easteregg;

import java.util.UUID;

public record AwakeningSessionKey(UUID player, String blade, String dimension, int slot, long started) {
    public boolean live(UUID playerUuid, String bladeId, String dim, int s, boolean online, long now) {
        return online && player.equals(playerUuid)
                && blade.equals(bladeId)
                && dimension.equals(dim)
                && slot == s
                && now >= started
                && now - started < AwakeningPresentationTimeline.OVERLAY_END;
    }
}
