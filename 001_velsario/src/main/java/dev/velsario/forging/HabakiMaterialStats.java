/*
 * Adds a durability bonus to habaki variants, plus a magic capacity bonus on precision templates,
 * from the material's stats. Each bonus rises toward a fixed ceiling per template, and other
 * template keys add nothing.
 */
package dev.velsario.forging;

import se.mickelus.tetra.module.data.MaterialData;
import se.mickelus.tetra.module.data.MaterialVariantData;
import se.mickelus.tetra.module.data.VariantData;

public final class HabakiMaterialStats {
    public static void apply(MaterialVariantData template, MaterialData material, VariantData result) {
        int limit = switch (template.key) {
            case "basic_habaki/" -> 100;
            case "precision_habaki/" -> 65;
            case "reinforced_habaki/" -> 280;
            default -> 0;
        };

        if (limit == 0) {
            return;
        }

        result.durability += bonus(material.durability, limit, 1500);

        if ("precision_habaki/".equals(template.key)) {
            result.magicCapacity += bonus(material.magicCapacity, 30, 100);
        }
    }

    /**
     * Negative stats count as zero and half the limit is reached at halfAt, e.g. durability 1500
     * with limit 280 gives round(280·1500/3000) = 140.
     */
    private static int bonus(double value, int limit, int halfAt) {
        double safe = Math.max(0.0D, value);
        return (int) Math.round(limit * safe / (safe + halfAt));
    }

    private HabakiMaterialStats() {}
}
