/*
 * Checks before export what a sealed blade export keeps and what stops it. `inspect` lists
 * preserved features from the snapshot and its component effects. It then runs the combat check
 * and `BladeExportArt.check`, turning each caught exception into a prefixed blocker. `Report`
 * reports ready only when no blocker was found, and its summary shows either the kept features or
 * the blockers.
 */
package dev.velsario.export;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Lists what an export keeps and what blocks it. */
final class BladeExportPreflight {
    /**
     * The compact constructor copies both lists, so later edits to the builders' lists do not
     * change a report.
     */
    record Report(List<String> preserved, List<String> blockers) {
        Report {
            preserved = List.copyOf(preserved);
            blockers = List.copyOf(blockers);
        }

        boolean ready() {
            return blockers.isEmpty();
        }

        /**
         * A ready report joins preserved items with commas, otherwise blockers are joined with
         * semicolons. Text over 180 characters keeps its first 177 plus "..." for exactly 180, so
         * a 200-character text shows 177 characters and the ellipsis.
         */
        String summary() {
            String text = ready() ? String.join(", ", preserved)
                    : String.join("; ", blockers);
            return text.length() <= 180 ? text : text.substring(0, 177) + "...";
        }
    }

    static Report inspect(BladeExportSnapshot snapshot, ItemStack blade) {
        ArrayList<String> preserved = new ArrayList<>();
        ArrayList<String> blockers = new ArrayList<>();
        // These two entries are listed for every snapshot, so `preserved` is never empty.
        preserved.add("SlashBlade base state");
        preserved.add("style=" + snapshot.style());
        if (!snapshot.attributes().isEmpty()) {
            preserved.add(snapshot.attributes().size() + " attributes");
        }
        if (!snapshot.enchantments().isEmpty()) {
            preserved.add(snapshot.enchantments().size() + " enchantments");
        }
        if (!snapshot.specialEffects().isEmpty()) {
            preserved.add(snapshot.specialEffects().size() + " special effects");
        }
        BladeExportSnapshot.ComponentEffects effects = snapshot.componentEffects();
        // Each effect is listed only when its bonus, divisor or reduction is above zero, or when
        // its flag is set.
        if (effects.drawBonus() > 0D) preserved.add("quickdraw saya");
        if (effects.spiritBonus() > 0D) preserved.add("spirit saya");
        if (effects.saltyFish()) preserved.add("Salty Fish hit feedback");
        if (effects.heavyPommel()) preserved.add("heavy pommel");
        if (effects.rankDivisor() > 0) preserved.add("rank grip");
        if (effects.guardReduction() > 0F) preserved.add("guard tsuba");
        if (effects.precisionHabaki()) preserved.add("precision habaki (half rank decay)");
        if (effects.reinforcedHabaki()) preserved.add("reinforced habaki (+50% ordinary horizontal knockback)");
        // The fusion line is added only if the combat check passes first.
        try {
            StandaloneBladeExport.checkCombat(snapshot);
            if (StandaloneBladeExport.usesFusion(snapshot)) {
                preserved.add("fusion " + snapshot.fusion().releaseAbility()
                        + " → " + snapshot.fusion().responseAbility());
            }
        } catch (IllegalArgumentException | IllegalStateException unsupported) {
            blockers.add("combat: " + unsupported.getMessage());
        }
        // The art check runs even after a combat failure, so a report can hold both a combat and
        // an appearance blocker.
        try {
            BladeExportArt.check(snapshot, blade);
        } catch (IllegalArgumentException | IllegalStateException unsupported) {
            blockers.add("appearance: " + unsupported.getMessage());
        }
        return new Report(preserved, blockers);
    }

    private BladeExportPreflight() {}
}
