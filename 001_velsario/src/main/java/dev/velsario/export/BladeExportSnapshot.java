/*
 * Builds a read-only record of a held modular slash blade for export, gated by gameplay config.
 * capture checks mayExport, then hands the stack to captureOwnedStack. That method gathers sorted
 * attribute modifiers and enchantments, the resolved style, forged art, legacy unlock flags,
 * component effects, souls, named-part provenance and the fusion pair, then reads the blade-state
 * capability for the rest. The compact constructor copies or filters the lists, so a snapshot
 * holds unmodifiable ones. Nested records group the sub-values; customStyle, forgedArt and fusion
 * are null when the blade lacks them.
 */
package dev.velsario.export;

import dev.velsario.combat.BladeStyle;
import dev.velsario.combat.ComponentEffectResolver;
import dev.velsario.combat.ForgedSlashArtSpec;
import dev.velsario.combat.NativeFusionEngine;
import dev.velsario.combat.ProgrammaticFusionPlan;
import dev.velsario.combat.StyleResolver;
import dev.velsario.config.GameplayConfig;
import dev.velsario.customstyle.CustomBladeLength;
import dev.velsario.customstyle.CustomStyleSpec;
import dev.velsario.easteregg.BladeLegacyEasterEggs;
import dev.velsario.easteregg.NbtSageEasterEgg;
import dev.velsario.easteregg.SoulLegacyState;
import dev.velsario.forging.BoundaryForging;
import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.item.SaltyFishParts;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Immutable snapshot of a modular blade's state for export. */
public record BladeExportSnapshot(
    String displayName,
    float attack,
    int durability,
    ResourceLocation combo,
    ResourceLocation slashArt,
    List<ResourceLocation> specialEffects,
    List<EnchantmentValue> enchantments,
    List<AttributeValue> attributes,
    int color,
    boolean colorInverse,
    String carryType,
    Vec3 adjust,
    boolean bewitched,
    boolean sealed,
    boolean broken,
    boolean unbreakable,
    ResourceLocation model,
    ResourceLocation texture,
    String style,
    CustomStyle customStyle,
    ForgedArt forgedArt,
    Traditions traditions,
    ComponentEffects componentEffects,
    List<Soul> inscriptions,
    List<NamedPartProvenance> namedParts,
    NativeFusionEngine.Pair fusion) {
    /**
     * List.copyOf rejects a null list or a null element with NullPointerException, so callers must
     * pass non-null lists even when they are empty.
     */
    public BladeExportSnapshot {
        specialEffects = List.copyOf(specialEffects);
        // Only enchantments in the vanilla namespace are kept.
        enchantments = enchantments.stream()
            .filter(value -> "minecraft".equals(value.id().m_135827_()))
            .toList();
        attributes = List.copyOf(attributes);
        inscriptions = List.copyOf(inscriptions);
        namedParts = List.copyOf(namedParts);
    }

    /**
     * True only when sealing is enabled. When the operators-only option is on, the player must
     * also pass the check made with argument 2; otherwise any player qualifies.
     */
    public static boolean mayExport(ServerPlayer player) {
        return GameplayConfig.ENABLE_BLADE_SEALING.get()
            && (!GameplayConfig.BLADE_SEALING_OPERATORS_ONLY.get() || player.m_20310_(2));
    }

    /**
     * Refuses with IllegalStateException before touching the stack when mayExport fails, then
     * snapshots the item in the given hand.
     */
    public static BladeExportSnapshot capture(ServerPlayer player, InteractionHand bladeHand) {
        if (!mayExport(player)) {
            throw new IllegalStateException("Blade sealing is disabled or requires operator permission");
        }
        return captureOwnedStack(player.m_21120_(bladeHand).m_41777_());
    }

    /**
     * Rejects any item that is not a ModularSlashBladeItem with IllegalArgumentException. Every
     * derived part is computed before the blade-state capability is read, so a custom blade with
     * no valid style fails with its own message even when the capability is also missing.
     */
    static BladeExportSnapshot captureOwnedStack(ItemStack stack) {
        if (!(stack.m_41720_() instanceof ModularSlashBladeItem)) {
            throw new IllegalArgumentException("Hold a Blade Tetra modular blade to export");
        }
        // Main-hand modifiers are sorted by attribute id text, then by modifier id string, so
        // equal blades export in the same order whatever the map's iteration order. An attribute
        // with no registry key fails requireNonNull.
        List<AttributeValue> attrs = ((ModularSlashBladeItem) stack.m_41720_())
            .getAttributeModifiers(EquipmentSlot.MAINHAND, stack).entries().stream()
            .map(entry -> new AttributeValue(
                Objects.requireNonNull(ForgeRegistries.ATTRIBUTES.getKey(entry.getKey())),
                entry.getValue().m_22209_().toString(),
                entry.getValue().m_22218_(),
                entry.getValue().m_22217_().name()))
            .sorted(Comparator.comparing((AttributeValue value) -> value.id().toString())
                .thenComparing(AttributeValue::modifierId))
            .toList();
        // Sorted by enchantment id text; the constructor then drops the non-vanilla entries from
        // this list.
        List<EnchantmentValue> enchantments = EnchantmentHelper.m_44831_(stack).entrySet().stream()
            .map(entry -> new EnchantmentValue(
                Objects.requireNonNull(ForgeRegistries.ENCHANTMENTS.getKey(entry.getKey())),
                entry.getValue()))
            .sorted(Comparator.comparing(value -> value.id().toString()))
            .toList();
        BladeStyle style = StyleResolver.resolve(stack);
        CustomStyle customStyle = customStyle(stack, style);
        ForgedSlashArtSpec forged = ForgedSlashArtSpec.fromBlade(stack);
        // A blade without forged-art data yields null here rather than an empty record.
        ForgedArt forgedArt = forged == null ? null : new ForgedArt(
            forged.coreVariant(), forged.primary().id(), forged.secondary().id());
        Traditions traditions = new Traditions(
            BladeLegacyEasterEggs.isShoshinUnlocked(stack),
            BladeLegacyEasterEggs.isBairenUnlocked(stack),
            BladeLegacyEasterEggs.isBanshoUnlocked(stack),
            NbtSageEasterEgg.isUnlocked(stack));
        ProgrammaticFusionPlan fusionPlan = ProgrammaticFusionPlan.from(stack);
        // Each inscribed soul is paired with whether it is unlocked on this stack, keeping the
        // inscription order.
        List<Soul> souls = SoulLegacyState.inscribed(stack).stream()
            .map(soul -> new Soul(soul.name(), SoulLegacyState.isUnlocked(stack, soul)))
            .toList();

        // The slash art falls back to the Judgement Cut id when the state has none, and special
        // effects are sorted into natural order. Model and texture must be present, or orElseThrow
        // throws NoSuchElementException. Unbreakable is false when the stack has no tag. A stack
        // without the capability ends in IllegalStateException.
        return stack.getCapability(ItemSlashBlade.BLADESTATE).map(state -> new BladeExportSnapshot(
            stack.m_41786_().getString(),
            state.getBaseAttackModifier(),
            state.getMaxDamage(),
            state.getComboRoot(),
            Objects.requireNonNullElseGet(state.getSlashArtsKey(), SlashArtsRegistry.JUDGEMENT_CUT::getId),
            state.getSpecialEffects().stream().sorted().toList(),
            enchantments,
            attrs,
            state.getColorCode(),
            state.isEffectColorInverse(),
            state.getCarryType().name(),
            state.getAdjust(),
            state.isDefaultBewitched(),
            state.isSealed(),
            state.isBroken(),
            stack.m_41783_() != null && stack.m_41783_().m_128471_("Unbreakable"),
            state.getModel().orElseThrow(),
            state.getTexture().orElseThrow(),
            style.name(),
            customStyle,
            forgedArt,
            traditions,
            componentEffects(stack),
            souls,
            NamedPartProvenance.capture(stack),
            fusionPlan == null ? null : new NativeFusionEngine.Pair(
                fusionPlan.releaseAbility(), fusionPlan.responseAbility()))
        ).orElseThrow(() -> new IllegalStateException("Missing SlashBlade state"));
    }

    /**
     * Non-custom styles give null. For CUSTOM, the tag's 'blade_tetra_custom_style' entry must
     * decode to a spec; otherwise export fails with IllegalStateException, including when the
     * stack has no tag at all.
     */
    private static CustomStyle customStyle(ItemStack stack, BladeStyle style) {
        if (style != BladeStyle.CUSTOM) return null;
        CompoundTag tag = stack.m_41783_();
        CustomStyleSpec custom = tag == null ? null : CustomStyleSpec.decode(
            tag.m_128469_("blade_tetra_custom_style"));
        if (custom == null) {
            throw new IllegalStateException("Custom blade has no valid recorded sword style");
        }
        return new CustomStyle(custom.name(), custom.actions(), CustomBladeLength.from(stack).name());
    }

    /**
     * Each module check maps to fixed numbers. A quickdraw saya gives drawBonus 0.15, and a spirit
     * saya gives 0.15 with 40 ticks. A stable tsuka gives rankDivisor 50, and a guard tsuba gives
     * 0.25 reduction and 1 durability. Absent modules give zero or false. The boundary-forging
     * flag fills the unsupported component, and saltyFish is true when a salty fish blade part is
     * found.
     */
    private static ComponentEffects componentEffects(ItemStack stack) {
        boolean fastDraw = ComponentEffectResolver.hasModule(stack, "slashblade/saya", "slashblade/quickdraw_saya");
        boolean spirit = ComponentEffectResolver.hasModule(stack, "slashblade/saya", "slashblade/spirit_saya");
        boolean heavy = ComponentEffectResolver.hasModule(stack, "slashblade/kashira", "slashblade/heavy_kashira");
        boolean stable = ComponentEffectResolver.hasModule(stack, "slashblade/tsuka", "slashblade/stable_tsuka");
        boolean guard = ComponentEffectResolver.hasModule(stack, "slashblade/tsuba", "slashblade/guard_tsuba");
        boolean precision = ComponentEffectResolver.hasModule(stack, "slashblade/habaki", "slashblade/precision_habaki");
        boolean reinforced = ComponentEffectResolver.hasModule(stack, "slashblade/habaki", "slashblade/reinforced_habaki");
        boolean forged = BoundaryForging.isForged(stack);
        return new ComponentEffects(
            fastDraw ? 0.15D : 0.0D,
            spirit ? 0.15D : 0.0D,
            spirit ? 40 : 0,
            heavy,
            stable ? 50 : 0,
            guard ? 0.25F : 0.0F,
            guard ? 1 : 0,
            precision,
            reinforced,
            forged,
            SaltyFishParts.blade(stack) != null);
    }

    public record ComponentEffects(
        double drawBonus,
        double spiritBonus,
        int spiritTicks,
        boolean heavyPommel,
        int rankDivisor,
        float guardReduction,
        int guardDurability,
        boolean precisionHabaki,
        boolean reinforcedHabaki,
        boolean unsupported,
        boolean saltyFish) {

        /**
         * Ten-argument form that fills every component except saltyFish, which it sets to false.
         */
        public ComponentEffects(
            double drawBonus, double spiritBonus, int spiritTicks,
            boolean heavyPommel, int rankDivisor, float guardReduction,
            int guardDurability, boolean precisionHabaki,
            boolean reinforcedHabaki, boolean unsupported) {
            this(drawBonus, spiritBonus, spiritTicks, heavyPommel,
                rankDivisor, guardReduction, guardDurability,
                precisionHabaki, reinforcedHabaki,
                unsupported, false);
        }
    }

    public record CustomStyle(String name, List<ResourceLocation> actions, String length) {
        /**
         * Copies actions so the list cannot change after capture; a null list or element throws
         * NullPointerException.
         */
        public CustomStyle { actions = List.copyOf(actions); }
    }

    public record EnchantmentValue(ResourceLocation id, int level) {}
    /**
     * modifierId holds the modifier id as text and operation the enum constant name, as filled in
     * captureOwnedStack.
     */
    public record AttributeValue(ResourceLocation id, String modifierId, double amount, String operation) {}
    public record ForgedArt(String core, String primary, String secondary) {}
    /**
     * One flag per legacy unlock: three are read from BladeLegacyEasterEggs and nbtSage from
     * NbtSageEasterEgg.
     */
    public record Traditions(boolean shoshin, boolean bairen, boolean bansho, boolean nbtSage) {}
    public record Soul(String name, boolean unlocked) {}
}
