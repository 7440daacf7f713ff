// Stand-in for Minecraft's Block: a block with its state definition, default state and the behaviour subclasses override.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class Block extends BlockBehaviour {
    private final StateDefinition<Block, BlockState> stateDefinition;
    private final BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
        m_7926_(builder);
        stateDefinition = builder.create();
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : stateDefinition.getProperties()) values.put(property, property.getPossibleValues().get(0));
        // The default state always takes each property's first value here; unlike Minecraft, this
        // stub has no registerDefaultState for a subclass to pick another.
        defaultState = new BlockState(this, values);
    }

    /** Adds the block's state properties. */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

    public final BlockState m_49966_() { return defaultState; }

    /** The state placed by a block item. */
    public BlockState m_5573_(BlockPlaceContext context) { return defaultState; }

    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }

    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    /** A player uses (right-clicks) the block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** The block at pos is replaced by replacement. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {}
}
