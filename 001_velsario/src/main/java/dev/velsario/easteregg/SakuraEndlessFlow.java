/*
 * Caps concentration rank points while the infinite dance is active. On each player tick event,
 * reconcile() records the current points as a per-player ceiling. If points rose since the
 * previous record with the same blade stack, slot and dimension, it subtracts the excess first.
 * The ceiling is dropped when the dance ends or the player dies, logs out, changes dimension, is
 * cloned, or the server stops, so the next record starts fresh from whatever the current value is.
 */
package dev.velsario.easteregg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class SakuraEndlessFlow {
    private static final Map<UUID, Ceiling> CEILINGS = new HashMap<>();

    /**
     * True only for a supported blade that is also dispersed.
     */
    public static boolean eligible(ItemStack blade) {
        return SakuraStanceController.supported(blade)
                && SakuraStanceController.dispersed(blade);
    }

    public static boolean isBurning(ServerPlayer player, ItemStack blade) {
        return SakuraInfiniteDanceSA.active(player, blade);
    }

    public static int initialRank(ServerPlayer player, ItemStack blade) {
        return SakuraInfiniteDanceSA.initialRank(player, blade);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.player instanceof ServerPlayer player) {
            reconcile(player);
        }
    }

    /** While the dance is active, rank points may not rise above the last recorded ceiling. */
    public static void reconcile(ServerPlayer player) {
        ItemStack blade = player.m_21205_();
        // A dead player, or one without an active dance, loses the stored ceiling immediately.
        if (!player.m_6084_() || !SakuraInfiniteDanceSA.active(player, blade)) {
            CEILINGS.remove(player.m_20148_());
            return;
        }
        player.getCapability(CapabilityConcentrationRank.RANK_POINT).ifPresent((IConcentrationRank cap) -> {
            long now = player.m_9236_().m_46467_();
            // Negative readings are clamped to 0 before any comparison.
            long points = Math.max(0L, cap.getRankPoint(now));
            Ceiling old = CEILINGS.get(player.m_20148_());
            // For example, with a ceiling of 30 and a reading of 42, addRankPoint gets -12 and the
            // value is read again. The blade is compared by reference, and a changed stack, slot
            // or dimension skips the clamp.
            if (old != null && old.blade == blade
                    && old.slot == player.m_150109_().f_35977_
                    && old.dimension.equals(player.m_9236_().m_46472_())
                    && points > old.points) {
                cap.addRankPoint(player, old.points - points);
                points = Math.max(0L, cap.getRankPoint(now));
            }
            // Always rewritten, so a drop in points also lowers the ceiling for the next tick.
            CEILINGS.put(player.m_20148_(), new Ceiling(
                    blade, player.m_150109_().f_35977_,
                    player.m_9236_().m_46472_(), points));
        });
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        CEILINGS.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        CEILINGS.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        CEILINGS.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        CEILINGS.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) {
        CEILINGS.clear();
    }

    private record Ceiling(ItemStack blade, int slot, ResourceKey<Level> dimension, long points) {}

    private SakuraEndlessFlow() {
    }
}
