// Stand-in for the blade mod's named-blade definition, a data registry read from
// data/<ns>/slashblade/named_blades/<name>.json as {"name", "render", "properties", "enchantments"}
// (see RenderDefinition, PropertiesDefinition and EnchantmentDefinition for their keys).
package mods.flammpfeil.slashblade.registry.slashblade;

import java.util.List;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.item.SwordType;
import mods.flammpfeil.slashblade.registry.SlashBladeItems;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record SlashBladeDefinition(ResourceLocation name, RenderDefinition renderDefinition,
                                   PropertiesDefinition stateDefinition, List<EnchantmentDefinition> enchantments) {
    public static final ResourceKey<Registry<SlashBladeDefinition>> REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("slashblade", "named_blades"));

    public static final Codec<SlashBladeDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            EnchantmentDefinition.ID.fieldOf("name").forGetter(SlashBladeDefinition::name),
            RenderDefinition.CODEC.optionalFieldOf("render", RenderDefinition.Builder.newInstance().build())
                    .forGetter(SlashBladeDefinition::renderDefinition),
            PropertiesDefinition.CODEC.fieldOf("properties").forGetter(SlashBladeDefinition::stateDefinition),
            EnchantmentDefinition.CODEC.listOf().optionalFieldOf("enchantments", List.of())
                    .forGetter(SlashBladeDefinition::enchantments)
    ).apply(instance, SlashBladeDefinition::new));

    public SlashBladeDefinition {
        enchantments = List.copyOf(enchantments);
    }

    /** The data registry's reader: a file that doesn't decode is refused. */
    public static SlashBladeDefinition fromJson(ResourceLocation file, JsonElement element) {
        return CODEC.parse(JsonOps.INSTANCE, element).getOrThrow(false, error -> {
            throw new IllegalArgumentException("Invalid named blade " + file + ": " + error);
        });
    }

    public String getTranslationKey() { return "item." + name.m_135827_() + "." + name.m_135815_(); }

    /** A blade stack with this definition's state: its attack, durability, moves, art, model and texture. */
    public ItemStack getBlade() {
        // Only the listed state fields and the Unbreakable tag are set on this stack. The
        // definition's enchantments are not applied, nor are its effect colour and carry type,
        // unlike the blade mod's getBlade, which puts its enchantments on the stack.
        ItemStack stack = new ItemStack(SlashBladeItems.SLASHBLADE.get());
        stack.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state -> {
            state.setTranslationKey(getTranslationKey());
            state.setBaseAttackModifier(stateDefinition.baseAttackModifier());
            state.setMaxDamage(stateDefinition.maxDamage());
            state.setModel(renderDefinition.modelName());
            state.setTexture(renderDefinition.textureName());
            state.setComboRoot(stateDefinition.rootComboState());
            state.setSlashArtsKey(stateDefinition.slashArtsType());
            state.setSealed(stateDefinition.defaultSwordType().contains(SwordType.SEALED));
        });
        if (stateDefinition.unbreakable()) stack.m_41784_().m_128379_("Unbreakable", true);
        return stack;
    }
}
