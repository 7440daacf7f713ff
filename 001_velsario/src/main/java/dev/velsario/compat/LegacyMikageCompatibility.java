/*
 * Clears what the retired Mikage content left behind. Placeholder entity types are registered
 * under the old ids, so saved instances load as RetiredEntity, and the join-level handler then
 * cancels them. The same handler cancels disk-loaded non-player entities that carry the Mikage
 * attack flag, or a divine challenge long inside the divine domain. Players are passed to recover
 * on login, and every 20 ticks while they stand in a retired realm. recover teleports them to a
 * stored origin or a fallback spawn, and strips the player keys once they are out.
 */
package dev.velsario.compat;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Removes leftovers of the retired Mikage content and returns players from retired realms. */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class LegacyMikageCompatibility {
    /**
     * Prefix for the saved origin keys: dimension id, x, y, z, yaw and pitch.
     */
    private static final String ORIGIN = "blade_tetra_origin_";
    private static final ResourceLocation DIVINE_DOMAIN = id("divine_domain");
    /**
     * recover moves players out of any of these dimensions, and DIVINE_DOMAIN is also the only
     * dimension tested in discardRetiredEntity.
     */
    private static final Set<ResourceLocation> RETIRED_REALMS = Set.of(
            id("mirror_realm"), DIVINE_DOMAIN, id("easter_realm"));
    /**
     * Persistent-data keys the retired content left on players, all of which recover removes once
     * the player is outside a retired realm.
     */
    private static final List<String> PLAYER_KEYS = List.of(
            "blade_tetra_challenge_id",
            "blade_tetra_easter_entry_ticket",
            "blade_tetra_easter_pending_return",
            "blade_tetra_gate_lock_until",
            "blade_tetra_divine_challenge",
            "blade_tetra_divine_origin_x",
            "blade_tetra_divine_origin_z",
            ORIGIN + "dimension",
            ORIGIN + "x",
            ORIGIN + "y",
            ORIGIN + "z",
            ORIGIN + "yaw",
            ORIGIN + "pitch");

    private LegacyMikageCompatibility() {}

    /** Registers placeholder types under the retired entity ids. */
    public static List<RegistryObject<EntityType<RetiredEntity>>> registerEntities(
            DeferredRegister<EntityType<?>> registry) {
        // Each of the six paths gets a 0.25 by 0.25 MISC type that constructs RetiredEntity and is
        // built with the full id string, e.g. "blade_tetra:mikage".
        return List.of("mikage", "mikage_echo", "mikage_phantom_sword",
                        "mikage_divine_companion", "mikage_gate_core",
                        "mikage_gate_sword")
                .stream().map(path -> registry.register(path,
                        () -> EntityType.Builder.<RetiredEntity>m_20704_(
                                        RetiredEntity::new, MobCategory.MISC)
                                .m_20699_(0.25F, 0.25F).m_20698_()
                                .m_20712_(id(path).toString()))).toList();
    }

    /** Cancels retired entities and loaded entities still marked by the Mikage content. */
    @SubscribeEvent
    public static void discardRetiredEntity(EntityJoinLevelEvent event) {
        // Levels reporting m_5776_ are left untouched.
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        // A RetiredEntity is refused however it arrived, so the placeholder never enters a level.
        if (entity instanceof RetiredEntity) {
            event.setCanceled(true);
            return;
        }
        // The tag checks below apply only to entities read from disk, never to server players.
        if (!event.loadedFromDisk() || entity instanceof ServerPlayer) return;
        // Because && binds tighter than ||, the attack flag cancels in any dimension, while the
        // challenge long cancels only inside the divine domain.
        CompoundTag data = entity.getPersistentData();
        // 4 = long tag
        if (data.m_128471_("blade_tetra_mikage_attack")
                || event.getLevel().m_46472_().m_135782_().equals(DIVINE_DOMAIN)
                && data.m_128425_("blade_tetra_divine_challenge", 4)) {
            event.setCanceled(true);
        }
    }

    /** Checks every player on login. */
    @SubscribeEvent
    public static void recoverOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login always runs recover, so a player outside the retired realms just has the stale
        // keys removed.
        if (event.getEntity() instanceof ServerPlayer player) recover(player);
    }

    /** Returns players found in a retired realm, checked every 20 ticks. */
    @SubscribeEvent
    public static void recoverRetiredRealmPlayer(
            TickEvent.PlayerTickEvent event) {
        // The check runs only in the END phase and only when f_19797_ is a multiple of 20.
        if (event.phase == TickEvent.Phase.END
                && event.player instanceof ServerPlayer player
                && player.f_19797_ % 20 == 0
                && RETIRED_REALMS.contains(
                        player.m_9236_().m_46472_().m_135782_())) {
            recover(player);
        }
    }

    static void recover(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // A player already outside every retired realm needs no teleport, only key cleanup.
        if (!RETIRED_REALMS.contains(
                player.m_9236_().m_46472_().m_135782_())) {
            PLAYER_KEYS.forEach(data::m_128473_);
            return;
        }
        // A null origin, or one naming a retired realm, leaves destination null, so recover never
        // sends a player into another retired realm.
        ResourceLocation origin = ResourceLocation.m_135820_(
                data.m_128461_(ORIGIN + "dimension"));
        ServerLevel destination = origin == null
                || RETIRED_REALMS.contains(origin) ? null
                : player.f_8924_.m_129880_(ResourceKey.m_135785_(
                        Registries.f_256858_, origin));
        double x = data.m_128459_(ORIGIN + "x");
        double y = data.m_128459_(ORIGIN + "y");
        double z = data.m_128459_(ORIGIN + "z");
        // position is built before the coordinates are validated and is used only if all three
        // exist as numeric tags and are finite.
        BlockPos position = BlockPos.m_274561_(x, y, z);
        // 99 = any numeric tag
        boolean coordinates = data.m_128425_(ORIGIN + "x", 99)
                && data.m_128425_(ORIGIN + "y", 99)
                && data.m_128425_(ORIGIN + "z", 99)
                && Double.isFinite(x) && Double.isFinite(y)
                && Double.isFinite(z);
        // Falls back when there is no destination, the coordinates are incomplete or not finite,
        // position fails m_151570_, or it fails the m_6857_().m_61937_ check.
        if (destination == null || !coordinates
                || destination.m_151570_(position)
                || !destination.m_6857_().m_61937_(position)) {
            destination = player.f_8924_.m_129783_();
            BlockPos spawn = destination.m_220360_();
            // For example, a spawn of (10, 64, -3) gives (10.5, 65, -2.5), the block centre one
            // above the spawn.
            x = spawn.m_123341_() + 0.5;
            y = spawn.m_123342_() + 1;
            z = spawn.m_123343_() + 0.5;
        }
        // When the stored yaw or pitch is not finite, the values from m_146908_ and m_146909_ are
        // kept instead.
        float yaw = data.m_128457_(ORIGIN + "yaw");
        float pitch = data.m_128457_(ORIGIN + "pitch");
        player.m_8999_(destination, x, y, z,
                Float.isFinite(yaw) ? yaw : player.m_146908_(),
                Float.isFinite(pitch) ? pitch : player.m_146909_());
        // Keys are only cleared once the player has actually left the retired realm.
        if (!RETIRED_REALMS.contains(
                player.m_9236_().m_46472_().m_135782_())) {
            PLAYER_KEYS.forEach(data::m_128473_);
        }
    }

    /**
     * Every retired id shares the blade_tetra namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("blade_tetra", path);
    }

    /** Placeholder type so saved instances of retired entities can be recognised and discarded. */
    public static final class RetiredEntity extends Entity {
        /**
         * Reached only through the RetiredEntity::new reference in registerEntities.
         */
        private RetiredEntity(EntityType<?> type, Level level) {
            super(type, level);
        }

        /**
         * The empty overrides give the placeholder no synched data and no saved fields, since
         * every instance is cancelled on joining a level.
         */
        @Override
        protected void m_8097_() {}

        @Override
        protected void m_7378_(CompoundTag tag) {}

        @Override
        protected void m_7380_(CompoundTag tag) {}
    }
}
