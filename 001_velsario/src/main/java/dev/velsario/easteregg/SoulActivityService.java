/*
 * Reports each player's soul activity to their own client as a SoulActivityPacket. Soul code calls
 * triggered to set one-shot bits on a Binding, which is tied to the held stack object, its slot
 * and its dimension. At the end of each player tick, collect builds the sustained mask from the
 * soul services and sends a packet only when a bit was triggered or that mask changed; it then
 * clears the triggered bits. A Binding that no longer matches the player is replaced, and its
 * pending bits are lost.
 */
package dev.velsario.easteregg;

import dev.velsario.kyouka.KyoukaMirrorSessions;
import dev.velsario.network.ModNetwork;
import dev.velsario.network.SoulActivityPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class SoulActivityService {
    private static final class Binding {
        final ItemStack blade;
        final int slot;
        final ResourceLocation dimension;
        /**
         * triggered collects one-shot bits until the next send, while sustained remembers the last
         * mask sent, so ticks where nothing changes send nothing.
         */
        int triggered, sustained;

        Binding(ServerPlayer p) {
            blade = p.m_21205_();
            slot = p.m_150109_().f_35977_;
            dimension = p.m_9236_().m_46472_().m_135782_();
        }

        boolean matches(ServerPlayer p) {
            return p.m_21205_() == blade && p.m_150109_().f_35977_ == slot && p.m_9236_().m_46472_().m_135782_().equals(dimension);
        }
    }

    private static final Map<UUID, Binding> BINDINGS = new HashMap<>();

    private SoulActivityService() {
    }

    // one bit per soul, NONE has none
    public static int bit(SoulLegacyState.Legacy soul) {
        // The shift applies after the subtraction, so ordinal 3 gives 1 << 2 = 4.
        return soul == SoulLegacyState.Legacy.NONE ? 0 : 1 << soul.ordinal() - 1;
    }

    public static void triggered(ServerPlayer p, ItemStack blade, SoulLegacyState.Legacy soul) {
        // Ignored unless legacy combat is replaced, the player is alive, m_5833_ is false, the
        // exact stack is held, and the soul is available on it.
        if (!AwakenedBladeCombat.replacesLegacy() || !p.m_6084_() || p.m_5833_() || p.m_21205_() != blade || !SoulSkillState.available(blade, soul)) return;
        var b = binding(p);
        b.triggered |= bit(soul);
    }

    private static Binding binding(ServerPlayer p) {
        var b = BINDINGS.get(p.m_20148_());
        // A stored binding for a different stack, slot or dimension is discarded together with its
        // bits.
        if (b == null || !b.matches(p)) {
            b = new Binding(p);
            BINDINGS.put(p.m_20148_(), b);
        }
        return b;
    }

    /**
     * Builds the mask of souls whose effect is still running; each soul counts only if the held
     * blade has it available.
     */
    private static int sustained(ServerPlayer p) {
        ItemStack blade = p.m_21205_();
        int mask = 0;
        if (SoulSkillState.available(blade, SoulLegacyState.Legacy.KYOUKA) && (KyoukaMirrorSessions.armored(p) || KyoukaMirrorSessions.hasPendingAttack(p))) mask |= bit(SoulLegacyState.Legacy.KYOUKA);
        if (SoulSkillState.available(blade, SoulLegacyState.Legacy.SENBONZAKURA) && (SakuraInfiniteDanceSA.active(p, blade) || SakuraStanceController.reassembling(p) || SakuraShardAttackService.hasPendingAttack(p))) mask |= bit(SoulLegacyState.Legacy.SENBONZAKURA);
        if (SoulSkillState.available(blade, SoulLegacyState.Legacy.RAIKIRI) && RaikiriActionObserver.thunderArmored(p)) mask |= bit(SoulLegacyState.Legacy.RAIKIRI);
        if (SoulSkillState.available(blade, SoulLegacyState.Legacy.AKATSUKI) && (AkatsukiBloodTendrils.active(p) || AkatsukiExecution.executing(p) || AkatsukiBloodBlade.presenting(p))) mask |= bit(SoulLegacyState.Legacy.AKATSUKI);
        return mask;
    }

    static SoulActivityPacket collect(ServerPlayer p) {
        // Without an active soul on the held stack, the binding is dropped, so any pending
        // triggered bits are lost.
        if (!AwakenedBladeCombat.replacesLegacy() || !p.m_6084_() || p.m_5833_() || SoulLegacyState.active(p.m_21205_()) == SoulLegacyState.Legacy.NONE) {
            BINDINGS.remove(p.m_20148_());
            return null;
        }
        var previous = BINDINGS.get(p.m_20148_());
        if (previous != null && !previous.matches(p)) {
            BINDINGS.remove(p.m_20148_());
            previous = null;
        }
        int active = sustained(p);
        // With no binding and nothing sustained there is nothing to report, and no binding is
        // created. With no binding but an active mask, the new binding starts with sustained 0, so
        // the first mask is always sent.
        if (previous == null && active == 0) return null;
        var b = binding(p);
        // only send when something was triggered or the sustained mask changed
        if (b.triggered == 0 && b.sustained == active) return null;
        var tag = b.blade.m_41784_();
        // The random id is written to the blade only once and then reused, so every packet for
        // this stack carries the same id.
        if (!tag.m_128403_("blade_tetra_awakened_v2_id")) tag.m_128362_("blade_tetra_awakened_v2_id", UUID.randomUUID());
        p.f_36096_.m_38946_();
        var packet = new SoulActivityPacket(b.slot, tag.m_128342_("blade_tetra_awakened_v2_id"), b.dimension, b.triggered, active);
        // The triggered bits are cleared only after the packet is built, so each trigger is sent
        // once; a later tick where the mask drops to 0 still sends, reporting the end.
        b.triggered = 0;
        b.sustained = active;
        return packet;
    }

    /**
     * Lowest priority lets higher-priority handlers on the same event, such as
     * SakuraStanceController.tick, record their triggers before collection in the same tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        var packet = collect(p);
        if (packet != null) ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
    }

    /**
     * Dropping the binding on these events stops bits gathered before logout, dimension change,
     * death or server stop from being sent later.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { BINDINGS.remove(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { BINDINGS.remove(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void death(LivingDeathEvent e) { BINDINGS.remove(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void stop(ServerStoppedEvent e) { BINDINGS.clear(); }
}
