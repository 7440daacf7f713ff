// Stand-in for the blade mod's SwordType: flags of a blade's kind.
package mods.flammpfeil.slashblade.item;

public enum SwordType { BEWITCHED, SEALED }
