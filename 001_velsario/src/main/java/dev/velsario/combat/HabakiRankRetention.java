/*
 * At the start of each player tick, checks whether the player passes two state checks and holds a
 * ModularSlashBladeItem that hasModule accepts for the habaki and precision_habaki ids. That flag
 * and the world's game time go to the concentration rank capability. Only a rank that also
 * implements DecayClock receives the call; any other rank is left untouched.
 */
package dev.velsario.combat;

import dev.velsario.item.ModularSlashBladeItem;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Each tick, passes the game time and whether a precision Habaki blade is held
 * to the rank capability's decay clock.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class HabakiRankRetention {
    private HabakiRankRetention() {}

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Handling only START keeps the clock at one update per tick instead of two.
        if (event.phase != TickEvent.Phase.START) return;
        Player player = event.player;
        ItemStack blade = player.m_21205_();
        boolean holdingHabaki = player.m_6084_() && !player.m_5833_()
                && blade.m_41720_() instanceof ModularSlashBladeItem
                && ComponentEffectResolver.hasModule(blade, "slashblade/habaki", "slashblade/precision_habaki");
        player.getCapability(CapabilityConcentrationRank.RANK_POINT).ifPresent((IConcentrationRank rank) -> {
            if (rank instanceof DecayClock clock) clock.velsaRio$tickRankDecay(player.m_9236_().m_46467_(), holdingHabaki);
        });
    }

    /**
     * Implemented by rank capability objects that want the per-tick update; holding is recomputed
     * every tick, so it changes on the tick the held blade changes.
     */
    public interface DecayClock {
        void velsaRio$tickRankDecay(long gameTime, boolean holding);
    }
}
