package dev.velsario.combat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * What kind of attack a wielder is making: a slash art from the moment its art is performed until
 * the blade leaves the art's move, an ordinary combo otherwise.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class CombatBalanceRuntime {
    /** The move of each wielder's last slash art, by wielder. */
    private static final Map<UUID, ResourceLocation> ARTS = new ConcurrentHashMap<>();

    private CombatBalanceRuntime() {
    }

    /** Lowest priority, so only an art that really goes ahead is recorded. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void performed(SlashBladeEvent.PerformSlashArtEvent event) {
        ARTS.put(event.getEntityLiving().m_20148_(), event.getComboState());
    }

    /** The user's kind of attack, read from the blade the player holds. */
    public static CombatBalanceRules.AttackKind kind(LivingEntity user, Player player) {
        ResourceLocation art = ARTS.get(user.m_20148_());
        boolean inArt = art != null && player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE)
                .map(state -> art.equals(state.getComboSeq())).orElse(false);
        return inArt ? CombatBalanceRules.AttackKind.SLASH_ART : CombatBalanceRules.AttackKind.COMBO;
    }
}
