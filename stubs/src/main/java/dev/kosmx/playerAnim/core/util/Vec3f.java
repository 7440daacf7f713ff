// Stand-in for the player-animation library's Vec3f: three floats.
package dev.kosmx.playerAnim.core.util;

public record Vec3f(float x, float y, float z) {
}
