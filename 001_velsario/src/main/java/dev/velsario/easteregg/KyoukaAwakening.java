/*
 * Groups three Kyouka helpers that keep no state of their own. mirrorDamage builds the damage
 * source of a mirror hit from the player. unlockForDebug inscribes and unlocks the soul on a
 * blade. charge hands each server player's start-of-tick to WaterMirrorCombat.finish, where the
 * reserved reduction is settled.
 */
package dev.velsario.easteregg;

import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.kyouka.WaterMirrorCombat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Kyouka's awakened parts that stand outside its mirror sessions: the damage its mirrors deal, the
 * debug awakening of a test blade, and charging the water mirror's defence once a hit has landed.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class KyoukaAwakening {
    private KyoukaAwakening() {
    }

    /** A mirror strikes as its wielder's own attack. */
    public static DamageSource mirrorDamage(ServerLevel level, ServerPlayer player) {
        return level.m_269111_().m_269075_(player);
    }

    /**
     * Inscribes Kyouka on the blade, awake, without any deed or presentation. False when the stack
     * is no modular blade or has no soul inscription module.
     */
    public static boolean unlockForDebug(ItemStack stack) {
        // Inscribing comes first, and if it fails the method stops before unlock, so nothing is
        // unlocked. The return reports whether Kyouka ended up active, which is checked rather
        // than assumed after unlock.
        if (!(stack.m_41720_() instanceof ModularSlashBladeItem)
                || !SoulLegacyState.inscribe(stack, SoulLegacyState.Legacy.KYOUKA)) return false;
        SoulLegacyState.unlock(stack, SoulLegacyState.Legacy.KYOUKA);
        return SoulLegacyState.isActive(stack, SoulLegacyState.Legacy.KYOUKA);
    }

    /**
     * The water mirror's reduction is reserved while the hit is being dealt and charged here, once
     * the player's health shows it landed; hits of the tick come before the player's own tick, and
     * an uncharged reservation is dropped at the end of the server tick.
     */
    @SubscribeEvent
    public static void charge(TickEvent.PlayerTickEvent event) {
        // Client players and the END phase are ignored, so finish runs once per server player per
        // tick.
        if (event.phase == TickEvent.Phase.START && event.player instanceof ServerPlayer player)
            WaterMirrorCombat.finish(player);
    }
}
