/*
 * Runs a full-screen post shader after the level renders while an execution is active.
 * beginAkatsuki and endAkatsuki set a tick countdown. Each client tick moves an intensity toward 1
 * while the countdown runs and back to 0 afterwards. render interpolates that intensity, scales it
 * by config and passes it to the shader chain along with an animation time. The chain is loaded on
 * first use and resized with the main target; after a failure it stays off until a resource
 * reload.
 */
package dev.velsario.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.logging.LogUtils;

import dev.velsario.config.ClientVisualConfig;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AkatsukiExecutionTint {
  /**
   * Extends but never shortens the countdown; a duration of 0 or less still gives at least 1 tick.
   */
  public static void beginAkatsuki(int duration) {
    akatsukiTicks = Math.max(akatsukiTicks, Math.max(1, duration));
  }

  /**
   * Shortens but never extends the countdown, so the tint target drops within fadeTicks; negative
   * values count as 0.
   */
  public static void endAkatsuki(int fadeTicks) {
    akatsukiTicks = Math.min(akatsukiTicks, Math.max(0, fadeTicks));
  }

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END)
      return;
    Minecraft minecraft = Minecraft.m_91087_();
    // Keeps the old value so render can blend the last two ticks by partial tick.
    previousIntensity = intensity;
    if (akatsukiTicks > 0)
      akatsukiTicks--;
    boolean validAkatsuki = akatsukiTicks > 0 && ClientVisualConfig.ENABLE_AKATSUKI_EXECUTION_TINT.get()
        && minecraft.f_91073_ != null && minecraft.f_91074_ != null;
    float target = validAkatsuki ? 1f : 0f;
    // Fixed steps per tick: fading in from 0 to 1 takes 70 ticks at 0.014285714, and fading out
    // takes 28 ticks at 0.035714287.
    intensity = target > intensity ? Math.min(target, intensity + FADE_IN_PER_TICK)
        : Math.max(target, intensity - FADE_OUT_PER_TICK);
    // Animation time advances 0.05 per tick, but only while the tint is visible.
    if (intensity > 0.001f)
      time += 0.05f;
    // Without a level or player, everything is zeroed so a stale tint cannot resume in the next
    // world.
    if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
      akatsukiTicks = 0;
      previousIntensity = 0f;
      intensity = 0f;
    }
  }

  @SubscribeEvent
  public static void render(RenderLevelStageEvent event) {
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL)
      return;
    float partial = event.getPartialTick();
    float configured = ClientVisualConfig.AKATSUKI_EXECUTION_TINT_INTENSITY.get().floatValue();
    float strength = Mth.m_14179_(partial, previousIntensity, intensity) * configured;
    if (strength <= 0.001f || !ensureChain())
      return;
    try {
      // Adds the partial tick to time at the same 0.05 rate so the shader animates smoothly
      // between ticks.
      updateUniforms(strength, time + partial * 0.05f);
      chain.m_110023_(partial);
      // Rebinds the main render target for writing after the chain has run.
      Minecraft.m_91087_().m_91385_().m_83947_(true);
    } catch (RuntimeException exception) {
      // A failure here closes the chain and sets loadFailed, which keeps the effect off until the
      // next resource reload.
      LOGGER.warn("Disabling Akatsuki execution post effect after a render failure", exception);
      closeChain();
      loadFailed = true;
    }
  }

  /**
   * Returns false once loading has failed. Otherwise it creates the chain on first use and resizes
   * it whenever the main target's size differs from the recorded one. A load error closes the
   * chain and marks it failed.
   */
  private static boolean ensureChain() {
    if (loadFailed)
      return false;
    Minecraft minecraft = Minecraft.m_91087_();
    RenderTarget target = minecraft.m_91385_();
    try {
      if (chain == null) {
        chain = new PostChain(minecraft.m_91097_(), minecraft.m_91098_(), target, POST_EFFECT);
        chainWidth = target.f_83915_;
        chainHeight = target.f_83916_;
        chain.m_110025_(chainWidth, chainHeight);
      } else if (target.f_83915_ != chainWidth || target.f_83916_ != chainHeight) {
        chainWidth = target.f_83915_;
        chainHeight = target.f_83916_;
        chain.m_110025_(chainWidth, chainHeight);
      }
      return true;
    } catch (IOException | RuntimeException exception) {
      LOGGER.warn("Could not load Akatsuki execution post effect; world VFX will remain enabled", exception);
      closeChain();
      loadFailed = true;
      return false;
    }
  }

  /**
   * Only uniforms that a pass's shader declares are set; passes without them are left unchanged.
   */
  private static void updateUniforms(float strength, float animationTime) {
    // The chain's pass list is private, so it is read reflectively
    List<PostPass> passes = (List<PostPass>) ObfuscationReflectionHelper.getPrivateValue(PostChain.class, chain,
        "f_110009_");
    if (passes == null)
      return;
    for (PostPass pass : passes) {
      EffectInstance effect = pass.m_110074_();
      if (effect.m_108952_("DomainIntensity") != null)
        effect.m_108952_("DomainIntensity").m_5985_(strength);
      if (effect.m_108952_("DomainTime") != null)
        effect.m_108952_("DomainTime").m_5985_(animationTime);
    }
  }

  /**
   * Drops the chain and clears loadFailed, so the next render tries to load it again with the
   * reloaded resources.
   */
  private static void reload() {
    closeChain();
    loadFailed = false;
  }

  private static void closeChain() {
    if (chain != null) {
      chain.close();
      chain = null;
    }
    // -1 means no size is recorded.
    chainHeight = -1;
    chainWidth = -1;
  }

  /**
   * Listens on the mod bus, where RegisterClientReloadListenersEvent is posted.
   */
  @Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
  public static final class AkatsukiTintReloadRegistration {
    private AkatsukiTintReloadRegistration() {
    }

    @SubscribeEvent
    public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
      event.registerReloadListener((ResourceManagerReloadListener) manager -> AkatsukiExecutionTint.reload());
    }
  }

  private AkatsukiExecutionTint() {
  }

  private static final Logger LOGGER = LogUtils.getLogger();
  private static final ResourceLocation POST_EFFECT = new ResourceLocation("blade_tetra",
      "shaders/post/blood_moon_domain.json");
  private static final float FADE_IN_PER_TICK = 0.014285714F;
  private static final float FADE_OUT_PER_TICK = 0.035714287F;
  private static PostChain chain;
  private static int chainWidth = -1;
  private static int chainHeight = -1;
  private static boolean loadFailed;
  /**
   * Ticks left in the current execution; 0 makes the target intensity 0.
   */
  private static int akatsukiTicks;
  private static float intensity;
  private static float previousIntensity;
  private static float time;
}
