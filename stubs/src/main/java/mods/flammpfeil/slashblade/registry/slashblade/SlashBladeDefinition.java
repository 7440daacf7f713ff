// Stand-in for the blade mod's named-blade definition, a data registry read from
// data/<ns>/slashblade/named_blades/<name>.json:
// {"name": id, "properties": {"attack", "max_damage", "combo_root", "slash_art", "sealed", "unbreakable"}}.
package mods.flammpfeil.slashblade.registry.slashblade;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.SlashBladeItems;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record SlashBladeDefinition(ResourceLocation name, float attack, int maxDamage, ResourceLocation comboRoot,
                                   ResourceLocation slashArt, boolean sealed, boolean unbreakable) {
    public static final ResourceKey<Registry<SlashBladeDefinition>> REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("slashblade", "named_blades"));

    public static SlashBladeDefinition fromJson(ResourceLocation file, JsonElement element) {
        JsonObject root = element.getAsJsonObject();
        JsonObject properties = root.has("properties") ? root.getAsJsonObject("properties") : new JsonObject();
        return new SlashBladeDefinition(
                root.has("name") ? new ResourceLocation(root.get("name").getAsString()) : file,
                properties.has("attack") ? properties.get("attack").getAsFloat() : 4F,
                properties.has("max_damage") ? properties.get("max_damage").getAsInt() : 40,
                properties.has("combo_root") ? new ResourceLocation(properties.get("combo_root").getAsString()) : null,
                properties.has("slash_art") ? new ResourceLocation(properties.get("slash_art").getAsString()) : null,
                properties.has("sealed") && properties.get("sealed").getAsBoolean(),
                properties.has("unbreakable") && properties.get("unbreakable").getAsBoolean());
    }

    public String getTranslationKey() { return "item." + name.m_135827_() + "." + name.m_135815_(); }

    /** A blade stack with this definition's state. */
    public ItemStack getBlade() {
        ItemStack stack = new ItemStack(SlashBladeItems.SLASHBLADE.get());
        stack.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state -> {
            state.setTranslationKey(getTranslationKey());
            state.setBaseAttackModifier(attack);
            state.setComboRoot(comboRoot);
            state.setSlashArtsKey(slashArt);
            state.setSealed(sealed);
        });
        if (unbreakable) stack.m_41784_().m_128379_("Unbreakable", true);
        return stack;
    }
}
