// Stand-in for Minecraft's BlockPlaceContext: a use of a block item that places a block, with the facing the player looks along.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BlockPlaceContext extends UseOnContext {
    private final net.minecraft.core.BlockPos pos;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack) { this(player, hand, stack, null); }

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, net.minecraft.core.BlockPos pos) {
        super(player, hand, stack);
        this.pos = pos;
    }

    /** getClickedPos */
    public net.minecraft.core.BlockPos m_8083_() { return pos; }

    /** The horizontal direction the player faces, from its yaw (0 faces south, 90 west). */
    public Direction m_8125_() {
        // A missing player counts as yaw 0 and so faces south, unlike Minecraft, which gives
        // north.
        float yaw = m_43723_() == null ? 0F : m_43723_().m_146908_();
        int quarter = Math.floorMod(Math.round(yaw / 90.0F), 4);
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }
}
