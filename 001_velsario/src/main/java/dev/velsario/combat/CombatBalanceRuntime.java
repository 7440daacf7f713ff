/*
 * Hooks combo transitions to track which wielders are in a slash art. slashArt wraps an art
 * release to apply the recovery, performed adds a wielder to IN_ART, and prepareCombo or
 * ordinaryCombo removes it. isSlashArt and kind read the result. Both maps are keyed weakly by
 * wielder and synchronized, because both the client and server sides use them.
 */
package dev.velsario.combat;

import dev.velsario.item.ModularSlashBladeItem;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tells slash arts from ordinary combos for each wielder, and holds a modular blade back from
 * releasing slash arts back to back. A wielder is in a slash art from the moment an art is
 * performed until a click of an ordinary combo or until the blade goes idle.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class CombatBalanceRuntime {
    /** By wielder entity, so a client's copy of a player is told apart from the server's; weak, so gone ones leave. */
    private static final Set<LivingEntity> IN_ART = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /** Game time of each wielder's last slash art released with a modular blade. */
    private static final Map<LivingEntity, Long> RELEASED = Collections.synchronizedMap(new WeakHashMap<>());

    private CombatBalanceRuntime() {
    }

    /**
     * A charge release of a modular blade within its recovery gives NONE and runs nothing; any
     * other release runs, and one that enters a move starts the recovery.
     */
    public static ResourceLocation slashArt(LivingEntity user, Supplier<ResourceLocation> release) {
        // Only an item in the main hand counts toward the recovery.
        boolean modular = user.m_21205_().m_41720_() instanceof ModularSlashBladeItem;
        long now = user.m_9236_().m_46467_();
        // A blocked release never calls the supplier, so no art is attempted.
        if (modular && !CombatBalanceRules.recovered(RELEASED.get(user), now))
            return ComboStateRegistry.NONE.getId();
        ResourceLocation result = release.get();
        // A null or neutral result is not recorded, so a failed release does not start the
        // recovery.
        if (modular && result != null && !neutral(result)) RELEASED.put(user, now);
        return result;
    }

    /** Lowest priority, so only an art that really goes ahead counts. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void performed(SlashBladeEvent.PerformSlashArtEvent event) {
        // An art that leaves the blade in NONE or STANDBY does not mark the wielder.
        if (event.getComboState() != null && !neutral(event.getComboState()))
            IN_ART.add(event.getEntityLiving());
    }

    /** Entering an idle move ends the art: the blade has left it. */
    public static void prepareCombo(ISlashBladeState state, LivingEntity user, ResourceLocation next) {
        // A null next state is treated like an idle one.
        if (next == null || neutral(next)) IN_ART.remove(user);
    }

    /** A real click of an ordinary combo ends the art. */
    public static void ordinaryCombo(LivingEntity user) {
        IN_ART.remove(user);
    }

    public static boolean isSlashArt(LivingEntity user, ISlashBladeState state) {
        // The mark alone is not enough: the blade's current state must also be a real move.
        return IN_ART.contains(user) && !neutral(state.getComboSeq());
    }

    /** The kind of attack the user makes with the blade the player holds. */
    public static CombatBalanceRules.AttackKind kind(LivingEntity user, Player player) {
        // The art mark is looked up for user, while the blade state comes from player's main hand.
        // A hand without a blade state gives COMBO.
        return player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).map(state -> isSlashArt(user, state)).orElse(false)
                ? CombatBalanceRules.AttackKind.SLASH_ART : CombatBalanceRules.AttackKind.COMBO;
    }

    private static boolean neutral(ResourceLocation combo) {
        // NONE and STANDBY are the two idle states. Everything else counts as a move.
        return combo.equals(ComboStateRegistry.NONE.getId()) || combo.equals(ComboStateRegistry.STANDBY.getId());
    }
}
