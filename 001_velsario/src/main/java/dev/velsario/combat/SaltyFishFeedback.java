/*
 * Listens for living-entity damage and starts the salty-fish hit effects only for server-side hits
 * with positive damage. The hit must come directly from a player holding a ModularSlashBladeItem
 * for which SaltyFishParts.blade returns non-null. Each check returns early, so
 * SaltyFishHitFeedback.play runs only when all of them pass.
 */
package dev.velsario.combat;

import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.item.SaltyFishParts;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class SaltyFishFeedback {
    private SaltyFishFeedback() { }

    /**
     * LOWEST priority runs this after higher-priority handlers, so the amount check sees the value
     * they left.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (event.getAmount() <= 0f || !(victim.level() instanceof ServerLevel level)) return;
        // Only the direct entity counts, so a hit dealt through a projectile or other intermediary
        // entity is ignored.
        if (!(event.getSource().getDirectEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof ModularSlashBladeItem)
                || SaltyFishParts.blade(stack) == null) return;
        SaltyFishHitFeedback.play(level, player, victim);
    }
}
