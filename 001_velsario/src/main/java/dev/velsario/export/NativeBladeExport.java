/*
 * Holds a blade's stats and appearance and turns them into SlashBlade definition JSON for a
 * standalone export. encode first checks that each referenced id (model, texture, combo, slash
 * art, effects, enchantments) is either baked into the export or backed by an entry in the
 * dependency set, and that the matching registry knows it. Only then does it build the property
 * and render definitions and encode them through SlashBladeDefinition.CODEC. A battle profile can
 * carry the combo and the sealed fusion slash art, so those two skip the provider and registry
 * checks.
 */
package dev.velsario.export;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import dev.velsario.combat.SealedFusionSources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mods.flammpfeil.slashblade.client.renderer.CarryType;
import mods.flammpfeil.slashblade.item.SwordType;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.registry.SpecialEffectsRegistry;
import mods.flammpfeil.slashblade.registry.slashblade.EnchantmentDefinition;
import mods.flammpfeil.slashblade.registry.slashblade.PropertiesDefinition;
import mods.flammpfeil.slashblade.registry.slashblade.RenderDefinition;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

record NativeBladeExport(
        float attack,
        int durability,
        ResourceLocation combo,
        ResourceLocation slashArt,
        List<ResourceLocation> effects,
        List<BladeExportSnapshot.EnchantmentValue> enchantments,
        ResourceLocation model,
        ResourceLocation texture,
        int color,
        boolean colorInverse,
        CarryType carryType,
        boolean bewitched,
        boolean sealed,
        boolean unbreakable) {

    /**
     * Rejects NaN or infinite attack and durability below 1 at construction; effects and
     * enchantments are copied into unmodifiable lists, so later edits to the caller's lists do not
     * reach the export.
     */
    NativeBladeExport {
        if (!Float.isFinite(attack) || durability < 1) {
            throw new IllegalArgumentException("Invalid blade attack or durability");
        }
        effects = List.copyOf(effects);
        enchantments = List.copyOf(enchantments);
    }

    JsonObject encode(
            ResourceLocation blade,
            Set<String> dependencies,
            Set<ResourceLocation> bakedAssets,
            ExportBattleProfile battle) {
        // Model and texture are checked before anything else, so a missing baked asset fails the
        // export before any combo or effect is looked at.
        validateAppearance(blade, dependencies, bakedAssets, model);
        validateAppearance(blade, dependencies, bakedAssets, texture);
        // A combo the battle profile supports is carried by the profile, so it needs neither a
        // listed provider nor a ComboStateRegistry entry.
        boolean portableCombo = battle != null && battle.supports(combo);
        if (!portableCombo) {
            requireProvider(combo, dependencies);
        }
        boolean portableFusion = battle != null && battle.fusion() != null;
        // The fusion flag and the slash art must agree both ways: a profile fusion requires
        // slashArt to be SealedFusionSources.DISPATCHER, and the dispatcher without a profile
        // fusion is refused; with battle null and the dispatcher as slash art this throws.
        if (portableFusion != SealedFusionSources.DISPATCHER.equals(slashArt)) {
            throw new IllegalArgumentException("Sealed fusion dispatcher and profile disagree");
        }
        if (!portableFusion) {
            requireProvider(slashArt, dependencies);
        }
        // Registry membership is checked only for parts that are not portable, and only after the
        // provider checks, so a missing provider is reported before an unregistered id.
        if ((!portableCombo && !ComboStateRegistry.REGISTRY.get().containsKey(combo))
                || (!portableFusion && !SlashArtsRegistry.REGISTRY.get().containsKey(slashArt))) {
            throw new IllegalArgumentException(
                    "Unregistered combo or slash art: " + combo + ", " + slashArt);
        }
        for (ResourceLocation effect : effects) {
            requireProvider(effect, dependencies);
            if (!SpecialEffectsRegistry.REGISTRY.get().containsKey(effect)) {
                throw new IllegalArgumentException("Unregistered special effect: " + effect);
            }
        }
        for (BladeExportSnapshot.EnchantmentValue enchantment : enchantments) {
            requireProvider(enchantment.id(), dependencies);
            // An enchantment must be registered and have level 1 or more; level 0 is refused even
            // when its provider is listed.
            if (!ForgeRegistries.ENCHANTMENTS.containsKey(enchantment.id()) ||
                    enchantment.level() < 1) {
                throw new IllegalArgumentException(
                        "Unavailable enchantment: " + enchantment.id());
            }
        }

        // Bewitched and sealed become default sword types in that order; with both false the list
        // is empty.
        ArrayList<SwordType> types = new ArrayList<>(2);
        if (bewitched) {
            types.add(SwordType.BEWITCHED);
        }
        if (sealed) {
            types.add(SwordType.SEALED);
        }
        PropertiesDefinition.Builder properties = PropertiesDefinition.Builder.newInstance()
                .baseAttackModifier(attack)
                .maxDamage(durability)
                .rootComboState(combo)
                .slashArtsType(slashArt)
                .defaultSwordType(types)
                .setUnbreakable(unbreakable);
        effects.forEach(properties::addSpecialEffect);
        RenderDefinition render = RenderDefinition.Builder.newInstance()
                .modelName(model)
                .textureName(texture)
                .effectColor(color)
                .effectColorInverse(colorInverse)
                .standbyRenderType(carryType)
                .build();
        SlashBladeDefinition definition = new SlashBladeDefinition(
                blade,
                render,
                properties.build(),
                enchantments.stream()
                        .map(entry -> new EnchantmentDefinition(entry.id(), entry.level()))
                        .toList());
        // getOrThrow hands codec errors to the lambda, which rethrows them as
        // IllegalArgumentException, so callers see the same exception type as for validation
        // failures.
        return SlashBladeDefinition.CODEC
                .encodeStart(JsonOps.INSTANCE, definition)
                .getOrThrow(false, error -> {
                    throw new IllegalArgumentException(error);
                })
                .getAsJsonObject();
    }

    private static void validateAppearance(
            ResourceLocation blade,
            Set<String> dependencies,
            Set<ResourceLocation> bakedAssets,
            ResourceLocation asset) {
        // An asset whose m_135827_ equals the blade's must be one of the baked assets; any other
        // asset needs a provider in the dependency set instead.
        if (asset.m_135827_().equals(blade.m_135827_())) {
            if (!bakedAssets.contains(asset)) {
                throw new IllegalArgumentException("Missing generated appearance resource: " + asset);
            }
            return;
        }
        requireProvider(asset, dependencies);
    }

    private static void requireProvider(
            ResourceLocation id,
            Set<String> dependencies) {
        // A null id fails here as well, so a null combo or slash art that is not portable ends the
        // export with this message.
        if (id == null || !dependencies.contains(id.m_135827_())) {
            throw new IllegalArgumentException("No portable provider for: " + id);
        }
    }
}
