/*
 * A block entity owning a one-slot container, the depositor's UUID and a per-bench project UUID.
 * Every slot edit and depositor change goes through changed, which marks the entity dirty and
 * sends a block update. The update packet carries the full saved tag, so the client copy matches
 * the server's. Saving and loading use the keys Blade, Depositor and StudioProject.
 */
package dev.velsario.export;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The workbench's block entity: one blade slot, the player who put the blade in, and the bench's
 * studio project id. All three are saved with the level; the slot also goes to the client, whose
 * renderer draws the blade on the block.
 */
final class BladeSealWorkbenchStorage extends BlockEntity {
    private final SimpleContainer inventory = new SimpleContainer(1) {
        // The container's change hook routes into changed, so every slot edit is both saved and
        // sent to clients.
        @Override public void m_6596_() { changed(); }
    };
    /**
     * Null when the slot is empty, or when a loaded tag carried no depositor.
     */
    private UUID depositor;
    /** Made once per bench and kept, so the studio reopens the same draft. */
    private UUID studioProject = UUID.randomUUID();

    BladeSealWorkbenchStorage(BlockPos position, BlockState state) {
        super(BladeSealWorkbench.STORAGE.get(), position, state);
    }

    SimpleContainer inventory() {
        return inventory;
    }

    UUID studioProject() {
        return studioProject;
    }

    /** An empty bench is free; a bench holding a blade belongs to whoever put it in. */
    boolean canUse(Player player) {
        // Allowed when the slot is empty, when no depositor is recorded (for example, a bench
        // loaded without one), or when the UUIDs match.
        return inventory.m_8020_(0).m_41619_() || depositor == null || depositor.equals(player.m_20148_());
    }

    /** Called as a stack goes into the slot; taking the blade out (an empty stack) frees the bench. */
    void recordDepositor(Player player, ItemStack stack) {
        depositor = stack.m_41619_() ? null : player.m_20148_();
        changed();
    }

    private void changed() {
        m_6596_();
        // Flag 3 notifies neighbours and sends the change to clients. The level is null before the
        // entity is placed, and then only the dirty mark happens.
        if (m_58904_() != null) m_58904_().m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // The slot is always written, even when empty, so loading restores an empty slot instead
        // of keeping a stale blade.
        tag.m_128365_("Blade", inventory.m_8020_(0).m_41739_(new CompoundTag()));
        if (depositor != null) tag.m_128362_("Depositor", depositor);
        tag.m_128362_("StudioProject", studioProject);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // A missing key clears the depositor instead of keeping the previous one.
        depositor = tag.m_128403_("Depositor") ? tag.m_128342_("Depositor") : null;
        // The id is only replaced when present, so a bench saved without one keeps the random id
        // made at construction.
        if (tag.m_128403_("StudioProject")) studioProject = tag.m_128342_("StudioProject");
        inventory.m_6836_(0, tag.m_128441_("Blade") ? ItemStack.m_41712_(tag.m_128469_("Blade")) : ItemStack.f_41583_);
    }

    /** The client's copy gets the whole state: its renderer needs the blade. */
    @Override
    public CompoundTag m_5995_() {
        // Reuses the save path, so the client receives the same Blade, Depositor and StudioProject
        // keys.
        return m_187480_();
    }

    /** Sends that state on each block update, so the clients see a blade put in or taken out. */
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
