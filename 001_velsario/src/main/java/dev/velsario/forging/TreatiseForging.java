/*
 * Turns forging improvements on the modular blade slot into combat bonuses and a stored forging
 * core. When a schematic outcome lands, applyOutcome refreshes the item identifier for edge,
 * construction or assembly improvements. On the blade slot it also records in the stack tag the id
 * of the material used for a construction. coreEffect later reads that id back and scales the
 * material's effect by the construction. mergeEffects, bleedingChance and appendCoreTooltip apply
 * the core only when it beats the blade's own effect, while damageFraction adds edge and
 * construction bonuses on its own.
 */
package dev.velsario.forging;

import dev.velsario.config.GameplayConfig;
import dev.velsario.item.ModularSlashBladeItem;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import se.mickelus.tetra.data.DataManager;
import se.mickelus.tetra.effect.ItemEffect;
import se.mickelus.tetra.items.modular.IModularItem;
import se.mickelus.tetra.module.data.EffectData;
import se.mickelus.tetra.module.data.MaterialData;
import se.mickelus.tetra.module.schematic.OutcomeDefinition;

public final class TreatiseForging
{
    /**
     * Stack tag key holding the core material's resource location as a string; applyOutcome writes
     * it, clearCore removes it and coreEffect reads it.
     */
    private static final String CORE_MATERIAL = "blade_tetra_forging_core";
    private static final String CORE_FEATURE = "blade_tetra:forging_core/";
    /**
     * Fallback effects tried in this order when the material has no forging core feature; the
     * first one the material actually carries wins.
     */
    private static final List<String> DEFAULT_EFFECTS = List.of("stun", "bleeding", "armorPenetration", "stabilizing");

    private TreatiseForging()
    {
    }

    /**
     * Sums the edge bonus and the construction bonus, then scales them by the config multiplier,
     * or by 1 before the config spec is loaded; usuba with sanmai gives (0.1 + 0.12) × 1 = 0.22. A
     * stack without a tag gets 0.
     */
    public static double damageFraction(ItemStack stack)
    {
        if (stack.m_41783_() == null)
            return 0;
        String slot = "slashblade/blade";
        double edge = ForgingImprovements.has(stack, slot, "blade_tetra/edge/usuba") ? 0.1 :
                ForgingImprovements.has(stack, slot, "blade_tetra/edge/hira") ? 0.06 : 0;
        double construction = ForgingImprovements.has(stack, slot, "blade_tetra/construction/sanmai") ? 0.12 :
                ForgingImprovements.has(stack, slot, "blade_tetra/construction/shihozume") ? 0.08 : 0;
        double multiplier = GameplayConfig.SPEC.isLoaded() ? GameplayConfig.FORGING_DAMAGE_MULTIPLIER.get() : 1;
        return (edge + construction) * multiplier;
    }

    public static void applyOutcome(ItemStack stack, String slot, OutcomeDefinition outcome)
    {
        if (!(stack.m_41720_() instanceof ModularSlashBladeItem))
            return;

        // Edge, construction and assembly improvements change the blade, so its identifier is
        // refreshed before the slot check.
        if (outcome.improvements != null && outcome.improvements.keySet().stream()
                .anyMatch(key -> key.startsWith("blade_tetra/edge/")
                        || key.startsWith("blade_tetra/construction/")
                        || key.startsWith("blade_tetra/assembly/")))
            IModularItem.updateIdentifier(stack);

        if (!"slashblade/blade".equals(slot))
            return;

        // A new module or the normalized construction drops any earlier core.
        if (outcome.moduleKey != null || outcome.improvements != null
                && outcome.improvements.containsKey("blade_tetra/construction/normalized"))
            clearCore(stack);

        // a construction outcome records the material used as the forging core
        if (outcome.improvements != null && outcome.material != null
                && !ForgingImprovements.CONSTRUCTIONS.stream().noneMatch(outcome.improvements::containsKey))
        {
            ItemPredicate predicate = outcome.material.getPredicate();
            // Matches by predicate identity rather than equality, so it looks for the registered
            // material whose predicate is this very object; sorting the ids makes the pick stable
            // if several share it.
            Optional<ResourceLocation> id = DataManager.instance.materialData.getData().entrySet().stream()
                    .filter(entry -> entry.getValue().material != null
                            && entry.getValue().material.getPredicate() == predicate)
                    .map(Map.Entry::getKey)
                    .sorted()
                    .findFirst();
            // Cleared even when no id matched, so a failed lookup leaves no earlier core behind.
            clearCore(stack);
            id.ifPresent(key -> stack.m_41784_().m_128359_(CORE_MATERIAL, key.toString()));
        }
    }

    public static boolean isCompositeSchematic(String key)
    {
        // Strips an optional tetra: namespace so both key forms match.
        String path = key.startsWith("tetra:") ? key.substring(6) : key;
        return switch (path)
        {
            case "slashblade/forging/sanmai", "slashblade/forging/shihozume", "slashblade/forging/kobuse" -> true;
            default -> false;
        };
    }

    public static void clearCore(ItemStack stack)
    {
        if (stack.m_41783_() != null)
            stack.m_41783_().m_128473_(CORE_MATERIAL);
    }

    /**
     * Returns base itself when there is no stronger core; otherwise it returns a copy in which the
     * core's level and efficiency replace the base entry for that one effect.
     */
    public static EffectData mergeEffects(ItemStack stack, EffectData base)
    {
        CoreEffect core = coreEffect(stack);
        if (core == null || !core.strongerThan(base))
            return base;

        EffectData result = new EffectData();
        result.levelMap.putAll(base.levelMap);
        result.efficiencyMap.putAll(base.efficiencyMap);
        result.levelMap.put(core.effect(), core.level());
        result.efficiencyMap.put(core.effect(), core.efficiency());
        return result;
    }

    /**
     * Only a stronger bleeding core scales the chance: with shihozume, strength 1, a native 0.3
     * stays 0.3.
     */
    public static float bleedingChance(ItemStack stack, EffectData base, float nativeChance)
    {
        CoreEffect core = coreEffect(stack);
        if (core != null && core.effect() == ItemEffect.bleeding && core.strongerThan(base))
            return nativeChance * core.fixedChanceMultiplier();
        return nativeChance;
    }

    public static void appendCoreTooltip(ItemStack stack, EffectData base, List<Component> tooltip)
    {
        CoreEffect core = coreEffect(stack);
        if (core == null)
            return;

        Component name = Component.m_264568_("tetra.stats." + core.effect().getKey(), core.effect().getKey());
        // A core that doesn't beat the blade's own effect is listed as overlapping instead of
        // showing a value.
        if (!core.strongerThan(base))
        {
            tooltip.add(Component.m_237110_("tooltip.blade_tetra.forging_core.overlap", name)
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }

        // Bleeding shows 30 scaled by the core strength, so shihozume reads 30; stun shows its
        // level as the chance; other effects show efficiency or level, depending on their scale.
        MutableComponent text = core.effect() == ItemEffect.bleeding
                ? Component.m_237110_("tooltip.blade_tetra.forging_core.chance", name,
                        format(30 * core.fixedChanceMultiplier()))
                : core.effect() == ItemEffect.stun
                ? Component.m_237110_("tooltip.blade_tetra.forging_core.chance", name, format(core.level()))
                : core.scale() == Scale.EFFICIENCY
                ? Component.m_237110_("tooltip.blade_tetra.forging_core.efficiency", name, format(core.efficiency()))
                : Component.m_237110_("tooltip.blade_tetra.forging_core", name, format(core.level()));
        tooltip.add(text.m_130940_(ChatFormatting.GRAY));
    }

    private static String format(float value)
    {
        // Rounds to two decimals and drops trailing zeros, so 3.0 prints 3 and 22.5 stays 22.5.
        return BigDecimal.valueOf(Math.round(value * 100) / 100d).stripTrailingZeros().toPlainString();
    }

    @Nullable
    private static CoreEffect coreEffect(ItemStack stack)
    {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(CORE_MATERIAL))
            return null;

        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_(CORE_MATERIAL));
        if (id == null)
            return null;

        MaterialData material = DataManager.instance.materialData.getData().get(id);
        if (material == null || material.effects == null)
            return null;

        String slot = "slashblade/blade";
        // Strength comes from the construction, checked as kobuse, then sanmai, then shihozume;
        // with none of them the stored core has no effect.
        float strength = ForgingImprovements.has(stack, slot, "blade_tetra/construction/kobuse") ? 0.5f
                : ForgingImprovements.has(stack, slot, "blade_tetra/construction/sanmai") ? 0.75f
                : ForgingImprovements.has(stack, slot, "blade_tetra/construction/shihozume") ? 1f
                : 0;
        if (strength == 0)
            return null;

        // the first forging core feature of the material decides the effect
        if (material.features != null)
            for (String feature : material.features)
            {
                if (!feature.startsWith(CORE_FEATURE))
                    continue;
                String rule = feature.substring(CORE_FEATURE.length());
                if (rule.startsWith("level/"))
                    return resolve(material, rule.substring(6), Scale.LEVEL, strength);
                if (rule.startsWith("efficiency/"))
                    return resolve(material, rule.substring(11), Scale.EFFICIENCY, strength);
                // A forging core feature with any other rule suppresses the default effects
                // entirely.
                return null;
            }
        for (String key : DEFAULT_EFFECTS)
        {
            CoreEffect resolved = resolve(material, key, key.equals("bleeding") ? Scale.FIXED_CHANCE : Scale.LEVEL, strength);
            if (resolved != null)
                return resolved;
        }
        return null;
    }

    @Nullable
    private static CoreEffect resolve(MaterialData material, String key, Scale scale, float strength)
    {
        ItemEffect effect = ItemEffect.get(key);
        int level = material.effects.getLevel(effect);
        float efficiency = material.effects.getEfficiency(effect);
        // A material lacking this effect yields null, which lets the default loop try the next
        // key.
        if (level <= 0 && efficiency <= 0)
            return null;
        // Bleeding is always fixed-chance, even when a feature asks for level or efficiency
        // scaling.
        if (effect == ItemEffect.bleeding)
            scale = Scale.FIXED_CHANCE;
        // Only the field for the chosen scale changes: level 5 at LEVEL with sanmai becomes
        // round(5 × 0.75) = 4. FIXED_CHANCE keeps level and efficiency and carries the strength as
        // the chance multiplier.
        return new CoreEffect(effect, scale == Scale.LEVEL ? Math.round(level * strength) : level,
                scale == Scale.EFFICIENCY ? efficiency * strength : efficiency,
                scale == Scale.FIXED_CHANCE ? strength : 1, scale);
    }

    private enum Scale
    {
        LEVEL, EFFICIENCY, FIXED_CHANCE
    }

    private record CoreEffect(ItemEffect effect, float level, float efficiency, float fixedChanceMultiplier, Scale scale)
    {
        boolean strongerThan(EffectData base)
        {
            int currentLevel = base.getLevel(effect);
            float currentEfficiency = base.getEfficiency(effect);
            // A weakened fixed-chance core never replaces an effect the blade already has; at
            // strength 1 it falls through to the level comparison.
            if (scale == Scale.FIXED_CHANCE && currentLevel > 0 && fixedChanceMultiplier < 1)
                return false;
            // Efficiency cores compare efficiency first and use level as the tie-break; the other
            // scales do the reverse.
            if (scale == Scale.EFFICIENCY)
                return efficiency > currentEfficiency || efficiency == currentEfficiency && level > currentLevel;
            return level > currentLevel || level == currentLevel && efficiency > currentEfficiency;
        }
    }
}
