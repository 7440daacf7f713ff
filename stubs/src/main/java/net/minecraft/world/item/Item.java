// Stand-in for Minecraft's Item, with the Forge hooks the project overrides.
package net.minecraft.world.item;

import java.util.List;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        rarity = properties.rarity;
        fireResistant = properties.fireResistant;
    }

    /** useOn */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    /** use: using the item in hand; the default does nothing. */
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public int getMaxDamage(ItemStack stack) { return m_41462_(); }

    /** getDescriptionId */
    public String m_5524_() { return Util.m_137492_("item", ForgeRegistries.ITEMS.getKey(this)); }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    /** getName */
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }
    /** getDescription */
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }
    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }
    /** appendHoverText */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}

    /** inventoryTick */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}

    /** Forge: capabilities of a new stack of this item. */
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) { return null; }
    /** Forge: the modifiers of a stack in a slot. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return HashMultimap.create();
    }
    /** Forge: a left click on an entity; true stops the plain attack. */
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }
    /** Forge: hands the item's client hooks (e.g. its custom renderer) to the client. */
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {}

    @Override public String toString() {
        var id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        public Properties m_41497_(Rarity value) { rarity = value; return this; }
        public Properties m_41486_() { fireResistant = true; return this; }

        /**
         * Sets the size even after m_41503_ set a maximum damage, unlike Minecraft, which throws
         * then.
         */
        public Properties m_41487_(int size) { maxStackSize = size; return this; }
        public Properties m_41503_(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
    }
}
