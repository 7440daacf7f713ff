/*
 * Strips awakening and soul-inscription state from a blade stack before export and reports what
 * was left out. project reads the tag of the stack from source.m_41777_(), names the omitted
 * kinds, removes the matching keys, refreshes the modular identifier and takes a new snapshot that
 * must hold no inscriptions. Projection carries that snapshot, the edited stack and the omitted
 * labels.
 */
package dev.velsario.export;

import dev.velsario.easteregg.SoulLegacyState;

import java.util.ArrayList;
import java.util.List;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import se.mickelus.tetra.items.modular.IModularItem;

final class BladeAwakeningExportPolicy {
    /**
     * Any tag key that starts with one of these counts as awakening runtime state; the last entry
     * is also removed below as an exact key.
     */
    private static final List<String> AWAKENING_PREFIXES = List.of(
            "blade_tetra_akatsuki_",
            "blade_tetra_kyouka_",
            "blade_tetra_senbonzakura_",
            "blade_tetra_raikiri_",
            "blade_tetra_awakened_",
            "blade_tetra_selected_soul");

    /**
     * Returns the original snapshot with an empty omitted list when the stack has no tag or
     * nothing needs omitting; otherwise the snapshot is recaptured from the edited stack.
     */
    static Projection project(BladeExportSnapshot original, ItemStack source) {
        ItemStack projected = source.m_41777_();
        CompoundTag tag = projected.m_41783_();
        if (tag == null) return new Projection(original, projected, List.of());
        boolean legacy = "slashblade/awakened_soul_inscription".equals(tag.m_128461_("slashblade/inscription"));
        List<String> omitted = new ArrayList<>();
        // Inscribed legacy names come first; the two generic labels are only fallbacks, so a blade
        // with two inscribed legacies plus runtime keys reports just those two names.
        for (SoulLegacyState.Legacy legacy2 : SoulLegacyState.inscribed(projected)) omitted.add(legacy2.name());
        if (legacy && omitted.isEmpty()) omitted.add("AWAKENED_INSCRIPTION");
        boolean runtime = tag.m_128431_().stream().anyMatch(key -> AWAKENING_PREFIXES.stream().anyMatch(key::startsWith));
        if (runtime && omitted.isEmpty()) omitted.add("AWAKENING_PROGRESS");
        if (omitted.isEmpty()) return new Projection(original, projected, List.of());
        // The default bewitched state is cleared only when the legacy inscription is present and
        // this flag is false.
        boolean previousDefaultState = tag.m_128471_("blade_tetra_soul_contract_previous_default");
        if (legacy && !previousDefaultState)
            projected.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state -> state.setDefaultBewitched(false));
        if (legacy) {
            tag.m_128473_("slashblade/inscription");
            String prefix = "slashblade/awakened_soul_inscription";
            // Keys are copied into a list first so that removing them does not change the key set
            // while it is being walked.
            for (String key : List.copyOf(tag.m_128431_())) {
                if (key.equals(prefix) || key.startsWith(prefix + "_")) tag.m_128473_(key);
            }
        }
        for (String key : List.copyOf(tag.m_128431_())) {
            if (AWAKENING_PREFIXES.stream().anyMatch(key::startsWith)) tag.m_128473_(key);
        }
        tag.m_128473_("blade_tetra_awakened_v2_id");
        tag.m_128473_("blade_tetra_selected_soul");
        IModularItem.updateIdentifier(projected);
        BladeExportSnapshot projectedSnapshot = BladeExportSnapshot.captureOwnedStack(projected);
        // Export fails if any inscription is still visible in the snapshot taken after the
        // removals.
        if (!projectedSnapshot.inscriptions().isEmpty()) throw new IllegalArgumentException("Awakening state remained after projection");
        return new Projection(projectedSnapshot, projected, omitted);
    }

    record Projection(BladeExportSnapshot snapshot, ItemStack blade, List<String> omitted) {
        Projection { omitted = List.copyOf(omitted); }
        boolean omitsAwakening() { return !omitted.isEmpty(); }
    }

    private BladeAwakeningExportPolicy() {}
}
