// Stand-in for the modular-tool mod's SchematicType: the kind of a schematic, as the workbench groups them.
package se.mickelus.tetra.module.schematic;

public enum SchematicType {
    /**
     * Only other is defined in this stub, unlike tetra, whose SchematicType has further kinds.
     */
    other
}
