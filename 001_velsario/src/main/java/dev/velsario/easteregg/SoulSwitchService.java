/*
 * Handles server-side switching between the two souls of a fusion blade. tick() gives the held
 * fusion blade a random id once, and request() only proceeds when the packet echoes that id, the
 * selected slot and the current soul. It then applies a 4-tick request gate and a cooldown kept on
 * both the blade and the player, and refuses switches while certain soul abilities run. Past the
 * gate every outcome is answered through reply() with a code: 0 switched, 1 cooling down, 2
 * blocked by an ability, 3 target soul inactive.
 */
package dev.velsario.easteregg;

import dev.velsario.kyouka.KyoukaMirrorSessions;
import dev.velsario.network.ModNetwork;
import dev.velsario.network.SoulSwitchPacket;
import dev.velsario.network.SoulSwitchReply;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class SoulSwitchService {
    private static final String NEXT = "blade_tetra_next_soul_switch";
    private static final String REQUEST_AT = "blade_tetra_soul_request_at";

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || !AwakenedBladeCombat.replacesLegacy()
                || !SoulSkillState.fusion(player.m_21205_()))
            return;
        var tag = player.m_21205_().m_41784_();
        if (!tag.m_128403_(SoulSkillState.BLADE_ID)) {
            tag.m_128362_(SoulSkillState.BLADE_ID, UUID.randomUUID());
            // Broadcasting the open menu pushes the changed stack to the client so it receives the
            // new id.
            player.f_36096_.m_38946_();
        }
    }

    public static void request(ServerPlayer player, SoulSwitchPacket message) {
        // Rejects dead or spectating players, requests while another container menu is open, and
        // packets whose slot is not the selected hotbar slot.
        if (!message.valid() || !AwakenedBladeCombat.replacesLegacy() || !player.m_6084_()
                || player.m_5833_() || player.f_36096_ != player.f_36095_
                || player.m_150109_().f_35977_ != message.slot())
            return;
        var blade = player.m_21205_();
        var tag = blade.m_41783_();
        if (!SoulSkillState.fusion(blade) || tag == null || !tag.m_128403_(SoulSkillState.BLADE_ID)
                || !message.blade().equals(tag.m_128342_(SoulSkillState.BLADE_ID)))
            return;
        var current = SoulSkillState.selected(blade);
        // A stale request whose previous ordinal no longer matches the current selection is
        // dropped without a reply.
        if (message.previous() != current.ordinal())
            return;
        long now = player.m_20194_().m_129783_().m_46467_();
        var persistent = player.getPersistentData();
        // Ignore requests arriving within 4 ticks of the previous one
        if (persistent.m_128441_(REQUEST_AT) && now < persistent.m_128454_(REQUEST_AT) + 4)
            return;
        // Written before the cooldown check, so refused requests also restart the 4-tick window.
        persistent.m_128356_(REQUEST_AT, now);
        // Both copies are checked, so changing blades or players does not skip the cooldown; after
        // a switch at time 1000 both hold 1020, and a request at 1010 gets code 1.
        if (now < persistent.m_128454_(NEXT) || now < tag.m_128454_(NEXT)) {
            reply(player, message, current.ordinal(), 1);
            return;
        }
        // With exactly two inscribed souls this is the other one; it stays current only if no
        // different soul exists.
        var next = SoulLegacyState.inscribed(blade).stream()
                .filter(soul -> soul != current).findFirst().orElse(current);
        if (!SoulLegacyState.isActive(blade, next)) {
            reply(player, message, current.ordinal(), 3);
            return;
        }
        if (AkatsukiBloodTendrils.active(player) || AkatsukiExecution.switchBlocked(player)
                || SakuraInfiniteDanceSA.phase(player) != SakuraInfiniteDanceSA.Phase.IDLE
                || KyoukaMirrorSessions.switchBlocked(player)
                || SakuraShardAttackService.switchBlocked(player)) {
            reply(player, message, current.ordinal(), 2);
            return;
        }
        // Mirror sessions survive only on a custom-linked blade whose combo allows KYOUKA, because
        // available() then keeps KYOUKA usable whatever is selected.
        if (!SoulSkillState.customLinked(blade)
                || !SoulSkillState.allowsStyle(blade, SoulLegacyState.Legacy.KYOUKA))
            KyoukaMirrorSessions.releaseForSwitch(player);
        RaikiriActionObserver.clear(player.m_20148_(), player.m_20194_());
        // Same key as SoulSkillState.SELECTED, which selected() reads back.
        tag.m_128405_("blade_tetra_selected_soul", next.ordinal());
        tag.m_128356_(NEXT, now + SoulSkillState.SWITCH_TICKS);
        persistent.m_128356_(NEXT, now + SoulSkillState.SWITCH_TICKS);
        player.f_36096_.m_38946_();
        reply(player, message, next.ordinal(), 0);
        Vector3f color = switch (next) {
            case AKATSUKI -> new Vector3f(0.92F, 0.16F, 0.32F);
            case KYOUKA -> new Vector3f(0.48F, 0.88F, 1F);
            case SENBONZAKURA -> new Vector3f(1F, 0.55F, 0.75F);
            default -> new Vector3f(0.64F, 0.56F, 1F); };
        var origin = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.55)).m_82520_(0, -0.45, 0);
        // Twelve dust points at 30-degree steps form a ring of radius 0.22 in the x-y plane,
        // centred 0.55 along the look vector from the eyes and 0.45 lower.
        for (int i = 0; i < 12; i++) {
            double angle = i * Math.PI / 6;
            player.m_284548_().m_8767_(new DustParticleOptions(color, 0.7F), origin.f_82479_ + Math.cos(angle) * 0.22,
                    origin.f_82480_ + Math.sin(angle) * 0.22, origin.f_82481_, 1, 0, 0, 0, 0);
        }
        player.m_284548_().m_8767_(switch (next) {
            case AKATSUKI -> ParticleTypes.f_123784_;
            case KYOUKA -> ParticleTypes.f_123810_;
            case SENBONZAKURA -> ParticleTypes.f_276452_;
            default -> ParticleTypes.f_175830_;
        }, origin.f_82479_, origin.f_82480_, origin.f_82481_, 4, 0.12, 0.12, 0.12, 0.015);
        // Pitch rises with the new soul's ordinal, so ordinal 2 gives 0.85 + 0.24 = 1.09.
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.35F, 0.85F + next.ordinal() * 0.12F);
    }

    private static void reply(ServerPlayer player, SoulSwitchPacket message, int soul, int result) {
        // Sent only to the requesting player, echoing the slot and blade id together with the
        // dimension id.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SoulSwitchReply(message.slot(),
                message.blade(), player.m_9236_().m_46472_().m_135782_(), soul, result));
    }

    private SoulSwitchService() {
    }
}
