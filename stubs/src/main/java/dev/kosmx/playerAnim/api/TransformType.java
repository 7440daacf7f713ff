// Stand-in for the player-animation library's TransformType: what a transform of a body part moves.
package dev.kosmx.playerAnim.api;

public enum TransformType { POSITION, ROTATION, SCALE, BEND }
