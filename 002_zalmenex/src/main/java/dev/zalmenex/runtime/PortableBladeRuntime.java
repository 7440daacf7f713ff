/*
 * Mod entry point for bt_export_runtime. The constructor wires the runtime's parts onto the mod
 * and Forge event buses, and the class supplies two listeners of its own. reload adds the
 * server-side profile reload listener each time reload listeners are collected. attributes
 * replaces a sealed blade's main-hand attribute modifiers with the ones its profile declares. The
 * client backplate hook is registered only on the client distribution.
 */
package dev.zalmenex.runtime;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(PortableBladeRuntime.ID)
public final class PortableBladeRuntime {
    public static final String ID = "bt_export_runtime";

    public PortableBladeRuntime(FMLJavaModLoadingContext context) {
        // Combo registrations and fusion setup go on the mod bus; every later listener goes on the
        // Forge game bus.
        PortableCombos.COMBOS.register(context.getModEventBus());
        PortableFusion.register(context.getModEventBus());
        // Registering through DistExecutor means PortableBackplateClient is only reached on the
        // client distribution.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> PortableBackplateClient::register);
        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener(PortableBladeRuntime::reload);
        bus.addListener(PortableBladeCommands::register);
        bus.addListener(PortableBladeRuntime::attributes);
        bus.addListener(PortableCombos::next);
        bus.addListener(PortableDangaku::slash);
        bus.addListener(PortableDangaku::slashGeometry);
        // Priorities order listeners only within one event type: HIGHEST, then HIGH, NORMAL (used
        // where none is given), LOW and LOWEST.
        bus.addListener(EventPriority.HIGHEST, PortableDangaku::landing);
        bus.addListener(EventPriority.HIGH, PortableDangaku::target);
        bus.addListener(EventPriority.HIGH, PortableDangaku::armor);
        bus.addListener(EventPriority.HIGH, PortableDangaku::knockback);
        bus.addListener(EventPriority.HIGHEST, PortableDangakuSpin::tick);
        bus.addListener(EventPriority.HIGHEST, PortableDangakuSpin::attack);
        bus.addListener(PortableDangakuSpin::logout);
        bus.addListener(PortableDangakuSpin::dimension);
        bus.addListener(PortableDangakuSpin::clone);
        bus.addListener(PortableDangakuSpin::stop);
        bus.addListener(EventPriority.LOW, PortableComponentEffects::slash);
        bus.addListener(PortableComponentEffects::arts);
        bus.addListener(PortableComponentEffects::hit);
        bus.addListener(PortableComponentEffects::guard);
        bus.addListener(EventPriority.LOWEST, PortableComponentEffects::fishFeedback);
        bus.addListener(PortableRankRetention::tick);
        bus.addListener(EventPriority.LOWEST, PortableHabakiKnockback::slashSpawn);
    }

    private static void reload(AddReloadListenerEvent event) {
        event.addListener(PortableProfiles.serverListener());
    }

    private static void attributes(ItemAttributeModifierEvent event) {
        // Only the main-hand slot is rewritten; other slots keep their stock modifiers.
        if (event.getSlotType() != EquipmentSlot.MAINHAND) return;
        PortableProfiles.Profile profile = PortableProfiles.forAttributes(event.getItemStack());
        // With no profile, or an empty modifier list, the stock modifiers stay, so a profile never
        // leaves the blade with no modifiers at all.
        if (profile == null || profile.modifiers().isEmpty()) return;
        // All original modifiers are removed first, so the profile's list replaces the stock
        // values rather than adding to them.
        event.getOriginalModifiers().entries().forEach(entry ->
                event.removeModifier(entry.getKey(), entry.getValue()));
        profile.modifiers().forEach(entry -> event.addModifier(entry.attribute(), entry.modifier()));
    }
}
