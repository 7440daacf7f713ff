// Stand-in for the modular-tool mod's UniqueVariantData: a variant that stands alone (not built from a material).
package se.mickelus.tetra.module.data;

public class UniqueVariantData extends VariantData {
}
