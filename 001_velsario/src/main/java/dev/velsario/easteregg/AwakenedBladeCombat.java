/*
 * Gives visual feedback for real blade hits when the V2 awakening config is on, and offers the
 * helpers that decide who counts as a target and that send effect packets to clients. onRealDamage
 * filters each damage event through the config gate, the amount, the damage source, the attacker
 * and the target, and only then passes the hit to the Senbonzakura visuals. visual broadcasts one
 * packet to nearby players. visualTo sends a packet to a single player.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.BladeTechniqueHandler;
import dev.velsario.config.GameplayConfig;
import dev.velsario.network.AwakenedBladeVfxPacket;
import dev.velsario.network.ModNetwork;

import mods.flammpfeil.slashblade.entity.IShootable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "blade_tetra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AwakenedBladeCombat {
    /**
     * Reads the config value on every call, so changing the setting takes effect at once without
     * caching.
     */
    public static boolean replacesLegacy() { return GameplayConfig.ENABLE_AWAKENED_V2.get(); }

    /**
     * Null, NONE and AKATSUKI all give false, and every other legacy gives true.
     */
    public static boolean isV2CombatSoul(SoulLegacyState.Legacy legacy) {
        return legacy != null && legacy != SoulLegacyState.Legacy.NONE && legacy != SoulLegacyState.Legacy.AKATSUKI;
    }

    public static void awakening(ServerPlayer player, SoulLegacyState.Legacy legacy) {
        AwakeningPresentationService.success(player, legacy);
    }

    /**
     * LOWEST priority runs after handlers at higher priorities, so the amount checked below
     * already includes their changes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRealDamage(LivingDamageEvent event) {
        if (!replacesLegacy() || !(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // NaN, infinite, zero and negative amounts all stop here, so the visuals only get a usable
        // positive number.
        if (!Float.isFinite(event.getAmount()) || event.getAmount() <= 0) return;
        // Damage that the mod marks as a technique or as secondary is skipped, so only other hits
        // reach the confirmation below.
        if (BladeTechniqueHandler.isTechniqueDamage(event.getSource()) || SoulLegacyDamageGuard.isSecondary(event.getSource())) return;
        ServerPlayer attacker = attacker(event);
        if (attacker == null || !canAffect(attacker, event.getEntity())) return;
        ItemStack blade = attacker.m_21205_();
        if (SoulSkillState.available(blade, SoulLegacyState.Legacy.SENBONZAKURA))
            SakuraCombatVisuals.confirm(attacker, blade, event.getSource().m_7640_(), event.getEntity(), event.getAmount());
    }

    /**
     * The causing entity must be a ServerPlayer. The direct entity must be that player (a direct
     * hit) or an IShootable whose shooter is that player. Any other projectile or source gives
     * null.
     */
    private static ServerPlayer attacker(LivingDamageEvent event) {
        Entity directEntity = event.getSource().m_7640_();
        Entity causingEntity = event.getSource().m_7639_();
        if (!(causingEntity instanceof ServerPlayer player)) return null;
        if (directEntity == player) return player;
        if (directEntity instanceof IShootable sword && sword.getShooter() == player) return player;
        return null;
    }

    /**
     * The exclusions run first, so an Animal or golem that also implements Enemy is still refused.
     * A target that passes the exclusions counts if it is an Enemy, or a Mob whose m_5448_ or
     * m_21188_ is this player.
     */
    static boolean canAffect(ServerPlayer player, LivingEntity target) {
        if (player == target || !target.m_6084_() || target instanceof Player || player.m_7307_(target) || target.m_7307_(player)
                || target instanceof TamableAnimal || target instanceof AbstractVillager
                || target instanceof AbstractGolem || target instanceof Animal || target instanceof WaterAnimal
                || target instanceof AmbientCreature) return false;
        return target instanceof Enemy || target instanceof Mob mob
                && (mob.m_5448_() == player || mob.m_21188_() == player);
    }

    /**
     * Builds the packet once and sends it to each player in the level whose m_20238_ against point
     * a is at most 4096. The legacy goes over the wire as its ordinal.
     */
    static void visual(ServerLevel level, SoulLegacyState.Legacy legacy, int type, Vec3 a, Vec3 b, int count) {
        AwakenedBladeVfxPacket packet = new AwakenedBladeVfxPacket(legacy.ordinal(), type, a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_, count);
        for (ServerPlayer player : level.m_6907_()) if (player.m_20238_(a) <= 4096) ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * Always tags the packet with the RAIKIRI ordinal and sends it to this one player only.
     */
    static void visualTo(ServerPlayer player, int type, Vec3 a, Vec3 b, int count) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AwakenedBladeVfxPacket(SoulLegacyState.Legacy.RAIKIRI.ordinal(), type, a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_, count));
    }

    private AwakenedBladeCombat() {}
}
