/*
 * Extends the configurable schematic so named-blade ingots take part in upgrades. They raise the
 * required hammer_dig level, and they are refused when they carry no source or target an
 * unsupported slot. After an upgrade, the result records its source, keeps its fusion pair, syncs
 * its blade state and applies any custom-style scroll. The map query and the single-tool query
 * share one level helper, so both report the same hammer level. The outcome hook runs after the
 * schematic's own outcome has been applied to the upgraded stack.
 */
package dev.velsario.mixin;

import dev.velsario.combat.LegacyFusionHandler;
import dev.velsario.combat.ProgrammaticFusionAttunement;
import dev.velsario.customstyle.CustomStyleScrolls;
import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.NamedBackplate;
import dev.velsario.forging.NamedBladeMaterial;
import dev.velsario.forging.NamedMaterialStats;
import dev.velsario.forging.TreatiseForging;
import dev.velsario.item.NamedBladeIngotItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import se.mickelus.tetra.module.schematic.ConfigSchematic;
import se.mickelus.tetra.module.schematic.OutcomeDefinition;

@Mixin(value = ConfigSchematic.class, remap = false)
public abstract class NamedMaterialSchematicMixin {
    /**
     * Looked up once; both level hooks compare against this action.
     */
    @Unique private static final ToolAction VELSARIO_HAMMER = ToolAction.get("hammer_dig");

    @Shadow private Optional<OutcomeDefinition> getOutcomeFromMaterial(ItemStack material, int materialSlot) { throw new AssertionError(); }

    /**
     * The returned map is copied before the raised level is added, so the original map is never
     * written to. If no named ingot raises the level, the original map is returned as is.
     */
    @Inject(method = "getRequiredToolLevels", at = @At("RETURN"), cancellable = true)
    private void velsaRio$namedToolLevels(ItemStack target, ItemStack[] materials, CallbackInfoReturnable<Map<ToolAction, Integer>> cir) {
        Map<ToolAction, Integer> original = cir.getReturnValue();
        int current = original.getOrDefault(VELSARIO_HAMMER, 0);
        int required = velsaRio$hammerLevel(materials, current);
        if (required > current) {
            HashMap<ToolAction, Integer> levels = new HashMap<>(original);
            levels.put(VELSARIO_HAMMER, required);
            cir.setReturnValue(levels);
        }
    }

    /**
     * Other tools keep the schematic's level. For hammer_dig the value can only rise, never fall.
     */
    @Inject(method = "getRequiredToolLevel", at = @At("RETURN"), cancellable = true)
    private void velsaRio$namedToolLevel(ItemStack target, ItemStack[] materials, ToolAction tool, CallbackInfoReturnable<Integer> cir) {
        if (VELSARIO_HAMMER.equals(tool)) {
            int current = cir.getReturnValue();
            int required = velsaRio$hammerLevel(materials, current);
            if (required > current) cir.setReturnValue(required);
        }
    }

    /**
     * Starts from the current level and takes the maximum over ingots whose material resolves to a
     * named variant, so the result is never below current. The loop stops early once required
     * reaches 4 and skips any later slots. For example, current 2 and one ingot needing 3 gives 3.
     */
    @Unique
    private int velsaRio$hammerLevel(ItemStack[] materials, int current) {
        int required = current;
        for (int i = 0; i < materials.length && required < 4; i++) {
            LegacyImprintKind source = NamedBladeIngotItem.source(materials[i]);
            // Stacks without a named-ingot source are skipped before any outcome is resolved.
            if (source == null) continue;
            // The slot index is passed so the outcome is resolved for that particular material
            // slot.
            Optional<OutcomeDefinition> outcome = getOutcomeFromMaterial(materials[i], i);
            if (outcome.isPresent() && NamedBladeMaterial.namedVariant(outcome.get().moduleVariant)) {
                required = Math.max(required, NamedMaterialStats.requiredHammerLevel(source.baseAttack()));
            }
        }
        return required;
    }

    @Inject(method = "applyOutcome", at = @At("TAIL"))
    private void velsaRio$replaceIdentity(OutcomeDefinition outcome, ItemStack upgraded, boolean consume, String slot, Player player, CallbackInfo ci) {
        // The slot's replaced source is cleared only when the outcome names a module key. The
        // treatise step runs for every outcome, and the backplate source is cleared only for the
        // slashblade/backplate slot.
        if (outcome.moduleKey != null) NamedBladeMaterial.clearReplacedSource(upgraded, slot);
        TreatiseForging.applyOutcome(upgraded, slot, outcome);
        if ("slashblade/backplate".equals(slot)) NamedBackplate.clearSource(upgraded);
    }

    @Inject(method = "acceptsMaterial", at = @At("HEAD"), cancellable = true)
    private void velsaRio$validateSource(ItemStack target, String slot, int materialSlot, ItemStack ingredient, CallbackInfoReturnable<Boolean> cir) {
        // A named ingot with no source, or one aimed at a slot that named blades don't support, is
        // refused up front. Any other ingredient falls through to the schematic's normal check.
        if (ingredient.m_41720_() instanceof NamedBladeIngotItem && (NamedBladeIngotItem.source(ingredient) == null || !NamedBladeMaterial.supportedSlot(slot))) {
            cir.setReturnValue(false);
        }
    }

    /**
     * capture reads the upgraded stack that is returned. preserveUnchangedPair compares the target
     * before the upgrade with the result; the blade's fusion art then follows its pair, and a custom
     * blade takes the style of a custom-style scroll among the materials.
     */
    @Inject(method = "applyUpgrade", at = @At("RETURN"))
    private void velsaRio$captureSource(ItemStack target, ItemStack[] materials, boolean consume, String slot, Player player, CallbackInfoReturnable<ItemStack> cir) {
        // The sync step runs only when the result has the blade-state capability. The scroll style
        // is applied after the source, pair and state have been settled.
        ItemStack result = cir.getReturnValue();
        NamedBladeMaterial.capture(result, slot, materials);
        ProgrammaticFusionAttunement.preserveUnchangedPair(target, result);
        result.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state -> LegacyFusionHandler.sync(result, state));
        CustomStyleScrolls.forge(result, slot, materials);
    }
}
