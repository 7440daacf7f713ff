// Stand-in for Minecraft's LootContext: what a loot roll is drawn with (its random source).
package net.minecraft.world.level.storage.loot;

import net.minecraft.util.RandomSource;

public class LootContext {
    private final RandomSource random;

    public LootContext(RandomSource random) { this.random = random; }

    public RandomSource m_230907_() { return random; }
}
