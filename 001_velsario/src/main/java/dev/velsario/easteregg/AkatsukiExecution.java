/*
 * Tracks, per player, the game time at which an execution domain ends. The server keeps it in a
 * static map, and the held blade carries it as a tag for the client. threadFinish decides on an
 * execution and deals it, and threadFinished opens the domain. executing and switchBlocked read
 * the map, and the player tick clears an ended domain from the map and the inventory. Logout and
 * server stop drop entries. The nested Client class reads the main-hand item's tag each client
 * tick to start or end the tint.
 */
package dev.velsario.easteregg;

import dev.velsario.client.AkatsukiExecutionTint;
import dev.velsario.network.AwakenedBladeVfxPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Akatsuki's executions. A target bound by the blood thread whose health has fallen to the
 * session's attack, or to a quarter of its maximum, is finished outright and turns to blood mist;
 * bosses never are. The first execution of a session opens the blood-moon domain for DOMAIN_TICKS:
 * the owner can't switch souls meanwhile, and the owner's client tints its view.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class AkatsukiExecution {
    /**
     * The domain's length in game ticks.
     */
    static final int DOMAIN_TICKS = 60;
    /** The game time the domain ends, kept on the blade for the owner's client. */
    static final String DOMAIN = "blade_tetra_akatsuki_domain_until";
    /**
     * Entity types in the forge:bosses tag are never executed.
     */
    private static final TagKey<EntityType<?>> BOSSES =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge", "bosses"));
    /** The end of each owner's domain, by owner. */
    private static final Map<UUID, Long> DOMAINS = new HashMap<>();

    private AkatsukiExecution() {
    }

    public static boolean executing(ServerPlayer player) {
        Long until = DOMAINS.get(player.m_20148_());
        // The end tick is exclusive, so the domain is over on the tick that equals until.
        return until != null && player.m_9236_().m_46467_() < until;
    }

    /** The domain holds the soul in place. */
    public static boolean switchBlocked(ServerPlayer player) {
        return executing(player);
    }

    public static boolean canAffect(ServerPlayer player, LivingEntity target) {
        return AwakenedBladeCombat.canAffect(player, target);
    }

    /**
     * Marks the target and, when it is low enough, deals it its whole health as thread damage.
     * True only when the target died of it.
     */
    public static boolean threadFinish(ServerPlayer player, LivingEntity target, float attack, boolean alreadyExecuted) {
        // The threshold is the larger of attack and a quarter of maximum health. Example: with max
        // 40 and attack 8 the threshold is 10, so a target at 10 health is executed and one at 11
        // isn't. With attack 12 the threshold becomes 12.
        if (!canAffect(player, target) || target.m_6095_().m_204039_(BOSSES)
                || target.m_21223_() > Math.max(attack, target.m_21233_() * 0.25F)) return false;
        var center = target.m_20191_().m_82399_();
        AwakenedBladeCombat.visual(player.m_284548_(), SoulLegacyState.Legacy.AKATSUKI, AwakenedBladeVfxPacket.MARK,
                center, center, player.m_217043_().m_188503_(6));
        // The amount always exceeds the target's current health by its maximum health.
        AkatsukiBloodTendrils.damage(player, target, target.m_21223_() + target.m_21233_());
        // The result reads the target's state after the damage call, so a target that survived
        // gives false.
        return !target.m_6084_();
    }

    /** The first execution of a session: the domain opens and the soul's release shows. */
    public static void threadFinished(ServerPlayer player) {
        // The map and the blade get the same end tick, so the server check and the client tint use
        // one end time.
        long until = player.m_9236_().m_46467_() + DOMAIN_TICKS;
        DOMAINS.put(player.m_20148_(), until);
        // Written to the main-hand stack, which is the stack the client reads.
        player.m_21205_().m_41784_().m_128356_(DOMAIN, until);
        player.f_36096_.m_38946_();
        var at = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0);
        AwakenedBladeCombat.visual(player.m_284548_(), SoulLegacyState.Legacy.AKATSUKI, AwakenedBladeVfxPacket.RELEASE,
                at, at, 0);
    }

    /** An ended domain leaves nothing on the player or the blade. */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only at END, and only for a player whose domain has ended. No entry or a domain
        // still open returns early.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !DOMAINS.containsKey(player.m_20148_()) || executing(player)) return;
        DOMAINS.remove(player.m_20148_());
        // Every stack in this list is checked, not only the one in hand.
        for (ItemStack stack : player.m_150109_().f_35974_)
            if (stack.m_41782_() && stack.m_41783_().m_128441_(DOMAIN)) stack.m_41783_().m_128473_(DOMAIN);
        player.f_36096_.m_38946_();
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the map entry is dropped. The blade's tag isn't touched here, and the client treats
        // an end time already past as no domain.
        DOMAINS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // The map is static, so it is emptied when the server stops and no entries carry over to a
        // later server.
        DOMAINS.clear();
    }

    /** The owner's client: the tint follows the domain of the blade in hand. */
    @Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
    public static final class Client {
        private Client() {
        }

        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
            Minecraft minecraft = Minecraft.m_91087_();
            // Runs only at START, and only when both a player and a level exist.
            if (event.phase != TickEvent.Phase.START || minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;
            CompoundTag tag = minecraft.f_91074_.m_21205_().m_41783_();
            // left is the number of ticks remaining, and without a tag it is 0. Zero or less ends
            // the tint, so an end time left behind from the past ends it as well.
            long left = tag == null ? 0L : tag.m_128454_(DOMAIN) - minecraft.f_91073_.m_46467_();
            if (left > 0L) AkatsukiExecutionTint.beginAkatsuki((int) left);
            else AkatsukiExecutionTint.endAkatsuki(0);
        }
    }
}
