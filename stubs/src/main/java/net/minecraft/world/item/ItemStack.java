// Stand-in for Minecraft's ItemStack: item, count, damage and tag, with Forge's capabilities,
// attribute-modifier and tooltip events.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import com.google.common.collect.Multimap;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack implements ICapabilityProvider {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;
    private ICapabilityProvider capabilities;
    private boolean capabilitiesMade;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Item item, int count, CompoundTag tag) {
        this(item, count);
        this.tag = tag == null ? null : tag.m_6426_();
    }

    /**
     * Gives null for an empty stack, unlike Minecraft, which gives the air item.
     */
    public Item m_41720_() { return m_41619_() ? null : item; }
    /** is(item) */
    public boolean m_150930_(Item other) { return !m_41619_() && item == other; }
    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int value) { count = value; }
    public void m_41769_(int amount) { count += amount; }
    public void m_41774_(int amount) { count -= amount; }
    public int m_41741_() { return item == null ? 64 : item.m_41459_(); }
    /** copy: the same item, count and a deep copy of the tag. */
    public ItemStack m_41777_() { return m_41619_() ? f_41583_ : new ItemStack(item, count, tag); }
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.item == b.item && Objects.equals(a.tag, b.tag);
    }
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return a.m_41619_() && b.m_41619_() || m_150942_(a, b) && a.count == b.count;
    }

    public boolean m_41782_() { return tag != null && !tag.m_128456_(); }
    public boolean hasTag() { return m_41782_(); }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag getTag() { return m_41783_(); }
    /** Forge's getShareTag: the tag sent to clients. */
    public CompoundTag getShareTag() { return m_41783_(); }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public CompoundTag getOrCreateTag() { return m_41784_(); }
    public Item getItem() { return m_41720_(); }
    public void m_41751_(CompoundTag value) { tag = value; }
    /** save: the item's id, the count and the tag. */
    public CompoundTag m_41739_(CompoundTag into) {
        into.m_128359_("id", String.valueOf(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item)));
        into.m_128344_("Count", (byte) count);
        if (tag != null) into.m_128365_("tag", tag.m_6426_());
        return into;
    }
    /** of: the stack save wrote, or the empty stack for an unknown item. */
    public static ItemStack m_41712_(CompoundTag saved) {
        Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(saved.m_128461_("id")));
        return item == null ? f_41583_ : new ItemStack(item, saved.m_128445_("Count"), saved.m_128441_("tag") ? saved.m_128469_("tag") : null);
    }

    public int m_41776_() { return item == null ? 0 : item.getMaxDamage(this); }
    /**
     * Reading this creates an empty tag on a stack that had none, unlike Minecraft, which only
     * reads an existing tag; the new tag then shows in m_41783_ and in what m_41739_ saves.
     */
    public boolean m_41763_() { return m_41776_() > 0 && !m_41784_().m_128471_("Unbreakable"); }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    /** hurtAndBreak: adds damage; at the maximum the stack breaks and onBroken runs. */
    public <T extends LivingEntity> void m_41622_(int amount, T user, Consumer<T> onBroken) {
        // Every point of amount is added here, unlike Minecraft, which skips players in creative
        // mode and lets Unbreaking cancel some points.
        if (!m_41763_() || amount <= 0 || user.m_9236_().m_5776_()) return;
        int damage = m_41773_() + amount;
        m_41721_(damage);
        if (damage >= m_41776_()) {
            onBroken.accept(user);
            m_41774_(1);
            m_41721_(0);
        }
    }

    public Component m_41611_() { return item == null ? Component.m_237113_("Air") : item.m_7626_(this); }

    /** getHoverName: the item's name for this stack. */
    public Component m_41786_() { return m_41611_(); }

    /** Forge: the modifiers of a slot after ItemAttributeModifierEvent. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) {
        if (m_41619_()) return com.google.common.collect.HashMultimap.create();
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, slot, item.getAttributeModifiers(slot, this));
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    /** getTooltipLines: the name, the item's lines, then ItemTooltipEvent. */
    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // Only the name, the item's own lines and the event's changes are gathered, unlike
        // Minecraft, which also lists enchantments, attribute modifiers and, for advanced
        // tooltips, durability and the item id.
        lines.add(m_41611_());
        if (item != null) item.m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!capabilitiesMade) {
            capabilitiesMade = true;
            capabilities = item == null ? null : item.initCapabilities(this, null);
        }
        return capabilities == null ? LazyOptional.empty() : capabilities.getCapability(cap, side);
    }

    @Override public String toString() {
        return m_41619_() ? "empty" : count + " " + item + (tag == null ? "" : " " + tag);
    }
}
