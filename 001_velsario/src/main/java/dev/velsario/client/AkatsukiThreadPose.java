/*
 * Holds the player in a thrust pose during the Akatsuki thread combo, using the player animator
 * mod when it is loaded. When a blade motion event reports the thrust combo, a Preparation
 * animation replaces layer 0 of the player's animation stack. It plays an intro range of a clip
 * and then holds a single frame until the held blade's combo sequence leaves the thrust.
 */
package dev.velsario.client;

import dev.velsario.easteregg.AkatsukiThreadCombos;
import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import mods.flammpfeil.slashblade.compat.playerAnim.VmdAnimation;
import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class AkatsukiThreadPose {
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void motion(BladeMotionEvent e) {
        // LOWEST priority runs this after higher-priority handlers of the event; the ModList check
        // keeps Native from loading when the animator mod is absent.
        if (AkatsukiThreadCombos.THRUST_ID.equals(e.getCombo())
                && ModList.get().isLoaded("playeranimator")) Native.start(e);
    }

    // Kept in a nested class so player animator types load only when the mod is present
    private static final class Native {
        static void start(BladeMotionEvent e) {
            if (!(e.getEntity() instanceof AbstractClientPlayer player)) return;
            AnimationStack layer = PlayerAnimationAccess.getPlayerAnimLayer(player);
            // Clearing layer 0 first makes each thrust replace the earlier Preparation instead of
            // adding another.
            layer.removeLayer(0);
            layer.addAnimLayer(0, new Preparation(player));
        }

        private static final class Preparation implements IAnimation {
            Preparation(AbstractClientPlayer player) { this.player = player; }

            /**
             * Only the intro advances; the hold is always sampled at tick 0, which gives a fixed
             * pose.
             */
            @Override public void tick() { if (intro.isActive()) intro.tick(); }

            @Override public void setupAnim(float tick) {
                if (intro.isActive()) intro.setupAnim(tick);
                else hold.setupAnim(0);
            }

            /**
             * Active only while the player is alive and the main-hand blade's combo is still the
             * thrust; once either fails, the layer stops applying.
             */
            @Override public boolean isActive() {
                return player.m_6084_() && player.m_21205_()
                        .getCapability(ItemSlashBlade.BLADESTATE)
                        .map(s -> AkatsukiThreadCombos.THRUST_ID.equals(s.getComboSeq()))
                        .orElse(false);
            }

            @Override
            public Vec3f get3DTransform(String id, TransformType type, float tick, Vec3f value) {
                // Leg parts pass through unchanged, so the legs keep their normal movement.
                if (id.equals("leftLeg") || id.equals("rightLeg")) return value;
                return intro.isActive() ? intro.get3DTransform(id, type, tick, value)
                        : hold.get3DTransform(id, type, 0, value);
            }

            final AbstractClientPlayer player;
            /**
             * intro and hold read the same clip with ranges 1–33 and 33–34, so the hold starts on
             * the frame where the intro ends.
             */
            final VmdAnimation intro = new VmdAnimation(DefaultResources.testPLLocation,
                    1, 33, false);
            final VmdAnimation hold = new VmdAnimation(DefaultResources.testPLLocation,
                    33, 34, false);
        }
    }
    private AkatsukiThreadPose() {}
}
