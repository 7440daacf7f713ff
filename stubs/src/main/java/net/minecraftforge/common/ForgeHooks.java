// Stand-in for Forge's ForgeHooks: posts Forge's attack event for a hit.
package net.minecraftforge.common;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public final class ForgeHooks {
    private ForgeHooks() {}

    /** Posts LivingAttackEvent; false when a listener cancelled the attack. */
    public static boolean onLivingAttack(LivingEntity entity, DamageSource source, float amount) {
        // This posts for players too; Forge's version returns true for a player without posting.
        return !MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(entity, source, amount));
    }
}
