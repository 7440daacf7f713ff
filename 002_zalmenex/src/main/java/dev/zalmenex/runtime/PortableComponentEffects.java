/*
 * Applies a blade profile's component effects from SlashBlade and Forge event handlers: extra
 * slash damage for iaido draws and during a spirit window, tossing knockback on critical hits,
 * concentration rank points on hits, hit feedback, and reduction of incoming damage paid for in
 * blade durability. The spirit window links arts and slash: arts stores an end time for each blade
 * in the player's persistent data, and slash reads it back through spiritUntil, which also removes
 * expired entries. Each handler looks up the effects for the blade; a blade without a profile gets
 * NONE, whose zero and false values turn every effect off.
 */
package dev.zalmenex.runtime;

import mods.flammpfeil.slashblade.capability.concentrationrank.ConcentrationRankCapabilityProvider;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.util.KnockBacks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.LogicalSide;

public final class PortableComponentEffects {
    /**
     * Persistent-data key of the compound that maps blade translation keys to their spirit-window
     * end times.
     */
    private static final String SPIRIT_UNTIL = "bt_export_spirit_saya_by_blade";

    static void slash(SlashBladeEvent.DoSlashEvent event) {
        var effects = effects(event.getUser(), event.getBlade());
        if (effects == Effects.NONE) return;
        // Both bonuses multiply the damage in turn: damage 8 with drawBonus 0.25 and spiritBonus
        // 0.5 becomes 8 × 1.25 × 1.5 = 15.
        if (effects.drawBonus() > 0 && PortableCombos.isIaidoDraw(
                event.getSlashBladeState().getComboSeq()))
            event.setDamage(event.getDamage() * (1 + effects.drawBonus()));
        if (effects.spiritBonus() > 0) {
            var key = bladeKey(event.getBlade());
            long until = key == null ? 0
                    : spiritUntil(event.getUser().getPersistentData(), key,
                    event.getUser().m_9236_().m_46467_());
            // The window counts as open up to and including its end tick; an until of 0 means no
            // window.
            if (until > 0 && event.getUser().m_9236_().m_46467_() <= until)
                event.setDamage(event.getDamage() * (1 + effects.spiritBonus()));
        }
        // Only critical slashes whose knockback is cancel are switched to toss.
        if (effects.heavyPommel() && event.isCritical()
                && event.getKnockback() == KnockBacks.cancel)
            event.setKnockback(KnockBacks.toss);
    }

    static void arts(SlashBladeEvent.PerformSlashArtEvent event) {
        var user = event.getEntityLiving();
        var blade = user.m_21205_();
        int ticks = effects(user, blade).spiritTicks();
        var key = bladeKey(blade);
        // Opens a window only for a combo state other than null and NONE, ending spiritTicks after
        // the current game time.
        if (key != null && ticks > 0 && event.getComboState() != null
                && !ComboStateRegistry.NONE.getId().equals(event.getComboState()))
            startSpiritWindow(user.getPersistentData(), key,
                    user.m_9236_().m_46467_() + ticks);
    }

    static void hit(SlashBladeEvent.HitEvent event) {
        var user = event.getUser();
        if (user.m_9236_().m_5776_()) return;
        int divisor = effects(user, event.getBlade()).rankDivisor();
        // A divisor of 0 means the effect is off, and returning here also avoids dividing by zero.
        if (divisor == 0) return;
        user.getCapability(ConcentrationRankCapabilityProvider.RANK_POINT).ifPresent(rank ->
                rank.addRankPoint(user, Math.max(1L,
                        rank.getUnitCapacity() / divisor)));
    }

    static void fishFeedback(LivingDamageEvent event) {
        var target = event.getEntity();
        // Runs only for positive damage in a server level, with a server player as the damage
        // source.
        if (event.getAmount() <= 0 || !(target.m_9236_() instanceof ServerLevel level)) return;
        if (event.getSource().m_7640_() instanceof ServerPlayer player
                && effects(player, player.m_21205_()).saltyFish())
            SaltyFishHitFeedback.play(level, player, target);
    }

    static void guard(LivingHurtEvent event) {
        var user = event.getEntity();
        // Skips client-side calls, users failing the m_6047_ check, sources whose m_7639_ is null
        // and sources tagged f_268490_.
        if (user.m_9236_().m_5776_() || !user.m_6047_()
                || event.getSource().m_7639_() == null
                || event.getSource().m_269533_(DamageTypeTags.f_268490_)) return;
        var blade = user.m_21205_();
        var effects = effects(user, blade);
        if (effects.guardReduction() > 0) {
            // A reduction of 0.4 turns 10 damage into 10 × 0.6 = 6, and each reduced hit costs the
            // blade guardDurability points.
            event.setAmount(event.getAmount() * (1 - effects.guardReduction()));
            blade.m_41622_(effects.guardDurability(), user,
                    ItemSlashBlade.getOnBroken(blade));
        }
    }

    private static String bladeKey(ItemStack blade) {
        return blade.getCapability(ItemSlashBlade.BLADESTATE)
                .map(state -> state.getTranslationKey())
                .orElse(null);
    }

    public static void startSpiritWindow(CompoundTag playerData, String bladeKey, long until) {
        // Only blade keys starting with item.bt_export_ get windows, and spiritUntil applies the
        // same rule, so other blades always read 0.
        if (bladeKey == null || !bladeKey.startsWith("item.bt_export_")) return;
        CompoundTag windows = playerData.m_128469_(SPIRIT_UNTIL);
        windows.m_128356_(bladeKey, until);
        // The compound is written back in case the one returned was not already stored in the
        // player data.
        playerData.m_128365_(SPIRIT_UNTIL, windows);
    }

    public static long spiritUntil(CompoundTag playerData, String bladeKey, long now) {
        if (bladeKey == null || !bladeKey.startsWith("item.bt_export_")) return 0;
        CompoundTag windows = playerData.m_128469_(SPIRIT_UNTIL);
        long until = windows.m_128454_(bladeKey);
        // Returns the stored end time when it is unset or not yet passed; with until 1200, now
        // 1200 returns 1200 but now 1201 removes the entry and returns 0.
        if (until <= 0 || now <= until) return until;
        windows.m_128473_(bladeKey);
        // The outer compound is dropped once its last window expires, so no empty tag remains in
        // the player data.
        if (windows.m_128456_()) playerData.m_128473_(SPIRIT_UNTIL);
        else playerData.m_128365_(SPIRIT_UNTIL, windows);
        return 0;
    }

    private static Effects effects(LivingEntity user, ItemStack blade) {
        var profile = PortableProfiles.forBlade(blade,
                user.m_9236_().m_5776_() ? LogicalSide.CLIENT : LogicalSide.SERVER);
        return profile == null ? Effects.NONE : profile.effects();
    }

    /**
     * Per-profile effect settings; fractions such as drawBonus and guardReduction multiply values
     * as 1 + bonus or 1 − reduction.
     */
    record Effects(double drawBonus, double spiritBonus, int spiritTicks,
                   boolean heavyPommel, int rankDivisor, float guardReduction,
                   int guardDurability, boolean precisionHabaki,
                   boolean reinforcedHabaki, boolean saltyFish) {
        static final Effects NONE = new Effects(
                0, 0, 0, false, 0, 0, 0, false, false, false);
    }

    private PortableComponentEffects() {}
}
