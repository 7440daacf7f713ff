/*
 * Gathers spiral-sword entities freshly spawned by players holding an eligible blade, grouped by
 * owner and spawn tick. KyoukaMirrorSessions.step calls flush once per server tick, which filters
 * each group and hands it to activate for its owner, then empties the map.
 */
package dev.velsario.kyouka;

import dev.velsario.config.GameplayConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mods.flammpfeil.slashblade.entity.EntitySpiralSwords;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class KyoukaSpiralObserver {
    private record Batch(UUID owner, long tick) {}
    private static final Map<Batch, Set<EntitySpiralSwords>> PENDING=new HashMap<>();

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void joined(EntityJoinLevelEvent event) {
        if(event.getLevel().m_5776_() || event.loadedFromDisk()
                || event.getEntity().getClass()!=EntitySpiralSwords.class
                || !(event.getEntity() instanceof EntitySpiralSwords sword)
                || !(sword.m_19749_() instanceof ServerPlayer owner)
                || !KyoukaMirrorSessions.eligible(owner.m_21205_())) return;
        // Caps the number of groups with the session limit.
        if(PENDING.size()>=GameplayConfig.KYOUKA_MAX_SESSIONS.get()) return;
        Batch batch=new Batch(owner.m_20148_(), event.getLevel().m_46467_());
        Set<EntitySpiralSwords> swords=PENDING.computeIfAbsent(batch, ignored -> new HashSet<>());
        // Each group holds at most 8 swords.
        if(swords.size()<8) swords.add(sword);
    }

    static void flush() {
        for(Set<EntitySpiralSwords> swords : PENDING.values()) {
            // Drops swords that have fired, fail the id lookup or whose m_20202_() differs from
            // their m_19749_(), leaving only swords still attached as spawned.
            swords.removeIf(s -> !s.m_6084_() || s.itFired()
                    || s.m_9236_().m_6815_(s.m_19879_())!=s
                    || s.m_20202_()!=s.m_19749_());
            if(swords.isEmpty()) continue;
            EntitySpiralSwords sword=swords.iterator().next();
            if(!(sword.m_19749_() instanceof ServerPlayer owner)) continue;
            KyoukaMirrorSessions.activate(owner, swords);
        }
        // Cleared after every flush, so a group lives for one tick.
        PENDING.clear();
    }

    static void clear() { PENDING.clear(); }
    private KyoukaSpiralObserver() {}
}
