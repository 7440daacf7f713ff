// Stand-in for the blade mod's InputCommand.
package mods.flammpfeil.slashblade.util;

public enum InputCommand { FORWARD, BACK, LEFT, RIGHT, L_DOWN, R_DOWN, L_CLICK, R_CLICK, SNEAK, SPRINT, JUMP, ON_GROUND, ON_AIR }
