// Stand-in for Minecraft's BlockEntity: data attached to a block at a position in a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * setChanged does nothing in this stub, whereas Minecraft's marks the chunk as needing a save and
 * updates comparators next to the block.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos pos;
    private BlockState state;
    private Level level;
    private boolean removed;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.pos = pos;
        this.state = state;
    }

    public BlockEntityType<?> getType() { return type; }

    public BlockPos m_58899_() { return pos; }

    public BlockState m_58900_() { return state; }

    public void setBlockState(BlockState state) { this.state = state; }

    public Level m_58904_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public boolean m_58901_() { return removed; }

    public void setRemoved() { removed = true; }

    /** load: reads what saveAdditional wrote. */
    public void m_142466_(CompoundTag tag) {}

    /** saveAdditional */
    protected void m_183515_(CompoundTag tag) {}

    /** saveWithoutMetadata */
    public final CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** getUpdateTag: what the client's copy loads when its chunk loads; nothing by default. */
    public CompoundTag m_5995_() { return new CompoundTag(); }

    /** getUpdatePacket: what goes to the clients on a block update; none by default. */
    public Packet<ClientGamePacketListener> m_58483_() { return null; }

    /** setChanged */
    public void m_6596_() {}
}
