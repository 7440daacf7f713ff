// Stand-in for the modular-tool mod's ModuleData: a module's data as loaded: key, slot and variants.
package se.mickelus.tetra.module.data;

public class ModuleData {
    /** The module key, e.g. {@code slashblade/katana_blade}. */
    public String key;
    /** The slot it goes into, e.g. {@code slashblade/blade}. */
    public String slot;
    public VariantData[] variants = new VariantData[0];

    /** A copy of this module data with its own variant array (the variants are shared). */
    public ModuleData shallowCopy() {
        ModuleData copy = new ModuleData();
        copy.key = key;
        copy.slot = slot;
        copy.variants = variants.clone();
        return copy;
    }
}
