// Stand-in for the blade mod's mob-effect state capability: when an entity's stun ends.
package mods.flammpfeil.slashblade.capability.mobeffect;

public interface IMobEffectState {
    /** Whether the entity is still stunned at game time now. */
    boolean isStun(long now);
}
