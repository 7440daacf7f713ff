/*
 * Registers a directional workbench block under the "blade_tetra" namespace, along with its block
 * entity storage, block item and menu type. The menu shows the storage's single blade slot above
 * the player's inventory. Using the block on the server opens the menu only when storage.canUse
 * allows the player. Breaking the block drops whatever it stores. The menu passes OPEN_STUDIO
 * button clicks to BladeSealSessions.open and clears its session draft when closed.
 * BladeSealSessions also re-runs the menu's validity check (m_6875_) on preview and on confirm.
 * register must receive the mod event bus so the three deferred registers here take effect.
 */
package dev.velsario.export;

import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Workbench block that holds one modular slashblade and opens its studio.
 */
public final class BladeSealWorkbench extends Block implements EntityBlock {
    /**
     * Set from the placement context when placed, and transformed by rotation and mirroring.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    private static final String ID = "blade_sealing_workbench";
    /**
     * The block, block entity type, item and menu all share ID as their registry name.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "blade_tetra");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "blade_tetra");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "blade_tetra");

    public static final RegistryObject<Block> BLOCK = BLOCKS.register(ID, BladeSealWorkbench::new);
    static final RegistryObject<BlockEntityType<BladeSealWorkbenchStorage>> STORAGE =
            BLOCK_ENTITIES.register(ID, () -> BlockEntityType.Builder.m_155273_(
                    BladeSealWorkbenchStorage::new, BLOCK.get()).m_58966_(null));
    /**
     * This goes on ModItems.ITEMS rather than a register in this class, so register() does not
     * cover it.
     */
    public static final RegistryObject<Item> ITEM =
            ModItems.ITEMS.register(ID, () -> new BlockItem(BLOCK.get(), new Item.Properties()));
    /**
     * This factory builds the menu with null storage. That menu uses a private one-slot container
     * and skips every canUse check. The server-side menu comes from open() and carries the real
     * storage.
     */
    public static final RegistryObject<MenuType<WorkbenchMenu>> MENU = MENUS.register(ID,
            () -> IForgeMenuType.create((id, inventory, data) -> new WorkbenchMenu(id, inventory, null)));

    private BladeSealWorkbench() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283825_)
                .m_60913_(2.5F, 4.0F)
                .m_60918_(SoundType.f_56736_)
                .m_60955_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        MENUS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) open(serverPlayer, pos);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public BlockEntity m_142194_(BlockPos position, BlockState state) {
        return new BladeSealWorkbenchStorage(position, state);
    }

    @Override @SuppressWarnings("deprecation")
    public void m_6810_(BlockState state, Level level, BlockPos position,
                         BlockState replacement, boolean moving) {
        // Contents are dropped only on the server and only when the replacement is a different
        // block. A state change such as rotation keeps the stored blade.
        if (!level.f_46443_ && !state.m_60713_(replacement.m_60734_())
                && level.m_7702_(position) instanceof BladeSealWorkbenchStorage storage) {
            Containers.m_19002_(level, position, storage.inventory());
        }
        super.m_6810_(state, level, position, replacement, moving);
    }

    /**
     * Returns silently when the position holds no workbench storage. When canUse refuses the
     * player, it shows an "occupied" message instead of opening.
     */
    static void open(ServerPlayer player, BlockPos position) {
        if (!(player.m_9236_().m_7702_(position) instanceof BladeSealWorkbenchStorage storage)) return;
        if (!storage.canUse(player)) {
            player.m_5661_(Component.m_237115_("blade_tetra.export.workbench.occupied"), true);
            return;
        }
        player.m_5893_(new SimpleMenuProvider(
                (id, inventory, ignored) -> new WorkbenchMenu(id, inventory, storage),
                Component.m_237115_("block.blade_tetra.blade_sealing_workbench")));
    }

    /** Menu with the blade slot and the player inventory. */
    public static final class WorkbenchMenu extends AbstractContainerMenu {
        /**
         * The button id the screen sends to ask for the studio.
         */
        static final int OPEN_STUDIO = 0;
        /**
         * Exclusive end for quick moves. Slot 0 is the blade, slots 1–27 are the main inventory
         * and slots 28–36 are the hotbar.
         */
        private static final int INVENTORY_END = 37;

        private final BladeSealWorkbenchStorage storage;
        private final SimpleContainer work;
        /**
         * Fresh for each menu. It serves as the studio project when no storage backs the menu.
         */
        private final UUID transientProject = UUID.randomUUID();

        WorkbenchMenu(int id, Inventory inventory, BladeSealWorkbenchStorage storage) {
            super(BladeSealWorkbench.MENU.get(), id);
            this.storage = storage;
            // A client-side menu has no storage and gets its own one-slot container.
            this.work = storage == null ? new SimpleContainer(1) : storage.inventory();

            m_38897_(new Slot(work, 0, 80, 24) {
                @Override public boolean m_5857_(ItemStack stack) {
                    // Only modular blades, and only for players allowed to use this workbench.
                    return stack.m_41720_() instanceof ModularSlashBladeItem
                            && (storage == null || storage.canUse(inventory.f_35978_));
                }
                @Override public boolean m_8010_(Player player) {
                    return storage == null || storage.canUse(player);
                }
                // The depositor is recorded in storage before the stack is actually placed.
                @Override public void m_5852_(ItemStack stack) {
                    if (storage != null) storage.recordDepositor(inventory.f_35978_, stack);
                    super.m_5852_(stack);
                }
                // Each slot holds at most one blade.
                @Override public int m_6641_() { return 1; }
            });
            for (int row = 0; row < 3; ++row) {
                for (int column = 0; column < 9; ++column) {
                    // Main inventory indices 9–35. For example, row 1, column 2 maps to index 20,
                    // drawn at x 44, y 101.
                    m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 83 + row * 18));
                }
            }
            // Hotbar indices 0–8, drawn in a single row at y 141.
            for (int column = 0; column < 9; ++column) m_38897_(new Slot(inventory, column, 8 + column * 18, 141));
        }

        ItemStack blade() { return work.m_8020_(0); }
        UUID studioProject() { return storage == null ? transientProject : storage.studioProject(); }

        /**
         * Only server players, only button OPEN_STUDIO, and only while the menu is valid. The
         * result is whatever BladeSealSessions.open returns.
         */
        @Override
        public boolean m_6366_(Player player, int id) {
            return player instanceof ServerPlayer serverPlayer
                    && id == OPEN_STUDIO && m_6875_(player) && BladeSealSessions.open(serverPlayer, this);
        }

        @Override
        public boolean m_6875_(Player player) {
            if (storage == null) return true; // menus built without a workbench block entity
            BlockPos pos = storage.m_58899_();
            // Requires all of the following: the storage is not removed; it allows the player; the
            // player is in its level; the position passes m_46805_; the same block entity is still
            // at that position; and the squared distance to the block centre is at most 64, which
            // means within 8 blocks.
            return !storage.m_58901_() && storage.canUse(player) && player.m_9236_() == storage.m_58904_()
                    && player.m_9236_().m_46805_(pos)
                    && player.m_9236_().m_7702_(pos) == storage
                    && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
        }

        /**
         * Shift-click moves the blade from slot 0 into slots 1–36, searching from the end. From
         * the player slots it goes into slot 0, where the slot's placement rule and one-item limit
         * apply.
         */
        @Override
        public ItemStack m_7648_(Player player, int slotIndex) {
            if (slotIndex < 0 || slotIndex >= f_38839_.size()) return ItemStack.f_41583_;
            final Slot source = f_38839_.get(slotIndex);
            // Honours the blade slot's pickup rule, so a player that storage.canUse refuses cannot
            // shift-click the blade out.
            if (!source.m_6657_() || !source.m_8010_(player)) return ItemStack.f_41583_;
            final ItemStack stack = source.m_7993_();
            final ItemStack moved = stack.m_41777_();
            final boolean inserted = slotIndex == 0
                    ? m_38903_(stack, 1, INVENTORY_END, true)
                    : m_38903_(stack, 0, 1, false);
            // Returning empty when nothing moved ends the caller's repeated quick-move loop.
            // Otherwise a copy of the original stack is returned.
            if (!inserted) return ItemStack.f_41583_;
            // An emptied slot is set to empty, while a partly moved stack only marks the slot
            // changed.
            if (stack.m_41619_()) source.m_5852_(ItemStack.f_41583_); else source.m_6654_();
            source.m_142406_(player, stack);
            return moved;
        }

        /**
         * Discards any session draft that this menu created, so a stale token cannot be confirmed
         * later.
         */
        @Override public void m_6877_(Player player) {
            super.m_6877_(player);
            if (player instanceof ServerPlayer serverPlayer) BladeSealSessions.close(serverPlayer, this);
        }
    }
}
