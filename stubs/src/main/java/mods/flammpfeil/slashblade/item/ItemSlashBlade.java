// Stand-in for the blade mod's blade item: its state capability, its attack modifier and its
// left click, which goes into the blade's combo.
package mods.flammpfeil.slashblade.item;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.capability.slashblade.SlashBladeState;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public class ItemSlashBlade extends Item {
    public static final Capability<ISlashBladeState> BLADESTATE = CapabilityManager.get(ISlashBladeState.class);
    public static final UUID ATTACK_DAMAGE_AMPLIFIER = UUID.fromString("2D988C13-595B-4E58-B254-39BB6FA077FD");

    public ItemSlashBlade(Properties properties) { super(properties); }

    /** What happens to a blade whose durability runs out: it breaks and stays in hand. */
    public static Consumer<LivingEntity> getOnBroken(ItemStack stack) {
        return user -> stack.getCapability(BLADESTATE).ifPresent(state -> state.setBroken(true));
    }

    @Override public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        SlashBladeState state = new SlashBladeState(stack);
        return new ICapabilityProvider() {
            @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                return cap == BLADESTATE ? LazyOptional.of(() -> state).cast() : LazyOptional.empty();
            }
        };
    }

    /** A blade's durability is its state's. */
    @Override public int getMaxDamage(ItemStack stack) {
        return stack.getCapability(BLADESTATE).map(ISlashBladeState::getMaxDamage).orElse(0);
    }

    @Override public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
        if (slot != EquipmentSlot.MAINHAND) return modifiers;
        stack.getCapability(BLADESTATE).ifPresent(state -> modifiers.put(Attributes.f_22281_, new AttributeModifier(
                ATTACK_DAMAGE_AMPLIFIER, "Weapon modifier", state.isBroken() ? 0 : state.getBaseAttackModifier(),
                AttributeModifier.Operation.ADDITION)));
        return modifiers;
    }

    @Override public Component m_7626_(ItemStack stack) {
        return stack.getCapability(BLADESTATE).map(state -> (Component) Component.m_237115_(state.getTranslationKey()))
                .orElseGet(() -> super.m_7626_(stack));
    }

    /** The blade's art line: "slashblade.tooltip.slash_art" with the art's name (Judgement Cut when it names none). */
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only the slash art line is added here, unlike the blade mod, whose blade tooltip also
        // shows other lines from the blade's state.
        stack.getCapability(BLADESTATE).ifPresent(state -> tooltip.add(Component.m_237110_("slashblade.tooltip.slash_art",
                Component.m_237115_(Util.m_137492_("slash_art", state.getSlashArtsKey() != null ? state.getSlashArtsKey()
                        : SlashArtsRegistry.JUDGEMENT_CUT.getId()))).m_130940_(ChatFormatting.GRAY)));
    }

    /** Held blades run their move each tick: timeouts first, then the move's tick action. */
    @Override public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!selected || level.m_5776_() || !(entity instanceof LivingEntity user)) return;
        stack.getCapability(BLADESTATE).ifPresent(state -> {
            ResourceLocation current = state.resolvCurrentComboState(user);
            ComboState combo = ComboStateRegistry.REGISTRY.get().getValue(current);
            if (combo != null) combo.tickAction(user);
        });
    }

    /** A left click locks the blade onto the entity and goes into the blade's combo instead of the plain attack. */
    @Override public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        stack.getCapability(BLADESTATE).ifPresent(state -> {
            state.setTargetEntityId(entity.m_19879_());
            state.progressCombo(player);
        });
        return true;
    }
}
