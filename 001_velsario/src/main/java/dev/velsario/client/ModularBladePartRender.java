/*
 * Handles the blade renderer's override event for modular blades and picks one of two part paths:
 * the salty-fish parts when any fish part is set, or otherwise the named legacy parts when the
 * stack has a visual. Either path runs its drawing inside MaterialTextureManager.internal, with
 * the event's current texture passed on as the ordinary texture. The nested Reload listener
 * empties the caches of NamedBladeRenderPlan, LegacyModelPartRenderer and AwakeningBladeGeometry
 * whenever client resources reload.
 */
package dev.velsario.client;

import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.NamedLegacyParts;
import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.item.SaltyFishParts;

import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;
import mods.flammpfeil.slashblade.init.DefaultResources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mounts a modular blade's salty-fish parts, or else its named legacy parts (blade, tsuba, saya,
 * with the sheath refitted to a named blade), once MaterialTextureManager has put the baked model
 * and texture on the event: the stock parts they leave are drawn in that texture. The parts are
 * drawn within MaterialTextureManager's internal pass.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class ModularBladePartRender {
    @SubscribeEvent
    public static void render(RenderOverrideEvent event) {
        ItemStack stack = event.getStack();
        // Events raised while the internal pass runs return at once, so the parts drawn inside
        // that pass are not mounted again. Non-modular items and the durability bar's texture also
        // pass through untouched.
        if (MaterialTextureManager.internalPass() || !(stack.m_41720_() instanceof ModularSlashBladeItem)
                || DefaultResources.resourceDurabilityTexture.equals(event.getOriginalTexture())) return;
        String target = event.getOriginalTarget();
        ResourceLocation ordinary = event.getTexture();
        SaltyFishParts.Length blade = SaltyFishParts.blade(stack), saya = SaltyFishParts.saya(stack);
        LegacyImprintKind guard = SaltyFishParts.salvagedGuard(stack);
        // Any one fish part is enough to take this branch, and it takes precedence over the named
        // parts. A target that LegacyModelPartRenderer does not support gets no extra drawing, and
        // the named path is not tried either.
        if (blade != null || saya != null || guard != null) {
            if (LegacyModelPartRenderer.supports(target))
                MaterialTextureManager.internal(() -> LegacyModelPartRenderer.renderFish(event, blade, saya, guard, ordinary, null));
        } else if (NamedLegacyParts.visualFromStack(stack).present()) {
            // The glow layer arrives as its own target with a "_luminous" suffix. The suffix is
            // stripped so the plan receives the base state plus a flag: "blade_luminous" becomes
            // state "blade" with luminous true.
            boolean luminous = target.endsWith("_luminous");
            String state = luminous ? target.substring(0, target.length() - "_luminous".length()) : target;
            MaterialTextureManager.internal(() -> NamedBladeRenderPlan.render(event, NamedLegacyParts.fromStack(stack),
                    NamedLegacyParts.bladeFromStack(stack), ordinary, null, state, luminous));
        }
    }

    /** A client reload drops the mounted, clipped and fish views with the meshes they came from. */
    @Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reload {
        @SubscribeEvent
        public static void register(RegisterClientReloadListenersEvent event) {
            // All three caches are cleared together because their views depend on meshes that a
            // reload replaces.
            event.registerReloadListener((ResourceManagerReloadListener) manager -> {
                NamedBladeRenderPlan.clear();
                LegacyModelPartRenderer.clear();
                AwakeningBladeGeometry.clear();
            });
        }

        private Reload() {
        }
    }

    private ModularBladePartRender() {
    }
}
