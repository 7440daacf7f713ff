// Stand-in for the modular-tool mod's ItemEffectHandler: applies a modular item's hit effects (bleeding here).
package se.mickelus.tetra.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import se.mickelus.tetra.module.ItemModule;
import se.mickelus.tetra.module.ModuleRegistry;
import se.mickelus.tetra.module.data.VariantData;

public final class ItemEffectHandler {
    private ItemEffectHandler() {}

    /**
     * Runs when a stack hits a target. A stack with bleeding makes the target bleed with a 0.3
     * chance: it takes magic damage equal to the bleeding level.
     */
    public static void applyHitEffects(ItemStack itemStack, LivingEntity target, LivingEntity attacker) {
        int bleeding = getEffectLevel(itemStack, ItemEffect.bleeding);
        if (bleeding <= 0 || target == null || attacker == null || target.m_9236_() == null) return;
        float chance = 0.3F;
        if (target.m_9236_().f_46441_.m_188501_() < chance) {
            target.m_6469_(target.m_9236_().m_269111_().m_269425_(), bleeding);
        }
    }

    /** The summed level of the effect over the modules installed on the stack. */
    public static int getEffectLevel(ItemStack stack, ItemEffect effect) {
        if (stack == null || stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0;
        int level = 0;
        for (ItemModule module : ModuleRegistry.instance.getAllModules()) {
            if (!module.getKey().equals(tag.m_128461_(module.getSlot()))) continue;
            VariantData variant = module.getVariantData(stack);
            if (variant != null && variant.effects != null) level += variant.effects.getLevel(effect);
        }
        return level;
    }
}
