/*
 * Resolves each part's kind from the blade tag through one shared lookup in part(). The module
 * name in the part's slot chooses one of three routes. Fox modules map to the two fox kinds by
 * their material variant. Legacy modules and named-ingot variants read the stored snapshot first
 * and fall back to the source id. Every other module is unnamed. fromStack, bladeFromStack and
 * visualFromStack only group these per-part results.
 */
package dev.velsario.forging;

import dev.velsario.item.NamedBladeIngotItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The named kinds of a blade's fittings, saya and tsuba; either may be null. A part is named when
 * its module carries a named blade ingot variant or is an old legacy module (its stored snapshot
 * first, then its source id), or when it is an old fox module ("fox_saya/black" is BLACK_FOX).
 */
public record NamedLegacyParts(LegacyImprintKind saya, LegacyImprintKind tsuba) {

    /** Every named part that draws a named model: blade, saya and tsuba. */
    public record Visual(LegacyImprintKind blade, LegacyImprintKind saya, LegacyImprintKind tsuba) {
        /**
         * True when at least one of the three parts is named.
         */
        public boolean present() {
            return blade != null || saya != null || tsuba != null;
        }
    }

    /** Never null; a stack without a tag has no named parts. */
    public static NamedLegacyParts fromStack(ItemStack stack) {
        return new NamedLegacyParts(part(stack, "saya"), part(stack, "tsuba"));
    }

    public static LegacyImprintKind bladeFromStack(ItemStack stack) {
        return part(stack, "blade");
    }

    public static Visual visualFromStack(ItemStack stack) {
        return new Visual(part(stack, "blade"), part(stack, "saya"), part(stack, "tsuba"));
    }

    /** The kind when saya and tsuba come from the same one (compared by id), else null. */
    public LegacyImprintKind completeSet() {
        // Only ids are compared, so a saya read from its snapshot matches a tsuba built from the
        // catalog. The saya's own instance is the one returned.
        return saya != null && tsuba != null && saya.id().equals(tsuba.id()) ? saya : null;
    }

    private static LegacyImprintKind part(ItemStack stack, String part) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return null;
        // An empty slot reads as "", which matches none of the routes below and ends as null.
        String module = tag.m_128461_("slashblade/" + part);
        // The variant sits under the module name plus "_material", the same key
        // BladeModuleMigration.installModule writes.
        String material = tag.m_128461_(module + "_material");
        // A fox module with any variant other than the two fox materials gives null; it does not
        // go on to the legacy route.
        if (module.equals("slashblade/fox_" + part)) {
            return material.equals("fox_" + part + "/" + LegacyImprintKind.BLACK_FOX.material()) ? LegacyImprintKind.BLACK_FOX
                    : material.equals("fox_" + part + "/" + LegacyImprintKind.WHITE_FOX.material()) ? LegacyImprintKind.WHITE_FOX
                    : null;
        }
        if (!module.equals("slashblade/legacy_" + part) && !NamedBladeMaterial.namedVariant(material)) return null;
        LegacyImprintKind snapshot = NamedLegacyImprintStorage.snapshot(stack, part);
        // The snapshot is preferred, so a part keeps the kind it was imprinted with even after the
        // catalog changes.
        return snapshot != null ? snapshot
                : NamedBladeIngotItem.sourceFromId(NamedLegacyImprintStorage.sourceId(stack, part));
    }
}
