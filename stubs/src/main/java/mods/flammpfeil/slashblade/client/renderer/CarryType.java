// Stand-in for the blade mod's CarryType: how a blade is carried when not in hand (only the constants a caller can name).
package mods.flammpfeil.slashblade.client.renderer;

public enum CarryType { NONE, DEFAULT }
