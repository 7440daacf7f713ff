// Stand-in for the modular-tool mod's SchematicRegistry: holds the schematics the workbench offers, by key.
package se.mickelus.tetra.module;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.item.ItemStack;

import se.mickelus.tetra.module.schematic.UpgradeSchematic;

public class SchematicRegistry {
    public static final SchematicRegistry instance = new SchematicRegistry();

    private final Map<String, UpgradeSchematic> schematics = new LinkedHashMap<>();

    /** Registers the schematic under its key, replacing any of the same key. */
    public synchronized void registerSchematic(UpgradeSchematic schematic) {
        schematics.put(schematic.getKey(), schematic);
    }

    /** The schematic of the key, or null. */
    public synchronized UpgradeSchematic getSchematic(String key) { return schematics.get(key); }

    /** Every schematic, in the order registered. */
    public synchronized List<UpgradeSchematic> getAllSchematics() { return List.copyOf(schematics.values()); }
}
