/*
 * Tracks a Senbonzakura blade's fracture stage, its dispersal and its reassembly on the server.
 * Each counted hit in fractureHit raises the stored FRACTURE stage, at most once per 20 ticks, and
 * the fourth stage marks the blade DISPERSED. A condense motion seen in motion is parked in
 * PENDING and checked on the same player's next END tick. If it commits, shards are recalled when
 * the blade was dispersed, DISPERSED is cleared, and a timed REASSEMBLY entry starts; when that
 * entry runs out, the stage resets to 0. Both maps are keyed by player UUID, hold the exact held
 * stack, and are cleared on logout, dimension change, death, clone and server stop.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.BladeStyle;
import dev.velsario.combat.StyleResolver;
import dev.velsario.network.AwakenedBladeVfxPacket;
import dev.velsario.network.ModNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class SakuraStanceController {
    public static final String FRACTURE = "blade_tetra_sakura_fracture";
    private static final String LAST_FRACTURE = "blade_tetra_sakura_last_fracture";
    /**
     * Minimum gap, in ticks, between two counted fracture hits, measured from the time stored
     * under LAST_FRACTURE.
     */
    static final int FRACTURE_COOLDOWN = 20;
    static final float FRACTURE_CHANCE = 0.20F;

    /**
     * A condense motion awaiting confirmation: the exact held stack, its dimension and slot, and
     * the time the motion was seen.
     */
    private record Pending(ItemStack blade, ResourceKey<Level> dimension, int slot, long at) {}
    /**
     * A running reassembly, which finishes once the time reaches at + duration as long as the same
     * stack stays held in the same slot.
     */
    private record Reassembly(ItemStack blade, int slot, long at, int duration) {}

    private SakuraStanceController() {
    }

    /**
     * Clamps the stored stage to 0..4, so a stored 7 reads as 4 and a negative value as 0; returns
     * 0 when the m_41782_ check fails.
     */
    public static int fracture(ItemStack blade) {
        return blade.m_41782_() ? Math.max(0, Math.min(4, blade.m_41783_().m_128451_(FRACTURE))) : 0;
    }

    /**
     * Share of the blade still whole, computed as 1 - stage/4: stage 1 gives 0.75 and stage 4
     * gives 0. A dispersed blade gives 0 whatever its stage.
     */
    public static float fraction(ItemStack blade) {
        return dispersed(blade) ? 0.0F : 1.0F - fracture(blade) / 4.0F;
    }

    /**
     * Restarts an existing reassembly from now with a new duration, keeping its blade and slot;
     * does nothing when the player has no reassembly running.
     */
    static void returnRecall(ServerPlayer p, int ticks) {
        var old = REASSEMBLY.get(p.m_20148_());
        if (old != null) REASSEMBLY.put(p.m_20148_(), new Reassembly(old.blade, old.slot, p.m_9236_().m_46467_(), ticks));
    }

    public static boolean reassembling(ServerPlayer p) {
        return REASSEMBLY.containsKey(p.m_20148_());
    }

    /**
     * A hit counts only for a supported, undispersed blade that is not being reassembled, and only
     * when LAST_FRACTURE is absent or at least FRACTURE_COOLDOWN old; a hit stamped at 100 blocks
     * further hits until 120. A negative elapsed value is also accepted, so a stamp ahead of the
     * current time does not block hits.
     */
    static boolean canFracture(ServerPlayer p, ItemStack blade) {
        if (!supported(blade) || dispersed(blade) || reassembling(p)) return false;
        var tag = blade.m_41783_();
        // tag type 4 is a long
        if (tag == null || !tag.m_128425_(LAST_FRACTURE, 4)) return true;
        long elapsed = p.m_9236_().m_46467_() - tag.m_128454_(LAST_FRACTURE);
        return elapsed < 0 || elapsed >= FRACTURE_COOLDOWN;
    }

    public static void fractureHit(ServerPlayer p, ItemStack blade) {
        if (!canFracture(p, blade)) return;
        // The time is stamped before the stage rises, so the cooldown starts from this hit.
        blade.m_41784_().m_128356_(LAST_FRACTURE, p.m_9236_().m_46467_());
        int stage = Math.min(4, fracture(blade) + 1);
        blade.m_41784_().m_128405_(FRACTURE, stage);
        SoulActivityService.triggered(p, blade, SoulLegacyState.Legacy.SENBONZAKURA);
        // Reaching the fourth stage also sets DISPERSED, after which canFracture refuses further
        // hits until a committed condense clears it.
        if (stage == 4) {
            blade.m_41784_().m_128379_(SakuraStanceRules.DISPERSED, true);
            p.m_5661_(Component.m_237115_("message.blade_tetra.sakura.dispersed"), true);
        }
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_144242_, SoundSource.PLAYERS, 0.35F, 1.5F);
        p.f_36096_.m_38946_();
    }

    /**
     * Both maps are keyed by player UUID; a PENDING entry is consumed on the next END tick, and a
     * REASSEMBLY entry lasts until it completes or is cancelled.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    private static final Map<UUID, Reassembly> REASSEMBLY = new HashMap<>();

    /**
     * Requires legacy replacement to be enabled, a RENGEKI or CUSTOM style, and the Senbonzakura
     * soul to be available on the stack.
     */
    public static boolean supported(ItemStack blade) {
        return AwakenedBladeCombat.replacesLegacy() && (StyleResolver.resolve(blade) == BladeStyle.RENGEKI || StyleResolver.resolve(blade) == BladeStyle.CUSTOM) && SoulSkillState.available(blade, SoulLegacyState.Legacy.SENBONZAKURA);
    }

    public static boolean dispersed(ItemStack blade) {
        return blade.m_41782_() && blade.m_41783_().m_128471_(SakuraStanceRules.DISPERSED);
    }

    /**
     * Runs at lowest priority and only records the motion; whether it commits is decided in tick
     * on the player's next END phase.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void motion(BladeMotionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer player) || !player.m_6084_()) return;
        if (SakuraStanceRules.action(e.getCombo()) != SakuraStanceRules.CONDENSE) return;
        ItemStack blade = player.m_21205_();
        if (!supported(blade)) return;
        PENDING.put(player.m_20148_(), new Pending(blade, player.m_9236_().m_46472_(), player.m_150109_().f_35977_, player.m_9236_().m_46467_()));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void tick(TickEvent.PlayerTickEvent e) {
        // The reassembly is advanced first, and only then is the pending condense consumed, so a
        // condense committed this tick starts its timer without being checked against it.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer player)) return;
        var rebuilding = REASSEMBLY.get(player.m_20148_());
        if (rebuilding != null) {
            // Cancels the reassembly when the player is dead, holds a different stack object or
            // slot, or the blade is no longer supported or has dispersed again.
            if (!player.m_6084_() || player.m_21205_() != rebuilding.blade || player.m_150109_().f_35977_ != rebuilding.slot || !supported(rebuilding.blade) || dispersed(rebuilding.blade)) REASSEMBLY.remove(player.m_20148_());
            else if (player.m_9236_().m_46467_() >= rebuilding.at + rebuilding.duration) {
                rebuilding.blade.m_41784_().m_128405_(FRACTURE, 0);
                REASSEMBLY.remove(player.m_20148_());
                player.f_36096_.m_38946_();
                player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5F, 1.4F);
            }
        }
        // Because the entry is removed here, a pending motion is checked once and then discarded,
        // whether or not it commits.
        Pending p = PENDING.remove(player.m_20148_());
        // the motion must still be held on the same blade, slot and dimension within two ticks
        if (p == null || !player.m_6084_() || player.m_21205_() != p.blade || player.m_150109_().f_35977_ != p.slot || !player.m_9236_().m_46472_().equals(p.dimension) || player.m_9236_().m_46467_() - p.at > 2) return;
        if (!supported(p.blade)) return;
        ISlashBladeState state = p.blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        if (state == null) return;
        int action = SakuraStanceRules.action(state.getComboSeq());
        // Goes on either when condensing a dispersed blade, or when condensing a fractured blade
        // that is not already reassembling. In both cases the blade state's current combo must
        // still be the condense, and its last action time must equal the recorded time.
        if ((!SakuraStanceRules.changes(action, dispersed(p.blade)) && !(action == SakuraStanceRules.CONDENSE && fracture(p.blade) > 0 && !reassembling(player))) || !SakuraStanceRules.committed(action, state.getComboSeq(), p.at, state.getLastActionTime())) return;
        // Only a dispersed blade recalls its shards; whether an entity comes back decides the
        // reassembly length.
        LivingEntity strike = dispersed(p.blade) ? SakuraShardAttackService.recall(player, p.blade) : null;
        p.blade.m_41784_().m_128379_(SakuraStanceRules.DISPERSED, false);
        SoulActivityService.triggered(player, p.blade, SoulLegacyState.Legacy.SENBONZAKURA);
        // Reassembly lasts 14 ticks when nothing was struck, and SakuraRecallService.duration
        // otherwise.
        if (action == SakuraStanceRules.CONDENSE) REASSEMBLY.put(player.m_20148_(), new Reassembly(p.blade, p.slot, player.m_9236_().m_46467_(), strike == null ? 14 : SakuraRecallService.duration(player)));
        else REASSEMBLY.remove(player.m_20148_());
        var tag = p.blade.m_41783_();
        String id = tag.m_128461_("id");
        // The visual cue goes out only when the recall struck nothing and the blade has a
        // non-blank id, and it is sent to the player and to everyone tracking them.
        if (strike == null && !id.isBlank()) {
            Vec3 at = player.m_146892_();
            Vec3 end = strike == null ? at : strike.m_20191_().m_82399_();
            AwakenedBladeVfxPacket packet = new AwakenedBladeVfxPacket(3, action + 4, at.f_82479_, at.f_82480_, at.f_82481_, end.f_82479_, end.f_82480_, end.f_82481_, 0, new AwakenedBladeVfxPacket.SakuraCue(player.m_20148_(), id, p.slot, p.dimension.m_135782_(), action, SakuraCombatVisuals.nextSequence(), player.m_9236_().m_46467_(), strike == null ? -1 : strike.m_19879_()));
            if (packet.valid()) ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), packet);
        }
        player.f_36096_.m_38946_();
    }

    /**
     * Each of these handlers drops both entries, so a stale stack reference or timestamp cannot
     * complete after logout, dimension change, death, clone or server stop.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { PENDING.remove(e.getEntity().m_20148_()); REASSEMBLY.remove(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { PENDING.remove(e.getEntity().m_20148_()); REASSEMBLY.remove(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void death(LivingDeathEvent e) { PENDING.remove(e.getEntity().m_20148_()); REASSEMBLY.remove(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void clone(PlayerEvent.Clone e) { PENDING.remove(e.getEntity().m_20148_()); REASSEMBLY.remove(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void stop(ServerStoppedEvent e) { PENDING.clear(); REASSEMBLY.clear(); }
}
