/*
 * A record describing one imprintable blade kind. own builds the three built-in kinds with fixed
 * blade_tetra locations, the default calibration, no special effects and the slashblade
 * judgement_cut art. Other kinds go through the canonical constructor, which makes the effect list
 * an immutable copy.
 */
package dev.velsario.forging;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A named blade of the blade mod that parts can be imprinted from. The id is what blades and
 * ingots store; the three constants are this mod's own kinds, and the rest come from the blade
 * mod's named-blade data (see NamedLegacyCatalog). Kinds are compared by value, so a copy read
 * back from a blade equals the catalog's kind while nothing changed.
 *
 * @param material the variant material the kind's old part modules used: "generic" for
 *                 catalog kinds ("legacy_saya/generic"), the colour for the fox kinds
 *                 ("fox_saya/black")
 */
public record LegacyImprintKind(
        String id,
        ResourceLocation name,
        ResourceLocation model,
        ResourceLocation texture,
        String material,
        LegacyCalibrationProfile defaultProfile,
        double baseAttack,
        int maxDamage,
        ResourceLocation slashArt,
        List<ResourceLocation> specialEffects) {

    /**
     * The id is the name's string form, e.g. "blade_tetra:fox_black". Fox kinds get attack 7 and
     * max damage 70, the puppet 2 and 60.
     */
    public static final LegacyImprintKind BLACK_FOX = own("fox_black", "fox", "black", 7D, 70);
    public static final LegacyImprintKind WHITE_FOX = own("fox_white", "fox", "white", 7D, 70);
    public static final LegacyImprintKind WOODEN_PUPPET = own("wooden_puppet", "wooden_puppet", "wood", 2D, 60);

    public LegacyImprintKind {
        // List.copyOf rejects a null list or null elements, and later changes to the caller's list
        // can't alter this kind or its equality.
        specialEffects = List.copyOf(specialEffects);
    }

    /** The key the blade mod names the blade by, e.g. "item.slashblade.yamato". */
    public String translationKey() {
        // Built from namespace then path, so slashblade:yamato gives item.slashblade.yamato.
        return "item." + name.m_135827_() + "." + name.m_135815_();
    }

    /**
     * The fox kinds share one model and differ in texture, e.g. blade_tetra:model/legacy/fox.obj
     * with blade_tetra:model/legacy/fox_black.png.
     */
    private static LegacyImprintKind own(String path, String model, String material, double attack, int maxDamage) {
        // The path names both the kind and its texture, while the model argument may be shared;
        // the puppet passes wooden_puppet for both.
        ResourceLocation name = new ResourceLocation("blade_tetra", path);
        return new LegacyImprintKind(name.toString(), name,
                new ResourceLocation("blade_tetra", "model/legacy/" + model + ".obj"),
                new ResourceLocation("blade_tetra", "model/legacy/" + path + ".png"),
                material, LegacyCalibrationProfile.DEFAULT, attack, maxDamage,
                new ResourceLocation("slashblade", "judgement_cut"), List.of());
    }
}
