/*
 * Fades a blade's sheath by intercepting its render override. When AkatsukiBloodBlade reports a
 * sheath alpha below full, the normal draw is cancelled and the sheath is redrawn with that alpha.
 * Internal material passes, floating blades, non-sheath targets and awakening presentations are
 * left alone.
 */
package dev.velsario.client;

import dev.velsario.client.awakening.AwakeningVisibility;
import dev.velsario.client.awakening.AwakeningVisualController;
import dev.velsario.client.awakening.FloatingBladeRenderer;
import dev.velsario.easteregg.AkatsukiBloodBlade;

import java.awt.Color;

import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class AkatsukiBloodSheathRender {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void render(RenderOverrideEvent e) {
        if (renderingFade || MaterialTextureManager.internalPass()
                || FloatingBladeRenderer.isRendering()
                || !AwakeningVisibility.isSheathTarget(e.getOriginalTarget())) return;
        Player player = SenbonzakuraDispersedRender.owner(e.getStack());
        if (player == null || AwakeningVisualController.presenting(player)) return;
        float alpha = AkatsukiBloodBlade.sheathAlpha(player, e.getStack(),
                Minecraft.m_91087_().getPartialTick());
        // Near-full alpha keeps the normal draw; below that the draw is cancelled, and near-zero
        // alpha leaves the sheath undrawn.
        if (alpha >= 0.999f) return;
        e.setCanceled(true);
        if (alpha <= 0.001f) return;
        // Guards against re-entering this handler from the faded re-render below
        renderingFade = true;
        try {
            // The colour tint is shared render state, so the finally block resets it and clears
            // the flag even if the render throws.
            BladeRenderState.setCol(new Color(1f, 1f, 1f, alpha));
            BladeRenderState.renderOverrided(e.getStack(), e.getOriginalModel(),
                    e.getOriginalTarget(), e.getOriginalTexture(), e.getPoseStack(),
                    e.getBuffer(), e.getPackedLightIn(), BladeRenderState::getSlashBladeBlend,
                    false);
        } finally {
            BladeRenderState.resetCol();
            renderingFade = false;
        }
    }
    private static boolean renderingFade;
    private AkatsukiBloodSheathRender() {}
}
