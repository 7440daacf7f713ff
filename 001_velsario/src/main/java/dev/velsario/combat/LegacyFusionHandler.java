/*
 * sync ties the slash art stored in the blade state to ProgrammaticFusionPlan, and records the
 * owner in the stack's tag so that only an art it set is later cleared. The event handlers do no
 * work of their own. Each forwards something to the static ProgrammaticFusionHandler: a blade
 * event, the end of a server tick, a player's logout, dimension change or death, a server level's
 * unload, or the server's stop.
 */
package dev.velsario.combat;

import dev.velsario.registry.ModSlashBladeAbilities;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps a blade's slash art in step with the fusion of its Saya/Tsuba pair, and feeds the fusion
 * engine the blade events, ticks and departures it follows.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class LegacyFusionHandler {
    private static final String OWNER = "blade_tetra_named_ability_owner";

    private LegacyFusionHandler() {
    }

    /**
     * Reconciles the stored pair first. A confirmed pair gives the programmatic fusion art, owned by
     * "programmatic:&lt;key&gt;"; once the pair is gone, the art it gave is taken back.
     */
    public static void sync(ItemStack stack, ISlashBladeState state) {
        // Runs before the plan is read, so the plan reflects the reconciled pair rather than a
        // stale one.
        ProgrammaticFusionAttunement.reconcile(stack, state);
        ProgrammaticFusionPlan plan = ProgrammaticFusionPlan.from(stack);
        CompoundTag tag = stack.m_41784_();
        if (plan != null) {
            state.setSlashArtsKey(ModSlashBladeAbilities.PROGRAMMATIC_FUSION.getId());
            tag.m_128359_(OWNER, "programmatic:" + plan.key());
        } else if (tag.m_128461_(OWNER).startsWith("programmatic:")) {
            state.setSlashArtsKey(null);
            // Removing the owner means that a later sync, after something else sets the art, won't
            // clear it again.
            tag.m_128473_(OWNER);
        }
    }

    /** HIGHEST and receiving cancelled ones, so the engine sees each event before and whatever other listeners do. */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void release(SlashBladeEvent.PerformSlashArtEvent event) {
        ProgrammaticFusionHandler.observeRelease(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void timeout(SlashBladeEvent.NextOfTimeOutComboEvent event) {
        ProgrammaticFusionHandler.observeTimeout(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void motion(BladeMotionEvent event) {
        ProgrammaticFusionHandler.observeMotion(event);
    }

    /** Once a server tick, at its end. */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) ProgrammaticFusionHandler.tick(event);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Each departure passes a reason string along with the player; only server players are
        // handled, never client copies.
        if (event.getEntity() instanceof ServerPlayer player) ProgrammaticFusionHandler.removePlayer(player, "logged out");
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) ProgrammaticFusionHandler.removePlayer(player, "changed dimension");
    }

    /** LOWEST: a death another listener cancels isn't received, and the player keeps the fusion. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        // LivingDeathEvent fires for every living entity, so the instanceof test limits removal to
        // server players.
        if (event.getEntity() instanceof ServerPlayer player) ProgrammaticFusionHandler.removePlayer(player, "died");
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Only server levels are handed on; a client level's unload is ignored.
        if (event.getLevel() instanceof ServerLevel level) ProgrammaticFusionHandler.onLevelUnload(level);
    }

    /** The engine is static; clearing it keeps no session into a later server of this process. */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Runs once the server has stopped, so no later tick or event of that server adds to the
        // engine afterwards.
        ProgrammaticFusionHandler.clear();
    }
}
