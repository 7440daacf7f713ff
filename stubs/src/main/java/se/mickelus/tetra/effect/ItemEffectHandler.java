// Stand-in for the modular-tool mod's ItemEffectHandler: applies a modular item's hit effects (bleeding and stun)
// when its wielder hits with it.
package se.mickelus.tetra.effect;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

import se.mickelus.tetra.TetraMod;
import se.mickelus.tetra.items.modular.IModularItem;
import se.mickelus.tetra.module.data.EffectData;

public final class ItemEffectHandler {
    private ItemEffectHandler() {}

    /** A hit that lands, struck directly by a living attacker with a modular item in its main hand, applies that item's hit effects. */
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getSource().m_7639_() instanceof LivingEntity attacker && event.getSource().m_7640_() == attacker
                && attacker.m_21205_().m_41720_() instanceof IModularItem)
            applyHitEffects(attacker.m_21205_(), event.getEntity(), attacker);
    }

    /**
     * Runs when a stack hits a target. A stack with bleeding makes the target bleed with a 0.3
     * chance: it takes magic damage equal to the bleeding level. A stack with stun stuns the target
     * with a chance of its level in percent, for its efficiency in seconds.
     */
    public static void applyHitEffects(ItemStack itemStack, LivingEntity target, LivingEntity attacker) {
        if (target == null || attacker == null || target.m_9236_() == null) return;
        int bleeding = getEffectLevel(itemStack, ItemEffect.bleeding);
        float chance = 0.3F;
        if (bleeding > 0 && target.m_9236_().f_46441_.m_188501_() < chance) {
            target.m_6469_(target.m_9236_().m_269111_().m_269425_(), bleeding);
        }
        int stun = getEffectLevel(itemStack, ItemEffect.stun);
        if (stun > 0 && target.m_9236_().f_46441_.m_188501_() < stun / 100F) {
            target.m_7292_(new MobEffectInstance(TetraMod.STUN.get(),
                    Math.round(effectData(itemStack).getEfficiency(ItemEffect.stun) * 20), 0, false, false));
        }
    }

    /** The level of the effect, as the stack's item gives its effects. */
    public static int getEffectLevel(ItemStack stack, ItemEffect effect) {
        return effectData(stack).getLevel(effect);
    }

    private static EffectData effectData(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IModularItem item ? item.getEffectData(stack) : new EffectData();
    }
}
