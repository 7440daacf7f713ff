// Stand-in for Minecraft's ItemPredicate: a condition on an item stack; compared by identity here.
package net.minecraft.advancements.critereon;

public class ItemPredicate {
}
