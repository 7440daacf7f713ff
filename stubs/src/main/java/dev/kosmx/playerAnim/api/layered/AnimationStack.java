// Stand-in for the player-animation library's AnimationStack: a player's animation layers by priority.
package dev.kosmx.playerAnim.api.layered;

import java.util.TreeMap;

public class AnimationStack {
    private final TreeMap<Integer, IAnimation> layers = new TreeMap<>();

    /**
     * Replaces a same-priority layer; the library keeps both.
     */
    public void addAnimLayer(int priority, IAnimation layer) { layers.put(priority, layer); }
    public void removeLayer(int priority) { layers.remove(priority); }
    /** Whether a layer of the stack is active, posing the player. */
    public boolean isActive() { return layers.values().stream().anyMatch(IAnimation::isActive); }
}
