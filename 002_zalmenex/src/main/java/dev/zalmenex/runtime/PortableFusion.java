/*
 * Registers a dispatcher slash art whose normal and just combo states are chosen by one shared
 * NativeFusionEngine, which reads each blade's release and response pair from the server-side
 * profiles in PortableProfiles. register must be given the mod event bus. It always registers the
 * art. When blade_tetra is loaded, it only hands that mod a profile resolver through inter-mod
 * messages. Otherwise it subscribes the engine to SlashBlade events and to Forge tick, player and
 * lifecycle events, which prune or clear the engine's state when players leave, levels unload or
 * the server stops.
 */
package dev.zalmenex.runtime;

import java.util.List;
import java.util.Map;

import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Registers the portable dispatcher slash art and wires the fusion engine to its events. */
public final class PortableFusion {
    /**
     * Deferred register under the bt_export_runtime namespace; nothing in it exists until register
     * hands it the mod bus.
     */
    private static final DeferredRegister<SlashArts> ARTS =
        DeferredRegister.create(SlashArts.REGISTRY_KEY, "bt_export_runtime");
    /**
     * The art's combo callbacks go through ENGINE only when they run, not when the art is built,
     * so ENGINE being declared below does not matter. The super combo is fixed to NONE and every
     * use costs 45 proud souls.
     */
    private static final RegistryObject<SlashArts> DISPATCHER = ARTS.register(
        SealedFusionSources.DISPATCHER.m_135815_(),
        () -> new SlashArts(PortableFusion::normal)
            .setComboStateJust(PortableFusion::just)
            .setComboStateSuper(user -> ComboStateRegistry.NONE.getId())
            .setProudSoulCost(45));
    /**
     * The engine resolves a blade's fusion pair through plan and maps the dispatcher source id to
     * the registered art.
     */
    public static final NativeFusionEngine ENGINE = new NativeFusionEngine(
        PortableFusion::plan, Map.of(SealedFusionSources.DISPATCHER, DISPATCHER));
    private PortableFusion() {}
    private static ResourceLocation normal(LivingEntity user) { return ENGINE.normalCombo(user); }
    private static ResourceLocation just(LivingEntity user) { return ENGINE.justCombo(user); }
    /**
     * Always reads the server-side profile, whatever thread calls it. The result is null both for
     * blades with no profile and for profiles without a fusion section.
     */
    private static NativeFusionEngine.Pair plan(ItemStack blade) {
        var profile = PortableProfiles.forBlade(blade, net.minecraftforge.fml.LogicalSide.SERVER);
        return profile == null ? null : profile.fusion();
    }
    /**
     * ARTS is registered on both branches, so the dispatcher art exists even when the local engine
     * stays inactive.
     */
    static void register(IEventBus bus) {
        ARTS.register(bus);
        if (ModList.get().isLoaded("blade_tetra")) {
            // With blade_tetra present, only share the fusion profiles; the local
            // engine listeners are not registered.
            bus.addListener(PortableFusion::shareProfiles);
            return;
        }
        IEventBus forge = MinecraftForge.EVENT_BUS;
        // The true argument also delivers events that were already cancelled, and HIGHEST priority
        // lets the engine observe them before other handlers.
        forge.addListener(EventPriority.HIGHEST, true, SlashBladeEvent.PerformSlashArtEvent.class, ENGINE::observeRelease);
        forge.addListener(EventPriority.HIGHEST, true, SlashBladeEvent.NextOfTimeOutComboEvent.class, ENGINE::observeTimeout);
        forge.addListener(EventPriority.HIGHEST, true, BladeMotionEvent.class, ENGINE::observeMotion);
        forge.addListener(PortableFusion::tick);
        forge.addListener(PortableFusion::logout);
        forge.addListener(PortableFusion::dimension);
        // LOWEST priority with no cancelled-event flag: the player is dropped only after every
        // other handler has run, and only if the death was not cancelled.
        forge.addListener(EventPriority.LOWEST, PortableFusion::death);
        forge.addListener(PortableFusion::unload);
        forge.addListener(PortableFusion::stop);
    }

    /** Sends blade_tetra a resolver for each blade's release and response abilities. */
    private static void shareProfiles(InterModEnqueueEvent event) {
        // Yields the release ability and then the response ability, or an empty list when the
        // blade has no fusion pair.
        java.util.function.Function<ItemStack, List<ResourceLocation>> profile = stack -> {
            var plan = plan(stack);
            return plan == null ? List.of() : List.of(plan.releaseAbility(), plan.responseAbility());
        };
        InterModComms.sendTo("blade_tetra", "sealed_fusion_profiles_v1", () -> profile);
    }
    private static void tick(TickEvent.ServerTickEvent event) {
        // Filtering on END makes the engine advance once per server tick instead of twice.
        if (event.phase == TickEvent.Phase.END) ENGINE.tick(event);
    }
    private static void logout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) ENGINE.removePlayer(player, "logged out");
    }
    private static void dimension(net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) ENGINE.removePlayer(player, "changed dimension");
    }
    private static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) ENGINE.removePlayer(player, "died");
    }
    private static void unload(net.minecraftforge.event.level.LevelEvent.Unload event) {
        if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel level) ENGINE.onLevelUnload(level);
    }
    private static void stop(ServerStoppedEvent event) { ENGINE.clear(); }
}
