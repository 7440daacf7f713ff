/*
 * Holds one player's awakening presentation on the client: the packet, its owner, the held stack,
 * the prepared floating model and a blade pose. The controller checks valid on every tick and
 * render pass, and removes the session once the check fails. After fail() is called the session
 * can never become valid again. The controller's AFTER_SKY pass writes visible each frame.
 */
package dev.velsario.client.awakening;

import dev.velsario.easteregg.AwakeningSessionKey;
import dev.velsario.easteregg.SoulLegacyState;
import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.network.AwakeningPresentationPacket;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class AwakeningSession {
   public final AwakeningPresentationPacket data;
   public final Player owner;
   public final ItemStack appearance;
   public final FloatingBladeRenderer.Prepared model;
   public final NativeBladePose bladePose = new NativeBladePose();
   public boolean visible;
   private final AwakeningSessionKey key;
   private boolean failed;

   AwakeningSession(AwakeningPresentationPacket data, Player owner, FloatingBladeRenderer.Prepared model) {
      this.data = data;
      this.owner = owner;
      this.model = model;
      this.appearance = owner.m_21205_().m_41777_();
      // The key is built from the packet fields. valid hands the owner's current values to
      // key.live so they can be compared against it.
      this.key = new AwakeningSessionKey(data.player(), data.bladeId(), data.dimension().toString(), data.slot(), data.startedAt());
   }

   public float age(ClientLevel level, float partial) {
      // The result is in game ticks plus the partial tick. It can be negative, because begin
      // accepts packets whose start is up to 5 ticks in the future.
      return (float)(level.m_46467_() - this.data.startedAt()) + partial;
   }

   public boolean valid(ClientLevel level) {
      // The owner must still be alive, not removed, in this level, and the entity the level
      // returns for the packet's UUID. matches runs before key.live, and its null check on the
      // held stack's tag guards the tag read in the last clause.
      return !this.failed && this.owner.m_9236_() == level && this.owner.m_6084_() && !this.owner.m_213877_() && level.m_46003_(this.data.player()) == this.owner && matches(this.data, this.owner) && this.key.live(this.owner.m_20148_(), this.owner.m_21205_().m_41783_().m_128461_("id"), level.m_46472_().m_135782_().toString(), this.owner.m_150109_().f_35977_, this.owner.m_6084_(), level.m_46467_());
   }

   public static boolean matches(AwakeningPresentationPacket p, Player owner) {
      ItemStack blade = owner.m_21205_();
      // The selected hotbar slot must equal the packet slot, and the held item must be an unbroken
      // ModularSlashBladeItem whose tag "id" equals the packet's blade id.
      return owner.m_150109_().f_35977_ == p.slot() && blade.m_41720_() instanceof ModularSlashBladeItem && !SoulLegacyState.isBroken(blade) && blade.m_41783_() != null && p.bladeId().equals(blade.m_41783_().m_128461_("id"));
   }

   public void fail() {
      // Clearing visible takes effect at once, so the native blade stops being hidden without
      // waiting for the next AFTER_SKY pass.
      this.failed = true;
      this.visible = false;
   }
}
