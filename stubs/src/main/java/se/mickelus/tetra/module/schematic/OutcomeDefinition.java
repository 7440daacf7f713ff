// Stand-in for the modular-tool mod's OutcomeDefinition: what a schematic does for one material.
package se.mickelus.tetra.module.schematic;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.common.ToolAction;

public class OutcomeDefinition {
    /** The material that selects this outcome. */
    public OutcomeMaterial material;
    /** The material slot it is put in. */
    public int materialSlot;
    /** The module the outcome installs (null: improvements only), e.g. {@code slashblade/katana_blade}. */
    public String moduleKey;
    /** The variant it installs, stored under {@code <moduleKey>_material}. */
    public String moduleVariant;
    /** Improvements and their levels. */
    public Map<String, Integer> improvements = new HashMap<>();
    public Map<ToolAction, Integer> requiredTools = new HashMap<>();
}
