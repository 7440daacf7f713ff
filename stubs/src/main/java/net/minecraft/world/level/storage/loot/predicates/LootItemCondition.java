// Stand-in for Minecraft's LootItemCondition: a condition a loot roll must pass.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;

/**
 * Lacks Minecraft's getType.
 */
public interface LootItemCondition extends Predicate<LootContext> {}
