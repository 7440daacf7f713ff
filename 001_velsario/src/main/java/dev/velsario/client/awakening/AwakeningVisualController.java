/*
 * Runs the client side of the awakening presentation. begin files a packet in PENDING, and resolve
 * turns it into a session once the owner holds the matching blade and a model can be prepared.
 * Each client tick drops invalid sessions and plays sounds at fixed ages. Each frame, AFTER_SKY
 * captures the matrices, resets the quad budget and decides visibility, hideOriginal cancels the
 * native blade, and AFTER_ENTITIES draws the floating blade and name label. All state is static,
 * and syncWorld clears it whenever the client level changes.
 */
package dev.velsario.client.awakening;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import dev.velsario.client.AwakeningIntroClient;
import dev.velsario.client.vfx.render.VfxPrimitives;
import dev.velsario.config.ClientVisualConfig;
import dev.velsario.easteregg.AwakeningPresentationTimeline;
import dev.velsario.network.AwakeningPresentationPacket;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(
   modid = "blade_tetra",
   value = {Dist.CLIENT}
)
public final class AwakeningVisualController {
   public static final ResourceLocation BACKDROP = new ResourceLocation("blade_tetra", "textures/effect/awakened/ritual/blood_moon.png");
   private static final int MAX_SESSIONS = 8;
   // Sessions are keyed by player UUID, so each player has at most one session. Insertion order
   // fixes the order in which sessions are iterated and drawn.
   private static final Map<UUID, AwakeningSession> SESSIONS = new LinkedHashMap<>();
   // These are packets waiting for their start tick or for the owner to hold the matching blade.
   // Each player has at most one.
   private static final Map<UUID, AwakeningPresentationPacket> PENDING = new LinkedHashMap<>();
   // This is the last client level seen. syncWorld compares against it by reference.
   private static ClientLevel world;
   // This is a one-element array so that every RitualEffectBatch and drawBackdrop share the same
   // per-frame quad budget. AFTER_SKY resets it from the quality setting.
   private static final int[] QUADS = new int[1];
   // The view and projection matrices are captured at AFTER_SKY and later handed to the
   // first-person render in hideOriginal.
   private static final Matrix4f WORLD_VIEW = new Matrix4f();
   private static final Matrix4f WORLD_PROJECTION = new Matrix4f();
   // This stays false until the first AFTER_SKY after a clear. Pose capture and first-person
   // rendering wait for it, so they never use stale matrices.
   private static boolean worldReady;
   // This is true from AFTER_SKY until AFTER_ENTITIES. During that span, hideOriginal acts even
   // while a player model is being rendered.
   private static boolean worldEntityPass;
   private static Player renderingPlayer;

   private AwakeningVisualController() {
   }

   // renderingPlayer is non-null only between a player's Pre and Post render events. hideOriginal
   // uses it to tell player-model passes apart from other passes.
   @SubscribeEvent
   public static void playerPre(RenderPlayerEvent.Pre event) {
      renderingPlayer = event.getEntity();
   }

   @SubscribeEvent
   public static void playerPost(RenderPlayerEvent.Post event) {
      renderingPlayer = null;
   }

   // The world field is kept. syncWorld assigns the new level after calling this.
   public static void clear() {
      SESSIONS.clear();
      PENDING.clear();
      worldReady = false;
      worldEntityPass = false;
      renderingPlayer = null;
      AwakeningIntroClient.cancel();
   }

   private static boolean enabled() {
      // An intensity of 0 disables the feature just as the toggle does.
      return ClientVisualConfig.ENABLE_BLADE_COMBAT_VFX.get() && ClientVisualConfig.BLADE_COMBAT_VFX_INTENSITY.get() > 0.0D;
   }

   private static void syncWorld() {
      ClientLevel current = Minecraft.m_91087_().f_91073_;
      // clear() must run before world is replaced, so that no session from the old level is
      // checked against the new one.
      if (current != world) {
         clear();
         world = current;
      }

   }

   public static void begin(AwakeningPresentationPacket p) {
      syncWorld();
      // The packet is dropped if it is invalid or belongs to a dimension other than the current
      // level's.
      if (world != null && enabled() && p.valid() && p.dimension().equals(world.m_46472_().m_135782_())) {
         long age = world.m_46467_() - p.startedAt();
         if (Boolean.getBoolean("blade_tetra.mirrorRitualReview")) {
            LogUtils.getLogger().info("MIRROR_REVIEW_PACKET age={} valid={} soul={}", new Object[]{age, p.valid(), p.soul()});
         }

         // Only packets with a start between 5 ticks ahead and 19 ticks ago are accepted. For
         // example, with startedAt 1000, game time 996 gives age -4 and is accepted, while time
         // 1020 gives 20 and is ignored.
         if (age >= -5L && age < 20L) {
            AwakeningSession old = SESSIONS.get(p.player());
            // A packet that does not start strictly later than the existing session or pending
            // entry is treated as a duplicate or stale and is ignored.
            if (old != null && old.data.startedAt() >= p.startedAt()) {
               return;
            }

            AwakeningPresentationPacket pending = PENDING.get(p.player());
            if (pending != null && pending.startedAt() >= p.startedAt()) {
               return;
            }

            // Sessions and pending entries together are capped at 8. A player who already has a
            // session may still replace it even at the cap.
            if (SESSIONS.size() + PENDING.size() >= 8 && !SESSIONS.containsKey(p.player())) {
               return;
            }

            // The older session is removed, so the newer packet must go through pending and
            // matching again. resolve then promotes it at once if it can.
            SESSIONS.remove(p.player());
            PENDING.put(p.player(), p);
            resolve();
         }
      }

   }

   private static void resolve() {
      if (world != null) {
         Iterator<AwakeningPresentationPacket> iter = PENDING.values().iterator();

         while(iter.hasNext()) {
            AwakeningPresentationPacket p = iter.next();
            long age = world.m_46467_() - p.startedAt();
            // A packet whose start tick has not yet arrived stays pending.
            if (age >= 0L) {
               // A packet still unmatched 20 ticks after its start is discarded.
               if (age >= 20L) {
                  iter.remove();
               } else {
                  Player owner = world.m_46003_(p.player());
                  // If the owner is not loaded or is not holding the matching blade, the packet
                  // stays pending and is retried on the next tick.
                  if (owner != null && AwakeningSession.matches(p, owner)) {
                     // The packet is removed before preparing, so a declined model or an exception
                     // never leads to a retry.
                     iter.remove();

                     try {
                        FloatingBladeRenderer.Prepared model = FloatingBladeRenderer.prepare(owner.m_21205_());
                        if (model == null) {
                           if (Boolean.getBoolean("blade_tetra.mirrorRitualReview")) {
                              LogUtils.getLogger().warn("MIRROR_REVIEW_MODEL_DECLINED {}", owner.m_21205_());
                           }
                           // The packet is already gone, so the native blade keeps rendering for
                           // this presentation.
                           continue;
                        }

                        AwakeningSession session = new AwakeningSession(p, owner, model);
                        SESSIONS.put(p.player(), session);
                        if (Boolean.getBoolean("blade_tetra.mirrorRitualReview")) {
                           LogUtils.getLogger().info("MIRROR_REVIEW_SESSION_READY age={} valid={}", age, session.valid(world));
                        }

                        // Only the local player gets the intro, and it receives the ticks already
                        // elapsed so it can start partway through.
                        if (owner == Minecraft.m_91087_().f_91074_) {
                           AwakeningIntroClient.begin(p.soul(), (int)age);
                        }
                     } catch (RuntimeException ex) {
                        LogUtils.getLogger().warn("Cannot prepare awakening model; keeping native blade", ex);
                     }
                  }
               }
            }
         }

      }
   }

   // A session counts as presenting only when it exists, is valid, and was marked visible by the
   // last AFTER_SKY pass.
   public static boolean presenting(Player player) {
      AwakeningSession s = SESSIONS.get(player.m_20148_());
      return world != null && s != null && s.valid(world) && s.visible;
   }

   // Returns true when the stack is the same object held by the owner of any visible, valid
   // session. Comparison is by identity, not by item equality.
   public static boolean keepMountedSheath(ItemStack stack) {
      if (world == null || !enabled()) {
         return false;
      } else {
         for(AwakeningSession session : SESSIONS.values()) {
            if (session.visible && session.valid(world) && stack == session.owner.m_21205_()) {
               return true;
            }
         }

         return false;
      }
   }

   @SubscribeEvent
   public static void tick(TickEvent.ClientTickEvent event) {
      // Work happens only in the END phase.
      if (event.phase == TickEvent.Phase.END) {
         syncWorld();
         if (world != null) {
            // This early return skips both resolve and the sounds. Ages come from game time, so
            // they are not shifted by the skipped tick.
            if (Minecraft.m_91087_().m_91104_()) {
               return;
            }

            // Turning the effect off drops all sessions and pending packets, so turning it back on
            // does not resume a presentation already running.
            if (!enabled()) {
               clear();
               return;
            }

            resolve();
            Iterator<AwakeningSession> iter = SESSIONS.values().iterator();

            // The inner loop removes invalid sessions, cancelling the intro for the local player,
            // until it reaches a valid one. The outer loop then plays any sound that one is due.
            while(true) {
               AwakeningSession s;
               while(true) {
                  if (!iter.hasNext()) {
                     return;
                  }

                  s = iter.next();
                  if (s.valid(world)) {
                     break;
                  }

                  if (s.owner == Minecraft.m_91087_().f_91074_) {
                     AwakeningIntroClient.cancel();
                  }

                  iter.remove();
               }

               // The age is taken with partial 0, so it is the whole tick count. Each beat matches
               // on a single tick only, so a tick that does not run here loses that sound.
               int age = (int)s.age(world, 0.0F);
               if (age == 20 || age == 45 || age == 65 || age == 85 || age == 113 || age == 119) {
                  sound(s, age);
               }
            }
         }
      }
   }

   // Beat 119 has one shared sound. Beat 85 and the other beats each pick a sound by soul number
   // 1–3, with a fallback for any other value.
   private static void sound(AwakeningSession s, int beat) {
      SoundEvent sound;
      if (beat == 119) {
         sound = SoundEvents.f_11677_;
      } else if (beat == 85) {
         switch(s.data.soul()) {
         case 1:
            sound = SoundEvents.f_12376_;
            break;
         case 2:
            sound = SoundEvents.f_11983_;
            break;
         case 3:
            sound = SoundEvents.f_276532_;
            break;
         default:
            sound = SoundEvents.f_12090_;
         }
      } else {
         switch(s.data.soul()) {
         case 1:
            sound = SoundEvents.f_144245_;
            break;
         case 2:
            sound = SoundEvents.f_144243_;
            break;
         case 3:
            sound = SoundEvents.f_271390_;
            break;
         default:
            sound = SoundEvents.f_11739_;
         }
      }

      Vec3 p = s.owner.m_20182_();
      // Beat 85 plays louder (0.65) at pitch 0.8. Other beats play at 0.26 with pitch 1.1 + 0.07 ×
      // soul, so soul 3 gives 1.31.
      world.m_7785_(p.f_82479_, p.f_82480_ + 1.0D, p.f_82481_, sound, SoundSource.PLAYERS, beat == 85 ? 0.65F : 0.26F, beat == 85 ? 0.8F : 1.1F + (float)s.data.soul() * 0.07F, false);
   }

   // This runs at highest priority and does nothing while FloatingBladeRenderer is drawing, so the
   // floating model's own blade draw is not cancelled. It acts only during the world entity pass
   // or outside any player-model render.
   @SubscribeEvent(
      priority = EventPriority.HIGHEST
   )
   public static void hideOriginal(RenderOverrideEvent event) {
      if (world != null && enabled() && !FloatingBladeRenderer.isRendering() && (worldEntityPass || renderingPlayer == null)) {
         for(AwakeningSession s : SESSIONS.values()) {
            if (AwakeningVisibility.hide(s.valid(world), event.getStack() == s.owner.m_21205_(), s.visible, false, event.getOriginalTarget())) {
               // The blade pose is recorded only while this owner's player model is being
               // rendered, and only from non-luminous targets, so the luminous layers do not
               // overwrite it.
               if (worldReady && renderingPlayer == s.owner && !event.getOriginalTarget().endsWith("luminous")) {
                  s.bladePose.capture(event.getPoseStack().m_85850_().m_252922_());
               }

               event.setCanceled(true);
               // When no player model is being rendered and FloatingBladeRenderer reports a local
               // hand pass, the first-person blade is drawn with the matrices captured at
               // AFTER_SKY.
               if (worldReady && renderingPlayer == null && FloatingBladeRenderer.localHandPass(s)) {
                  try {
                     FloatingBladeRenderer.renderFirstPerson(s, event, WORLD_VIEW, WORLD_PROJECTION);
                  } catch (RuntimeException ex) {
                     // On failure the session is disabled, the cancellation is undone so the
                     // native blade still draws this frame, and the intro stops.
                     s.fail();
                     event.setCanceled(false);
                     AwakeningIntroClient.cancel();
                     LogUtils.getLogger().warn("First-person awakening failed; restoring native pass", ex);
                  }
               }
               // The first matching session handles the event, and the remaining sessions are not
               // checked.
               break;
            }
         }

      }
   }

   @SubscribeEvent
   public static void render(RenderLevelStageEvent event) {
      syncWorld();
      if (world != null && enabled()) {
         if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            WORLD_VIEW.set(event.getPoseStack().m_85850_().m_252922_());
            WORLD_PROJECTION.set(RenderSystem.getProjectionMatrix());
            worldReady = true;
            worldEntityPass = true;
            renderingPlayer = null;
            int quality = ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get();
            // The quad budget is 512 for quality 0, 1536 for quality 1, and 3072 for any other
            // value.
            QUADS[0] = quality == 0 ? 512 : (quality == 1 ? 1536 : 3072);
            // The configured distance is capped at 64 blocks.
            double max = Math.min(64.0D, ClientVisualConfig.BLADE_COMBAT_VFX_DISTANCE.get());

            for(AwakeningSession s : SESSIONS.values()) {
               s.bladePose.reset();
               Vec3 p = FloatingBladeRenderer.position(s, event.getPartialTick(), s.age(world, event.getPartialTick()));
               // The squared distance is compared with max², for example max 32 gives 1024. The
               // frustum box reaches 4 below and 8 above the blade position, so tall effects are
               // not culled early.
               s.visible = s.valid(world) && p.m_82557_(event.getCamera().m_90583_()) < max * max && event.getFrustum().m_113029_(new AABB(p.f_82479_ - 4.0D, p.f_82480_ - 4.0D, p.f_82481_ - 4.0D, p.f_82479_ + 4.0D, p.f_82480_ + 8.0D, p.f_82481_ + 4.0D));
            }
         } else {
            // Every stage other than AFTER_SKY and AFTER_ENTITIES is ignored.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
               return;
            }

            worldEntityPass = false;
            renderingPlayer = null;
            Minecraft mc = Minecraft.m_91087_();
            MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
            PoseStack pose = event.getPoseStack();
            Vec3 eye = event.getCamera().m_90583_();
            pose.m_85836_();

            try {
               // Translating by the negative camera position lets the blade and label positions be
               // given in world coordinates. The finally block pops the pose even if a session
               // throws.
               pose.m_85837_(-eye.f_82479_, -eye.f_82480_, -eye.f_82481_);

               for(AwakeningSession s : SESSIONS.values()) {
                  if (s.visible && s.valid(world)) {
                     try {
                        float tick = s.age(world, event.getPartialTick());
                        FloatingBladeRenderer.render(s, pose, buffers, event.getPartialTick(), tick);
                        // Other players' sessions get a name label during ticks 85 to 100. The
                        // local player does not see their own.
                        if (s.owner != mc.f_91074_ && tick >= 85.0F && tick < 100.0F) {
                           Vec3 at = FloatingBladeRenderer.position(s, event.getPartialTick(), tick);
                           pose.m_85836_();

                           try {
                              pose.m_85837_(at.f_82479_, at.f_82480_ + 1.05D, at.f_82481_);
                              pose.m_252781_(event.getCamera().m_253121_());
                              // The negative x and y scale flips the text so it reads correctly
                              // while facing the camera.
                              pose.m_85841_(-0.018F, -0.018F, 0.018F);
                              MutableComponent name = Component.m_237115_(AwakeningPresentationTimeline.nameKey(s.data.soul()));
                              // The x offset of minus half the text width centers the label on the
                              // blade.
                              mc.f_91062_.m_272077_(name, (float)(-mc.f_91062_.m_92852_(name)) / 2.0F, 0.0F, 0xee000000 | AwakeningPresentationTimeline.tint(s.data.soul()), false, pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 15728880);
                           } finally {
                              pose.m_85849_();
                           }
                        }
                     } catch (RuntimeException ex) {
                        // One failed session is disabled without stopping the others from
                        // rendering.
                        s.fail();
                        if (s.owner == mc.f_91074_) {
                           AwakeningIntroClient.cancel();
                        }

                        LogUtils.getLogger().warn("Awakening render failed; restoring native held blade", ex);
                     }
                  }
               }

               // The buffer source is flushed once, after every session has been drawn.
               buffers.m_109911_();
            } finally {
               pose.m_85849_();
            }
         }

      }
   }

   public static void drawBackdrop(BufferBuilder buffer, Matrix4f matrix, Vec3 eye, float partial, float intensity) {
      if (world != null && enabled()) {
         for(AwakeningSession s : SESSIONS.values()) {
            // Only soul-1 sessions get the backdrop, and none are drawn once the shared quad
            // budget has run out.
            if (s.data.soul() == 1 && s.visible && s.valid(world) && QUADS[0] > 0) {
               RitualEffectBatch frame = new RitualEffectBatch(buffer, matrix, eye, s, partial, intensity, ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get(), QUADS);
               // This uses the same window as the soul-1 profile's plane and ring, scaled by the
               // batch alpha. Nothing is drawn when the result is 0 or below.
               float alpha = frame.alpha * frame.window(20.0F, 45.0F, 85.0F, 100.0F);
               if (!(alpha <= 0.0F)) {
                  --QUADS[0];
                  Vec3 at = frame.local(0.0D, 0.3D, 0.7D);
                  Vec3 dx = frame.right.m_82490_(1.3D);
                  Vec3 dy = new Vec3(0.0D, 1.3D, 0.0D);
                  // The quad is centered at local (0, 0.3, 0.7) and is 2.6 wide by 2.6 tall. It
                  // uses the full texture with a single vertex color.
                  VfxPrimitives.texturedQuad(buffer, matrix, at.m_82546_(dx).m_82549_(dy), at.m_82546_(dx).m_82546_(dy), at.m_82549_(dx).m_82546_(dy), at.m_82549_(dx).m_82549_(dy), 0.0F, 0.0F, 1.0F, 1.0F, alpha, 16777215);
               }
            }
         }

      }
   }

   public static void drawBatch(BufferBuilder buffer, Matrix4f matrix, Vec3 eye, float partial, float intensity, int soul) {
      if (world != null && enabled()) {
         int quality = ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get();

         for(AwakeningSession s : SESSIONS.values()) {
            // soul picks the profile by index. Index 0 of PROFILES is null, so only 1–4 can be
            // drawn here.
            if (s.data.soul() == soul && s.visible && s.valid(world)) {
               RitualEffectBatch frame = new RitualEffectBatch(buffer, matrix, eye, s, partial, intensity, quality, QUADS);
               AwakeningVisualProfile.get(soul).draw(frame);
            }
         }

      }
   }

   public static void drawMirrors(BufferBuilder buffer, Matrix4f matrix, Vec3 eye, float partial, float intensity) {
      if (world != null && enabled()) {
         for(AwakeningSession s : SESSIONS.values()) {
            // Only soul-2 sessions draw mirrors, and each one gets its own batch that shares the
            // quad budget.
            if (s.data.soul() == 2 && s.visible && s.valid(world)) {
               KyoukaAwakeningVisual.drawMirror(new RitualEffectBatch(buffer, matrix, eye, s, partial, intensity, ClientVisualConfig.BLADE_COMBAT_VFX_QUALITY.get(), QUADS));
            }
         }

      }
   }
}
