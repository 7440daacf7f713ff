// Stand-in for the modular-tool mod's EffectData: item effects with their levels and efficiencies.
package se.mickelus.tetra.module.data;

import java.util.HashMap;
import java.util.Map;

import se.mickelus.tetra.effect.ItemEffect;

public class EffectData {
    public Map<ItemEffect, Float> levelMap = new HashMap<>();
    public Map<ItemEffect, Float> efficiencyMap = new HashMap<>();

    /** The level of the effect, 0 when absent. */
    public int getLevel(ItemEffect effect) { return Math.round(levelMap.getOrDefault(effect, 0F)); }

    /** The efficiency of the effect, 0 when absent. */
    public float getEfficiency(ItemEffect effect) { return efficiencyMap.getOrDefault(effect, 0F); }
}
