/*
 * Reads and builds fish blades whose parts are stored as module ids in a stack's tag. blade and
 * saya map those ids to a Length, salvagedGuard and discardReplacedGuard manage a guard-source
 * entry kept beside the tsuba module, and create assembles a new fish blade. BladeNameResolver
 * uses the blade and saya lengths to pick fish names.
 */
package dev.velsario.item;

import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.NamedLegacyCatalog;
import dev.velsario.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import se.mickelus.tetra.items.modular.IModularItem;

public final class SaltyFishParts {
    public static final String STANDARD_BLADE = "slashblade/fish_blade_standard";
    public static final String IAIDO_BLADE = "slashblade/fish_blade_iaido";
    public static final String SHORT_BLADE = "slashblade/fish_blade_short";
    public static final String LONG_BLADE = "slashblade/fish_blade_long";
    public static final String FISH_SAYA = "slashblade/fish_saya";
    private static final String GUARD_MODULE = "slashblade/fish_salvaged_tsuba";
    /**
     * Tag key holding the guard's legacy id; it only counts while the tsuba slot holds
     * GUARD_MODULE.
     */
    private static final String GUARD_SOURCE = "blade_tetra_salvaged_guard";

    /**
     * Each length pairs its id with fixed blade and saya tip values; for example, part("saya") on
     * SHORT gives "fish_saya_short".
     */
    public enum Length {
        SHORT("short", -201, -219),
        STANDARD("standard", -272, -294),
        LONG("long", -343, -366);

        public final String id;
        public final int bladeTip;
        public final int sayaTip;
        Length(String id, int bladeTip, int sayaTip) {
            this.id = id;
            this.bladeTip = bladeTip;
            this.sayaTip = sayaTip;
        }

        public String part(String scabbard) { return "fish_" + scabbard + "_" + id; }
    }

    public enum Blade {
        /**
         * STANDARD and IAIDO install different modules, but blade() reads both back as
         * Length.STANDARD.
         */
        STANDARD(STANDARD_BLADE), IAIDO(IAIDO_BLADE), RENGEKI(SHORT_BLADE), DANGAKU(LONG_BLADE);
        public final String module;
        Blade(String module) { this.module = module; }
    }

    public static @Nullable Length blade(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return null;
        // Any blade id other than the four fish modules gives null.
        return switch (tag.m_128461_("slashblade/blade")) {
            case SHORT_BLADE -> Length.SHORT;
            case STANDARD_BLADE, IAIDO_BLADE -> Length.STANDARD;
            case LONG_BLADE -> Length.LONG;
            default -> null;
        };
    }

    public static @Nullable Length saya(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return null;
        return switch (tag.m_128461_("slashblade/saya")) {
            case "slashblade/fish_saya_short" -> Length.SHORT;
            case "slashblade/fish_saya_standard" -> Length.STANDARD;
            case "slashblade/fish_saya_long" -> Length.LONG;
            // The generic fish saya has no length of its own, so it follows the blade: the listed
            // short or long blade ids give SHORT or LONG, and any other blade, even a non-fish
            // one, gives STANDARD.
            case FISH_SAYA -> switch (tag.m_128461_("slashblade/blade")) {
                case SHORT_BLADE, "slashblade/wakizashi_blade", "slashblade/custom_short_blade" -> Length.SHORT;
                case LONG_BLADE, "slashblade/nodachi_blade", "slashblade/custom_long_blade" -> Length.LONG;
                default -> Length.STANDARD;
            };
            default -> null;
        };
    }

    /** Returns only the guard identity stored while the salvaged guard is installed. */
    public static @Nullable LegacyImprintKind salvagedGuard(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // If the tsuba slot holds another module, a leftover guard source is ignored rather than
        // returned.
        if (tag == null || !GUARD_MODULE.equals(tag.m_128461_("slashblade/tsuba"))) return null;
        String id = tag.m_128461_(GUARD_SOURCE);
        // An empty id yields null; any other id goes straight to the catalog, without the
        // exception handling that NamedBladeIngotItem wraps around the same lookup.
        return id.isEmpty() ? null : NamedLegacyCatalog.get(id);
    }

    static void discardReplacedGuard(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // The entry is removed only when it exists and the tsuba is no longer the salvaged guard,
        // so an installed guard keeps its identity.
        if (tag != null && tag.m_128441_(GUARD_SOURCE) && !GUARD_MODULE.equals(tag.m_128461_("slashblade/tsuba")))
            tag.m_128473_(GUARD_SOURCE);
    }

    /** Builds a fish blade with the fish saya and, if given, the salvaged guard. */
    public static ItemStack create(Blade blade, @Nullable LegacyImprintKind guard) {
        ModularSlashBladeItem item = (ModularSlashBladeItem) ModItems.MODULAR_SLASHBLADE.get();
        ItemStack stack = item.createDefaultStack();
        // The variant name comes from the module id; for IAIDO, "slashblade/fish_blade_iaido"
        // becomes "fish_blade_iaido/bone".
        BladeModuleMigration.installModule(stack, "slashblade/blade", blade.module,
                blade.module.substring("slashblade/".length()) + "/bone");
        BladeModuleMigration.installModule(stack, "slashblade/saya", FISH_SAYA, "fish_saya/salted_fish");
        if (guard != null) {
            // The guard module and its source id are written together, matching the pairing that
            // salvagedGuard checks.
            BladeModuleMigration.installModule(stack, "slashblade/tsuba", GUARD_MODULE, "fish_salvaged_tsuba/iron");
            stack.m_41784_().m_128359_(GUARD_SOURCE, guard.id());
        }
        // These steps run after every module is installed, so the identifier and derived state
        // reflect the finished set.
        IModularItem.updateIdentifier(stack);
        item.syncDerivedBladeState(stack);
        return stack;
    }

    private SaltyFishParts() {}
}
