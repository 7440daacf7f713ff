/*
 * Listens for deaths and, for a qualifying kill, wakes one soul on the killer's held modular blade
 * through awaken. awaken sets the soul's flag and completes its advancement. The awakening
 * presentation and effect play only when AwakenedBladeCombat.replacesLegacy is true.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.InheritedCombatDamage;
import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.network.AwakenedBladeVfxPacket;

import java.util.Locale;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * How a dormant soul wakes: the first hostile creature its blade slays by the wielder's own hand
 * wakes the first dormant soul of the inscription. The soul's flag is set, the smith completes the
 * soul's advancement, and the awakening is presented.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class SoulAwakening {
    private SoulAwakening() {
    }

    /** Lowest priority and not when cancelled, so only a death that stands counts. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void slain(LivingDeathEvent event) {
        DamageSource source = event.getSource();
        // Only a kill where both entity lookups on the source give the same server player counts,
        // and the victim must be an Enemy. Damage that is secondary or inherited doesn't count.
        if (!(source.m_7639_() instanceof ServerPlayer player) || source.m_7640_() != player
                || !(event.getEntity() instanceof Enemy) || SoulLegacyDamageGuard.isSecondary(source)
                || InheritedCombatDamage.isInherited(source)) return;
        ItemStack blade = player.m_21205_();
        // A broken blade, or any item that isn't a modular blade, wakes nothing.
        if (!(blade.m_41720_() instanceof ModularSlashBladeItem) || SoulLegacyState.isBroken(blade)) return;
        // Wakes at most one soul per kill: the first dormant one in inscription order. With every
        // soul awake, nothing happens.
        SoulLegacyState.inscribed(blade).stream().filter(soul -> !SoulLegacyState.isUnlocked(blade, soul))
                .findFirst().ifPresent(soul -> awaken(player, blade, soul));
    }

    static void awaken(ServerPlayer player, ItemStack blade, SoulLegacyState.Legacy soul) {
        SoulLegacyState.unlock(blade, soul);
        player.f_36096_.m_38946_();
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(
                new ResourceLocation("blade_tetra", soul.name().toLowerCase(Locale.ROOT)));
        if (advancement != null) player.m_8960_().m_135988_(advancement, "completed");
        // The flag and the advancement are kept either way; only the presentation depends on
        // replacesLegacy.
        if (!AwakenedBladeCombat.replacesLegacy()) return;
        AwakenedBladeCombat.awakening(player, soul);
        Vec3 at = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0);
        AwakenedBladeCombat.visual(player.m_284548_(), soul, AwakenedBladeVfxPacket.AWAKEN, at, at, 0);
    }
}
