// Stand-in for Minecraft's DirectionProperty: a block state property whose values are directions.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

/**
 * Lacks Minecraft's static create factories.
 */
public class DirectionProperty extends Property<Direction> {
    public DirectionProperty(String name, List<Direction> values) { super(name, values); }
}
