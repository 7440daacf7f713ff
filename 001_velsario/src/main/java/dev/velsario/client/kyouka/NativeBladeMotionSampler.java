/*
 * Turns a combo id and an elapsed tick count into the transform of the hardpointA bone, which
 * KyoukaMirrorRenderer applies to a mirrored blade. sample() checks the combo and its motion
 * resource, then loads that motion into a lazily created MmdMotionPlayerGL2 that holds the
 * bladeholder model. It advances the player to the time given by KyoukaRules.motionTime and wraps
 * the bone's skinning matrix in a fixed chain of offsets, scales and flips. Each rejection or
 * caught exception yields null, which the caller answers with its fallback pose; reset() drops the
 * player so the next sample rebuilds it.
 */
package dev.velsario.client.kyouka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velsario.kyouka.KyoukaRules;

import jp.nyatla.nymmd.MmdMotionPlayerGL2;
import jp.nyatla.nymmd.MmdPmdModelMc;

import mods.flammpfeil.slashblade.client.renderer.model.BladeMotionManager;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.util.VectorHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class NativeBladeMotionSampler {
    /**
     * player is built on first use and reused by later calls; matrix is a scratch buffer that each
     * sample overwrites.
     */
    private MmdMotionPlayerGL2 player; private final float[] matrix = new float[16];

    public void reset() { player = null; }

    public Matrix4f sample(ResourceLocation comboId, double elapsedTicks) {
        var combo = ComboStateRegistry.REGISTRY.get().getValue(comboId);
        // Ticks become milliseconds at 50 per tick: 10 ticks is 500 ms, which exceeds a 400 ms
        // timeout and returns null.
        if (combo == null || elapsedTicks < 0 || comboId.equals(ComboStateRegistry.NONE.getId())
            || elapsedTicks * 50 > combo.getTimeoutMS()) return null;
        ResourceLocation location = combo.getMotionLoc();
        if (location == null || Minecraft.m_91087_().m_91098_().m_213713_(location).isEmpty()) return null;
        try {
            if (player == null) {
                player = new MmdMotionPlayerGL2();
                player.setPmd(new MmdPmdModelMc(new ResourceLocation("slashblade", "model/bladeholder.pmd")));
            }
            BladeMotionManager manager = BladeMotionManager.getInstance();
            var motion = manager.getMotion(location);
            // Parses as null, or as the manager's getMotion(null) result for any location other
            // than ExMotionLocation; both give null.
            if (motion == null || motion == manager.getMotion(null)
                && !location.equals(DefaultResources.ExMotionLocation)) return null;
            player.setVmd(motion);
            // MMD frames at 30 fps, in milliseconds
            double start = combo.getStartFrame() * 33.333333333333336;
            double end = combo.getEndFrame() * 33.333333333333336;
            // Frame 30 gives 1000 ms. The start, end, total length, a factor of 1.0 and the
            // combo's loop setting are passed in to choose the time to play.
            double time = KyoukaRules.motionTime(elapsedTicks * 50, start, end,
                motion.getMaxFrame() * 33.333333333333336,
                1.0, combo.getLoop());
            player.updateMotion((float) time);
            int bone = player.getBoneIndexByName("hardpointA");
            if (bone < 0) return null;
            player._skinning_mat[bone].getValue(matrix);
            // The chain moves up 1.5, scales by 1/8, turns 180 degrees, flips x on both sides of
            // the bone matrix, and ends at a further 1/16 scale.
            PoseStack pose = new PoseStack();
            pose.m_85837_(0.0, 1.5, 0.0);
            pose.m_85841_(0.125F, 0.125F, 0.125F);
            pose.m_252781_(Axis.f_252403_.m_252977_(180));
            pose.m_85841_(-1, 1, 1);
            pose.m_252931_(VectorHelper.matrix4fFromArray(matrix));
            pose.m_85841_(-1, 1, 1);
            pose.m_85841_(0.0625F, 0.0625F, 0.0625F);
            Matrix4f result = new Matrix4f(pose.m_85850_().m_252922_());
            // Non-finite matrices are rejected, so no NaN or infinite values reach the renderer.
            return result.isFinite() ? result : null;
        } catch (Exception unsupported) { return null; }
    }
}
