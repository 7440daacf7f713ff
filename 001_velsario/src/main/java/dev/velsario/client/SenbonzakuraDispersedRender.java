/*
 * Tracks which render pass is drawing a held blade and, while sakura dispersion is active, trims
 * or cancels the blade's model groups. Level-stage, player and hand events set flags that tell a
 * world player pass apart from the first-person hand pass, and owner uses them to match a rendered
 * stack to its holder. capture sees each render override at highest priority, before
 * onRenderOverride swaps in the remaining geometry at lowest priority. retainedPart suspends both
 * handlers for nested renders.
 */
package dev.velsario.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.velsario.client.awakening.AwakeningVisibility;
import dev.velsario.client.awakening.AwakeningVisualController;
import dev.velsario.client.awakening.FloatingBladeRenderer;
import dev.velsario.client.sakura.SakuraBladeAnchor;
import dev.velsario.client.sakura.SakuraCombatVisualController;
import dev.velsario.easteregg.SakuraStanceController;
import dev.velsario.forging.NamedLegacyParts;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Trims the held blade's model to the part left visible while sakura dispersion is active.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class SenbonzakuraDispersedRender {

    /**
     * The player being drawn during the world pass; null outside that pass and during the hand
     * pass.
     */
    private static Player renderingPlayer;
    private static boolean handPass;
    /**
     * True from AFTER_SKY until AFTER_ENTITIES, so renderingPlayer is recorded only for players
     * drawn in that span.
     */
    private static boolean worldPlayerPass;
    /**
     * Nesting count of retainedPart calls; capture and trimming do nothing while it is above zero.
     */
    private static int retainedPartDepth;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void playerPre(RenderPlayerEvent.Pre e) {
        renderingPlayer = worldPlayerPass ? e.getEntity() : null;
    }

    /**
     * This handler also receives canceled events, so a cancelled player render still clears the
     * player.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void playerPost(RenderPlayerEvent.Post e) {
        renderingPlayer = null;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void handPre(RenderHandEvent e) {
        handPass = true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void guiPre(RenderGuiEvent.Pre e) {
        handPass = false;
    }

    @SubscribeEvent
    public static void levelStage(RenderLevelStageEvent e) {
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            worldPlayerPass = true;
            SakuraBladeAnchor.frame(
                e.getPoseStack().m_85850_().m_252922_(),
                RenderSystem.getProjectionMatrix(),
                e.getCamera().m_90583_()
            );
        }
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            worldPlayerPass = false;
        }
        // Every stage event resets both flags, so a player or hand flag never carries over into
        // the next stage.
        renderingPlayer = null;
        handPass = false;
    }

    /** True only for the first-person hand pass, never a third-person player's own hand. */
    static boolean firstPersonPass() {
        return handPass && renderingPlayer == null;
    }

    static Player owner(ItemStack stack) {
        Player owner = renderingPlayer;
        // During the hand pass with no world player, the player field of the Minecraft instance is
        // taken as the owner.
        if (owner == null && handPass) {
            owner = Minecraft.m_91087_().f_91074_;
        }
        // The stack must be the exact instance the owner reports (identity, not equality); any
        // other stack has no owner.
        return owner != null && owner.m_21205_() == stack ? owner : null;
    }

    static float bladeFraction(ItemStack stack, String group) {
        Player owner = owner(stack);
        if (!AwakeningVisibility.isBladeTarget(group)
            || FloatingBladeRenderer.isRendering()
            || owner == null
            || !SakuraStanceController.supported(stack)
            || AwakeningVisualController.presenting(owner)) {
            // A fraction of 1 draws the whole blade: non-blade groups, floating blades, stacks
            // with no owner or no sakura support, and presenting owners are never trimmed.
            return 1.0F;
        }
        return SakuraCombatVisualController.bladeFraction(owner, Minecraft.m_91087_().getPartialTick());
    }

    static boolean hiltOnly(ItemStack stack, String group) {
        // For example, a fraction of 0.0005 counts as hilt only, while 0.002 does not.
        return bladeFraction(stack, group) <= 0.001F;
    }

    /**
     * Runs at highest priority, so it sees the event before onRenderOverride at lowest priority
     * replaces the model.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void capture(RenderOverrideEvent e) {
        if (retainedPartDepth > 0) {
            return;
        }
        Player p = owner(e.getStack());
        if (p != null
            && AwakeningVisibility.isBladeTarget(e.getOriginalTarget())
            && !FloatingBladeRenderer.isRendering()
            && !AwakeningVisualController.presenting(p)) {
            // The last argument is the same test as firstPersonPass.
            SakuraCombatVisualController.capture(p, e, handPass && renderingPlayer == null);
        }
    }

    public static boolean shouldClip(boolean dispersed, boolean realHeldObject, boolean ritual,
                                     boolean floating, String group) {
        return dispersed && realHeldObject && !ritual && !floating && AwakeningVisibility.isBladeTarget(group);
    }

    /** Runs a render with capture and clipping suspended. */
    static void retainedPart(Runnable render) {
        retainedPartDepth++;
        try {
            render.run();
        } finally {
            // The decrement sits in finally so that an exception in the render can't leave capture
            // and clipping suspended.
            retainedPartDepth--;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderOverride(RenderOverrideEvent e) {
        if (retainedPartDepth > 0) {
            return;
        }
        float fraction = bladeFraction(e.getStack(), e.getOriginalTarget());
        // A fraction of 0.999 or above leaves the model untouched.
        if (fraction >= 0.999F) {
            return;
        }
        // Blades with named legacy parts skip their luminous pass while dispersed.
        if (e.getOriginalTarget().endsWith("_luminous")
            && NamedLegacyParts.visualFromStack(e.getStack()).present()) {
            e.setCanceled(true);
            return;
        }
        // Only this mod's modular models are trimmed.
        ResourceLocation baseModel = e.getStack()
            .getCapability(ItemSlashBlade.BLADESTATE)
            .map(state -> state.getModel().orElse(null))
            .orElse(null);
        // Models in another namespace, on another path, or a stack with no model fall through and
        // render untrimmed.
        if (baseModel != null
            && "blade_tetra".equals(baseModel.m_135827_())
            && baseModel.m_135815_().startsWith("model/modular/")) {
            // At 0.001 or below only the hilt is kept; between 0.001 and 0.999 the geometry is cut
            // by the fraction.
            WavefrontObject remaining = fraction <= 0.001F
                ? DispersedBladeGeometry.hilt(e.getModel(), e.getTarget())
                : AwakeningBladeGeometry.remaining(e.getModel(), e.getTarget(), fraction);
            if (remaining == null) {
                // Nothing of this group remains visible.
                e.setCanceled(true);
            } else {
                e.setModel(remaining);
            }
        }
    }

    private SenbonzakuraDispersedRender() {
    }
}
