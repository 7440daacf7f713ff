// Stand-in for the player-animation library's IAnimation: a layer that poses a player's body parts.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    boolean isActive();
    void tick();
    void setupAnim(float tick);
    Vec3f get3DTransform(String modelName, TransformType type, float tick, Vec3f value);
}
