// Stand-in for Minecraft's Player: inventory, abilities, Forge's player tick and attack events.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.HumanoidArm;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>("minecraft:player", null, 0.6F, 1.8F);
    private final Inventory inventory = new Inventory(this);
    /** inventoryMenu, and containerMenu: the open menu, the inventory's own when none is open. */
    public final net.minecraft.world.inventory.InventoryMenu f_36095_ = new net.minecraft.world.inventory.InventoryMenu(inventory, true, this);
    public net.minecraft.world.inventory.AbstractContainerMenu f_36096_ = f_36095_;
    private final Abilities abilities = new Abilities();
    private final String name;
    private boolean crouching;

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
    }

    public String getName() { return name; }
    /** getGameProfile */
    public com.mojang.authlib.GameProfile m_36316_() { return new com.mojang.authlib.GameProfile(m_20148_(), name); }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.m_36056_()
                : slot == EquipmentSlot.OFFHAND ? inventory.f_35976_.get(0) : super.m_6844_(slot);
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.m_6836_(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else super.m_8061_(slot, stack);
    }
    @Override public boolean m_6047_() { return crouching; }
    /** isShiftKeyDown */
    public boolean m_6144_() { return crouching; }
    /** displayClientMessage: the client's player shows it on its screen; a server's player sends it. */
    public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) {}
    public void setCrouching(boolean value) { crouching = value; }

    /** drop: the stack falls into the level as an item entity. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack.m_41777_());
        m_9236_().m_7967_(item);
        stack.m_41764_(0);
        return item;
    }

    @Override public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** aiStep: the inventory ticks before the player moves and falls. */
    @Override public void m_8107_() {
        // Only the 36 main slots tick here; the game's inventory tick also covers armour and the
        // off-hand.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_()) stack.m_41720_().m_6883_(stack, m_9236_(), this, slot, slot == inventory.f_35977_);
        }
        super.m_8107_();
    }

    /** attack: Forge's attack event, the held item's own left-click, then the plain hit. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        ItemStack held = m_21205_();
        if (!held.m_41619_() && held.m_41720_().onLeftClickEntity(held, this, target)) return;
        // Unlike the game, no attack cooldown, critical hit, sweep, enchantment bonus or extra
        // knockback applies; the damage is the attack-damage attribute alone.
        target.m_6469_(m_9236_().m_269111_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** getMainArm */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    /** canHarmPlayer: no teams, so any other player */
    public boolean m_7099_(Player other) { return other != this; }
}
