// Stand-in for Minecraft's LootContext: what a loot roll is drawn with (its random source) and
// the loot table it rolls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Lacks Minecraft's loot parameters, such as the killer or origin.
 */
public class LootContext {
    private final RandomSource random;
    private final ResourceLocation table;

    public LootContext(RandomSource random, ResourceLocation table) {
        this.random = random;
        this.table = table;
    }

    /** Forge's: the id of the table being rolled. */
    public ResourceLocation getQueriedLootTableId() { return table; }

    public RandomSource m_230907_() { return random; }
}
