/*
 * Connects modular-tool modules to the blade mod's blade state. syncDerivedBladeState recomputes
 * durability, attack, model and texture from the modules, and it runs from createDefaultStack,
 * after a migration that changed something, and on every server inventory tick. model() turns the
 * installed blade, saya, tsuba and tsuka names into an OBJ file that exists on the classpath, and
 * caches the answer in a static map shared by all stacks. Effects, bleeding chance and the core
 * tooltip go through TreatiseForging. Attributes combine the blade mod's own attack with the
 * modules' other attributes.
 */
package dev.velsario.item;

import com.google.common.collect.Multimap;

import dev.velsario.forging.NamedBladeMaterial;
import dev.velsario.forging.TreatiseForging;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import se.mickelus.tetra.items.modular.IModularItem;
import se.mickelus.tetra.module.data.EffectData;

/**
 * A slash blade built from modular-tool modules. Its blade state (durability, attack, model) is
 * derived from the installed modules, and its name comes from BladeNameResolver.
 */
public final class ModularSlashBladeItem extends ItemSlashBlade implements IModularItem {
    /**
     * The same prefix serves both the classpath lookup in model() and the model location given to
     * the blade state.
     */
    private static final String MODEL = "model/modular/alpha9/";
    /** The model each blade's own parts name, resolved to the one that ships. */
    private static final Map<String, String> MODELS = new ConcurrentHashMap<>();
    /**
     * Every blade uses this one texture, whatever its parts.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("blade_tetra", "model/modular/standard_256.png");

    public ModularSlashBladeItem() {
        super(new Properties().m_41487_(1));
    }

    public ItemStack createDefaultStack() {
        ItemStack stack = new ItemStack(this);
        // The identifier is refreshed before the sync reads the modules.
        IModularItem.updateIdentifier(stack);
        syncDerivedBladeState(stack);
        return stack;
    }

    /**
     * Durability is the modules' sum, never below 1. Attack is the modules' attack damage, raised by
     * the forging damage fraction. The model is named after the blade, saya, tsuba and tsuka
     * modules, e.g. "katana_basic_simple_stable", with those parts standing in for empty slots.
     */
    public void syncDerivedBladeState(ItemStack stack) {
        // All attack damage amounts are summed, whatever their operation. For example, modules
        // giving 3 and 2.5 with a damage fraction of 0.2 end as 5.5 × 1.2 = 6.6.
        double attack = getModuleAttributes(stack).get(Attributes.f_22281_).stream()
                .mapToDouble(AttributeModifier::m_22218_).sum();
        String model = model(stack);
        stack.getCapability(BLADESTATE).ifPresent(state -> {
            state.setMaxDamage(Math.max(1, getModuleDurability(stack)));
            state.setBaseAttackModifier((float) (attack * (1 + TreatiseForging.damageFraction(stack))));
            // For example: "blade_tetra:model/modular/alpha9/katana_basic_simple_stable.obj".
            state.setModel(new ResourceLocation("blade_tetra", MODEL + model + ".obj"));
            state.setTexture(TEXTURE);
        });
    }

    /**
     * The first model that ships for the blade: a saya, tsuba or tsuka without a model of its own on
     * that blade falls back to a plain one, the saya first to "basic", then to "fish" (a fish blade's).
     */
    private static String model(ItemStack stack) {
        // The default part names stand in for empty slots and for slots whose module lacks the
        // "slashblade/" prefix.
        String blade = part(stack, "blade", "katana") + "_", ownSaya = part(stack, "saya", "basic"),
                ownTsuba = part(stack, "tsuba", "simple"), ownTsuka = part(stack, "tsuka", "stable");
        // Each name is looked up once: this runs on every inventory tick.
        return MODELS.computeIfAbsent(blade + ownSaya + "_" + ownTsuba + "_" + ownTsuka, named -> {
            // Saya varies slowest and tsuka fastest. For saya x, tsuba y and tsuka z, the order is
            // x_y_z, x_y_stable, x_simple_z, x_simple_stable, and only then basic_y_z. When an own
            // name equals its fallback, that name is just tried twice.
            for (String saya : List.of(ownSaya, "basic", "fish"))
                for (String tsuba : List.of(ownTsuba, "simple"))
                    for (String tsuka : List.of(ownTsuka, "stable")) {
                        String model = blade + saya + "_" + tsuba + "_" + tsuka;
                        // The leading slash makes this an absolute classpath path inside the mod's
                        // assets.
                        if (ModularSlashBladeItem.class.getResource("/assets/blade_tetra/" + MODEL + model + ".obj") != null) return model;
                    }
            // When nothing ships, the requested name is kept as it is.
            return named;
        });
    }

    /** The module name in the slot without its slot suffix: "slashblade/basic_saya" gives "basic". */
    private static String part(ItemStack stack, String slot, String fallback) {
        CompoundTag tag = stack.m_41783_();
        String module = tag == null ? "" : tag.m_128461_("slashblade/" + slot);
        if (!module.startsWith("slashblade/")) return fallback;
        String name = module.substring("slashblade/".length());
        // A name without the slot suffix is kept whole, so "slashblade/fish" gives "fish".
        return name.endsWith("_" + slot) ? name.substring(0, name.length() - slot.length() - 1) : name;
    }

    /** The modules' effects, with a stronger forging core in place of its effect. */
    @Override
    public EffectData getEffectData(ItemStack stack) {
        return TreatiseForging.mergeEffects(stack, IModularItem.super.getEffectData(stack));
    }

    public float getForgingBleedingChance(ItemStack stack, float chance) {
        // Both helpers get the modules' unmerged effects through the interface default, not the
        // overridden getEffectData.
        return TreatiseForging.bleedingChance(stack, IModularItem.super.getEffectData(stack), chance);
    }

    public void appendForgingCoreTooltip(ItemStack stack, List<Component> tooltip) {
        TreatiseForging.appendCoreTooltip(stack, IModularItem.super.getEffectData(stack), tooltip);
    }

    /**
     * Runs after a module is removed: a salvaged guard source left without its guard is dropped,
     * and legacy parts become named blade ingot variants.
     */
    public void migrateLegacyModules(ItemStack stack) {
        // The guard discard always runs. The identifier and the blade state are refreshed only
        // when migrate reports a change.
        SaltyFishParts.discardReplacedGuard(stack);
        if (NamedBladeMaterial.migrate(stack)) {
            IModularItem.updateIdentifier(stack);
            syncDerivedBladeState(stack);
        }
    }

    /** The blade's own attack modifier, plus every other attribute of its modules. */
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> modifiers = super.getAttributeModifiers(slot, stack);
        if (slot == EquipmentSlot.MAINHAND) {
            // The modules' attack damage is left out because syncDerivedBladeState already folds
            // it into the blade state's attack. Every other slot gets only the blade mod's
            // modifiers.
            getModuleAttributes(stack).entries().stream().filter(entry -> entry.getKey() != Attributes.f_22281_)
                    .forEach(entry -> modifiers.put(entry.getKey(), entry.getValue()));
        }
        return modifiers;
    }

    /** On the server the blade state follows the modules, however the stack got them. */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Syncing before the blade mod's own tick means that tick sees the current state.
        if (!level.m_5776_()) syncDerivedBladeState(stack);
        super.m_6883_(stack, level, entity, slot, selected);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return BladeNameResolver.resolve(this, stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Forging core lines come after the blade mod's own tooltip lines.
        appendForgingCoreTooltip(stack, tooltip);
    }
}
