/*
 * Swaps in a frame model, a backplate render type and a fixed light value for SlashBlade stacks
 * whose translation key has the form item.bt_export_<name>.sealed_blade, provided that namespace
 * ships both a backplate texture and a frame OBJ model. register hooks render onto the Forge event
 * bus. render accepts only events that draw the durability texture and rewrites them. For the
 * "base" target it also cancels the event and draws two passes itself: the base part with the
 * durability texture, then the "portrait" part with the namespace's own texture. A thread-local
 * flag is set while those nested draws run, so any override event arriving on the same thread
 * meanwhile returns at once.
 */
package dev.zalmenex.runtime;

import com.mojang.blaze3d.vertex.PoseStack;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.common.MinecraftForge;

/** Client-side override of the standard SlashBlade blade pass, scoped to this runtime's keys. */
public final class PortableBackplateClient {
    /**
     * True only while render is issuing its own nested draws; the finally block resets it even
     * when a draw throws.
     */
    private static final ThreadLocal<Boolean> INSIDE = ThreadLocal.withInitial(() -> false);

    static void register() {
        MinecraftForge.EVENT_BUS.addListener(PortableBackplateClient::render);
    }

    private static void render(RenderOverrideEvent event) {
        // Only events for the durability texture are candidates, so other blade passes keep their
        // textures.
        if (INSIDE.get() || !DefaultResources.resourceDurabilityTexture.equals(event.getOriginalTexture())) return;
        ISlashBladeState state = event.getStack().getCapability(ItemSlashBlade.BLADESTATE).resolve().orElse(null);
        if (state == null) return;
        String key = state.getTranslationKey();
        if (!key.startsWith("item.bt_export_") || !key.endsWith(".sealed_blade")) return;
        // Strips the "item." prefix and the ".sealed_blade" suffix, e.g.
        // item.bt_export_foo.sealed_blade yields bt_export_foo.
        String namespace = key.substring("item.".length(), key.length() - ".sealed_blade".length());
        // Requires 1 to 50 lowercase letters, digits or underscores after bt_export_, so a key
        // that strips to bare bt_export_ is rejected.
        if (!namespace.matches("bt_export_[a-z0-9_]{1,50}")) return;
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(namespace, "model/sealed_backplate.png");
        ResourceLocation modelPath = ResourceLocation.fromNamespaceAndPath(namespace, "model/sealed_backplate_frame.obj");
        ResourceManager resources = Minecraft.m_91087_().m_91098_();
        // If either asset is missing from the loaded resources, the event is left unchanged and
        // the stock blade draws.
        if (resources.m_213713_(texture).isEmpty() || resources.m_213713_(modelPath).isEmpty()) return;
        WavefrontObject model = BladeModelManager.getInstance().getModel(modelPath);
        // A null model from the manager also leaves the event untouched.
        if (model == null) return;
        // Every accepted target gets the frame model, the backplate render type and the fixed
        // light, even targets that are not redrawn by hand.
        event.setModel(model);
        event.setGetRenderType(PortableBackplateRenderType::get);
        event.setPackedLightIn(0x00F000F0);
        // Targets other than base stop here and continue through the normal flow with the
        // rewritten event.
        if (!"base".equals(event.getOriginalTarget())) return;
        // Cancelling drops the default draw, which the two manual passes below replace; INSIDE is
        // raised before they start.
        event.setCanceled(true);
        INSIDE.set(true);
        PoseStack poseStack = event.getPoseStack();
        try {
            BladeRenderState.renderOverrided(event.getStack(), model, "base",
                    DefaultResources.resourceDurabilityTexture, poseStack,
                    event.getBuffer(), event.getPackedLightIn(), PortableBackplateRenderType::get, false);
            // resetCol runs between the passes and again in finally, so colour state set by either
            // pass is cleared even when a draw throws.
            BladeRenderState.resetCol();
            // The portrait pass uses the namespace texture and the fixed light rather than the
            // light carried by the event.
            BladeRenderState.renderOverrided(event.getStack(), model, "portrait", texture, poseStack,
                    event.getBuffer(), 0x00F000F0, PortableBackplateRenderType::get, false);
        } finally {
            INSIDE.set(false);
            BladeRenderState.resetCol();
        }
    }

    private PortableBackplateClient() {
    }
}
