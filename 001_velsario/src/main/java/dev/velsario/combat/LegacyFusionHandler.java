package dev.velsario.combat;

import dev.velsario.registry.ModSlashBladeAbilities;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** Keeps a blade's slash art in step with the fusion of its Saya/Tsuba pair. */
public final class LegacyFusionHandler {
    private static final String OWNER = "blade_tetra_named_ability_owner";

    private LegacyFusionHandler() {
    }

    /**
     * Reconciles the stored pair first. A confirmed pair gives the programmatic fusion art, owned by
     * "programmatic:&lt;key&gt;"; once the pair is gone, the art it gave is taken back.
     */
    public static void sync(ItemStack stack, ISlashBladeState state) {
        ProgrammaticFusionAttunement.reconcile(stack, state);
        ProgrammaticFusionPlan plan = ProgrammaticFusionPlan.from(stack);
        CompoundTag tag = stack.m_41784_();
        if (plan != null) {
            state.setSlashArtsKey(ModSlashBladeAbilities.PROGRAMMATIC_FUSION.getId());
            tag.m_128359_(OWNER, "programmatic:" + plan.key());
        } else if (tag.m_128461_(OWNER).startsWith("programmatic:")) {
            state.setSlashArtsKey(null);
            tag.m_128473_(OWNER);
        }
    }
}
