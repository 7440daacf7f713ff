// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's data, sent to the clients on a block update.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    /** create: the block entity's update tag (none when it is empty). */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity entity) {
        CompoundTag tag = entity.m_5995_();
        // Unlike Minecraft's packet, no block entity type is kept here; only the position and the
        // tag are held.
        return new ClientboundBlockEntityDataPacket(entity.m_58899_(), tag.m_128456_() ? null : tag);
    }

    /** getPos */
    public BlockPos m_131705_() { return pos; }

    /** getTag */
    public CompoundTag m_131708_() { return tag; }
}
