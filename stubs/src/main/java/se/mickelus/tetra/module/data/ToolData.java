// Stand-in for the modular-tool mod's ToolData: tool actions with their levels and efficiencies.
package se.mickelus.tetra.module.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.common.ToolAction;

public class ToolData {
    public Map<ToolAction, Integer> levelMap = new HashMap<>();
    public Map<ToolAction, Float> efficiencyMap = new HashMap<>();

    /** The level of the tool action, 0 when absent. */
    public int getLevel(ToolAction action) { return levelMap.getOrDefault(action, 0); }

    /** The efficiency of the tool action, 0 when absent. */
    public float getEfficiency(ToolAction action) { return efficiencyMap.getOrDefault(action, 0F); }
}
