/*
 * Sends blade combat hooks to one NativeFusionEngine and tells it, per blade, which two abilities
 * to fuse. For blades whose slash art is the sealed dispatcher, the pair comes from a resolver
 * received over inter-mod messaging. For other blades, it comes from the confirmed Saya/Tsuba
 * plan. The public combo, charge, motion and timeout methods and the package-private event, tick
 * and cleanup hooks all forward to that single engine instance.
 */
package dev.velsario.combat;

import dev.velsario.registry.ModSlashBladeAbilities;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;

public final class ProgrammaticFusionHandler {
    private ProgrammaticFusionHandler() {
    }

    /**
     * Until an inter-mod message replaces it, this returns an empty list, so sealed blades get no
     * pair; volatile makes a replacement visible to threads that read the field afterwards.
     */
    private static volatile Function<ItemStack, List<ResourceLocation>> sealedPlans = stack -> List.of();
    /**
     * Maps each source art id to the art the engine uses. The sealed dispatcher's art is looked up
     * in the SlashArts registry each time the supplier runs, not when this class loads.
     */
    private static final NativeFusionEngine ENGINE = new NativeFusionEngine(
            ProgrammaticFusionHandler::plan,
            Map.of(SealedFusionSources.SOURCE_DISPATCHER, ModSlashBladeAbilities.PROGRAMMATIC_FUSION,
                    SealedFusionSources.DISPATCHER, (java.util.function.Supplier<SlashArts>) () -> SlashArtsRegistry.REGISTRY
                            .get()
                            .getValue(SealedFusionSources.DISPATCHER)));

    public static void processInterop(InterModProcessEvent event) {
        // Only messages on "sealed_fusion_profiles_v1" from "bt_export_runtime" are accepted; if
        // several arrive, the last one processed replaces the earlier ones.
        event.getIMCStream("sealed_fusion_profiles_v1"::equals).filter(message -> "bt_export_runtime".equals(message.senderModId()))
                .forEach(message -> installSealedPlans(message.messageSupplier().get()));
    }

    @SuppressWarnings("unchecked")
    private static void installSealedPlans(Object resolver) {
        // Only that the object is a Function is checked; its argument and result types come from
        // the cast.
        if (!(resolver instanceof Function<?, ?> function))
            throw new IllegalArgumentException("Invalid sealed fusion profile resolver");
        sealedPlans = (Function<ItemStack, List<ResourceLocation>>) function;
    }

    private static NativeFusionEngine.Pair plan(ItemStack blade) {
        // A blade without the blade-state capability counts as unsealed.
        boolean sealed = blade.getCapability(ItemSlashBlade.BLADESTATE)
                .map(state -> SealedFusionSources.DISPATCHER.equals(state.getSlashArtsKey())).orElse(false);
        if (sealed) {
            var ids = sealedPlans.apply(blade);
            // Any count other than exactly two, including the default empty list, gives no pair;
            // the first id is used as release and the second as response.
            return ids.size() == 2 ? new NativeFusionEngine.Pair(ids.get(0), ids.get(1)) : null;
        }
        // Unsealed blades use only a confirmed plan, so a candidate that was never confirmed gives
        // no pair.
        var plan = ProgrammaticFusionPlan.from(blade);
        return plan == null ? null : new NativeFusionEngine.Pair(plan.releaseAbility(), plan.responseAbility());
    }

    public static boolean available(ResourceLocation id) {
        return NativeFusionEngine.available(id);
    }

    public static ResourceLocation normalCombo(LivingEntity user) {
        return ENGINE.normalCombo(user);
    }

    public static ResourceLocation justCombo(LivingEntity user) {
        return ENGINE.justCombo(user);
    }

    public static ResourceLocation charge(ISlashBladeState state, LivingEntity user, int elapsed, java.util.function.Supplier<ResourceLocation> nativeCharge) {
        return ENGINE.charge(state, user, elapsed, nativeCharge);
    }

    public static ResourceLocation releaseSuper(SlashArts art, SlashArts.ArtsType type, LivingEntity user) {
        return ENGINE.releaseSuper(art, type, user);
    }

    public static SlashArts contextualArt(ISlashBladeState state) {
        SlashArts source = ENGINE.contextualArt(state);
        if (source != null)
            return source;
        // When the engine offers no art, a sealed-dispatcher blade that the engine reports as
        // releasing resolves to the programmatic fusion art; otherwise the result is null.
        return SealedFusionSources.DISPATCHER.equals(state.getSlashArtsKey()) && ENGINE.releasing(state)
                ? ModSlashBladeAbilities.PROGRAMMATIC_FUSION.get()
                : null;
    }

    public static java.util.Map.Entry<Integer, ResourceLocation> resolveTimeout(
            ISlashBladeState state, LivingEntity user,
            java.util.function.Supplier<java.util.Map.Entry<Integer, ResourceLocation>> resolve) {
        return ENGINE.resolveTimeout(state, user, resolve);
    }

    public static void motion(ISlashBladeState state, LivingEntity user, ResourceLocation requested, Runnable nativeMotion) {
        ENGINE.motion(state, user, requested, nativeMotion);
    }

    public static void tickAction(ComboState combo, LivingEntity user, Runnable nativeTick) {
        ENGINE.tickAction(combo, user, nativeTick);
    }

    public static int timelineFrame(LivingEntity user) {
        return ENGINE.timelineFrame(user);
    }

    /**
     * These package-private hooks let event and lifecycle code in this package feed the same
     * engine.
     */
    static void observeRelease(SlashBladeEvent.PerformSlashArtEvent event) {
        ENGINE.observeRelease(event);
    }

    static void observeTimeout(SlashBladeEvent.NextOfTimeOutComboEvent event) {
        ENGINE.observeTimeout(event);
    }

    static void observeMotion(BladeMotionEvent event) {
        ENGINE.observeMotion(event);
    }

    static void tick(TickEvent.ServerTickEvent event) {
        ENGINE.tick(event);
    }

    static void removePlayer(ServerPlayer player, String reason) {
        ENGINE.removePlayer(player, reason);
    }

    static void onLevelUnload(ServerLevel level) {
        ENGINE.onLevelUnload(level);
    }

    static void clear() {
        ENGINE.clear();
    }
}
