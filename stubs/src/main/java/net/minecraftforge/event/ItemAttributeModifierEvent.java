// Stand-in for Forge's ItemAttributeModifierEvent: a working copy of a stack's modifiers.
package net.minecraftforge.event;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final EquipmentSlot slot;
    private final Multimap<Attribute, AttributeModifier> original;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public ItemAttributeModifierEvent(ItemStack stack, EquipmentSlot slot, Multimap<Attribute, AttributeModifier> original) {
        this.stack = stack;
        this.slot = slot;
        this.original = ImmutableMultimap.copyOf(original);
        this.modifiers = HashMultimap.create(original);
    }

    public ItemStack getItemStack() { return stack; }
    public EquipmentSlot getSlotType() { return slot; }
    public Multimap<Attribute, AttributeModifier> getOriginalModifiers() { return original; }
    /**
     * Returns the working multimap itself, so callers can change it directly; Forge returns an
     * unmodifiable view and takes changes only through its add and remove methods.
     */
    public Multimap<Attribute, AttributeModifier> getModifiers() { return modifiers; }
    public boolean addModifier(Attribute attribute, AttributeModifier modifier) { return modifiers.put(attribute, modifier); }
    public boolean removeModifier(Attribute attribute, AttributeModifier modifier) { return modifiers.remove(attribute, modifier); }
}
