/*
 * Holds one frame's drawing context for an awakening session: tick, fade alpha, blade center,
 * root, eye and a forward/right basis. Profiles such as the lightning and shard visuals call its
 * helpers to place points and emit primitives. Every primitive first takes one slot from
 * remaining[0]. That counter is shared by reference with the caller, so once it runs out later
 * primitives are dropped silently. Every emitted opacity is scaled by the batch alpha.
 */
package dev.velsario.client.awakening;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.velsario.client.vfx.render.AwakenedAtlasBatch;
import dev.velsario.client.vfx.render.VfxPrimitives;
import dev.velsario.easteregg.AwakeningPresentationTimeline;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class RitualEffectBatch {
   public final float tick;
   public final float alpha;
   public final int quality;
   public final int soul;
   public final Vec3 center;
   public final Vec3 root;
   public final Vec3 eye;
   public final Vec3 forward;
   public final Vec3 right;
   private final BufferBuilder buffer;
   private final Matrix4f matrix;
   /**
    * This is a one-element array so every batch given it spends from the same count.
    */
   private final int[] remaining;

   RitualEffectBatch(BufferBuilder buffer, Matrix4f matrix, Vec3 eye, AwakeningSession session, float partial, float intensity, int quality, int[] remaining) {
      this.buffer = buffer;
      this.matrix = matrix;
      this.eye = eye;
      this.quality = quality;
      this.remaining = remaining;
      this.soul = session.data.soul();
      this.tick = session.age((ClientLevel) session.owner.m_9236_(), partial);
      this.center = FloatingBladeRenderer.position(session, partial, this.tick);
      this.root = FloatingBladeRenderer.root(session, partial);
      this.forward = FloatingBladeRenderer.forward(session, partial);
      // Right is forward turned a quarter turn in the horizontal plane, with y forced to zero.
      this.right = new Vec3(this.forward.f_82481_, 0.0, -this.forward.f_82479_);
      // The intensity is capped at 1. It is multiplied by a fade-in term driven by tick / 8 and a
      // fade-out term driven by (tick - 110) / 10.
      this.alpha = Math.min(1.0F, intensity)
         * AwakeningPresentationTimeline.smooth(this.tick / 8.0F)
         * (1.0F - AwakeningPresentationTimeline.smooth((this.tick - 110.0F) / 10.0F));
   }

   public float progress(float from, float to) {
      return AwakeningPresentationTimeline.progress(this.tick, from, to);
   }

   /**
    * Returns the product of a rise over start..rise and one minus a fall over fall..end. For
    * example, window(85, 86, 88, 94) shapes the lightning strike.
    */
   public float window(float start, float rise, float fall, float end) {
      return AwakeningPresentationTimeline.smooth(this.progress(start, rise))
         * (1.0F - AwakeningPresentationTimeline.smooth(this.progress(fall, end)));
   }

   /**
    * x runs along right, y is straight up and z runs along forward, all measured from the blade
    * center.
    */
   public Vec3 local(double x, double y, double z) {
      return this.center.m_82549_(this.right.m_82490_(x)).m_82520_(0.0, y, 0.0).m_82549_(this.forward.m_82490_(z));
   }

   public Vec3 mirrorOrigin() {
      // The mirror origin is 2.05 along forward from the root and 2.35 up; mirrorWorld maps points
      // relative to it with the same axes as local().
      return this.root.m_82549_(this.forward.m_82490_(2.05)).m_82520_(0.0, 2.35, 0.0);
   }

   public Vec3 mirrorWorld(Vec3 p) {
      return this.mirrorOrigin()
         .m_82549_(this.right.m_82490_(p.f_82479_))
         .m_82520_(0.0, p.f_82480_, 0.0)
         .m_82549_(this.forward.m_82490_(p.f_82481_));
   }

   public void solidTriangle(Vec3 a, Vec3 b, Vec3 c, int tint, float opacity) {
      if (this.reserve()) {
         // Passing c twice collapses the quad into a triangle.
         VfxPrimitives.texturedQuad(this.buffer, this.matrix, a, b, c, c, 0.0F, 0.0F, 1.0F, 1.0F, this.alpha * opacity, tint);
      }
   }

   public void solidLine(Vec3 a, Vec3 b, double width, int tint, float opacity) {
      if (this.reserve()) {
         // The side offset is built from the segment direction and the direction to the eye, then
         // scaled to width.
         Vec3 side = b.m_82546_(a).m_82537_(this.eye.m_82546_(a)).m_82541_().m_82490_(width);
         VfxPrimitives.texturedQuad(
            this.buffer,
            this.matrix,
            a.m_82546_(side),
            b.m_82546_(side),
            b.m_82549_(side),
            a.m_82549_(side),
            0.0F,
            0.0F,
            1.0F,
            1.0F,
            this.alpha * opacity,
            tint
         );
      }
   }

   private boolean reserve() {
      // With no slots left the caller's primitive is skipped; the count never goes below zero.
      if (this.remaining[0] <= 0) {
         return false;
      } else {
         this.remaining[0]--;
         return true;
      }
   }

   public void tile(Vec3 at, double size, int tile, float opacity, float rotation) {
      if (this.reserve()) {
         AwakenedAtlasBatch.billboardTile(this.buffer, this.matrix, this.eye, at, size, tile, this.soul, this.alpha * opacity, rotation);
      }
   }

   public void line(Vec3 a, Vec3 b, double width, int tile, float opacity) {
      if (this.reserve()) {
         AwakenedAtlasBatch.segment(this.buffer, this.matrix, this.eye, a, b, width, tile, this.soul, this.alpha * opacity);
      }
   }

   public void plane(Vec3 at, Vec3 x, Vec3 y, int tile, float opacity) {
      if (this.reserve()) {
         AwakenedAtlasBatch.uvQuad(
            this.buffer,
            this.matrix,
            at.m_82546_(x).m_82549_(y),
            at.m_82546_(x).m_82546_(y),
            at.m_82549_(x).m_82546_(y),
            at.m_82549_(x).m_82549_(y),
            tile,
            this.soul,
            this.alpha * opacity
         );
      }
   }

   public void ring(Vec3 at, double radius, boolean vertical, int tile, float opacity, float phase) {
      // Each segment is a separate line() and costs one budget slot, so a ring uses up to 16 or 32
      // slots.
      int segments = this.quality == 0 ? 16 : 32;

      for(int i = 0; i < segments; ++i) {
         double startAngle = (double)phase + (double)i * (Math.PI * 2) / (double)segments;
         double endAngle = (double)phase + (double)(i + 1) * (Math.PI * 2) / (double)segments;
         // Vertical rings lie in the right/up plane and follow the facing; flat rings use world x
         // and z.
         Vec3 start = vertical
            ? at.m_82549_(this.right.m_82490_(Math.cos(startAngle) * radius)).m_82520_(0.0, Math.sin(startAngle) * radius, 0.0)
            : at.m_82520_(Math.cos(startAngle) * radius, 0.0, Math.sin(startAngle) * radius);
         Vec3 end = vertical
            ? at.m_82549_(this.right.m_82490_(Math.cos(endAngle) * radius)).m_82520_(0.0, Math.sin(endAngle) * radius, 0.0)
            : at.m_82520_(Math.cos(endAngle) * radius, 0.0, Math.sin(endAngle) * radius);
         this.line(start, end, 0.025, tile, opacity);
      }
   }

   public void common() {
      float orbit = this.window(12.0F, 25.0F, 85.0F, 102.0F);

      // The orbiters are spaced PI/4 apart, so four at quality 0 cover only half the circle.
      for(int i = 0; i < (this.quality == 0 ? 4 : 8); ++i) {
         double a = (double)this.tick * 0.045 + (double)i * Math.PI / 4.0;
         this.tile(
            this.local(Math.cos(a) * 0.65, Math.sin(a * 2.0) * 0.2, Math.sin(a) * 0.65),
            0.09,
            this.soul == 1 ? 18 : (this.soul == 2 ? 5 : (this.soul == 3 ? 5 : 4)),
            orbit * 0.5F,
            (float)a
         );
      }

      if (this.tick >= 100.0F) {
         int pieces = this.quality == 0 ? 3 : 7;

         for(int i = 1; i <= pieces; ++i) {
            // Pieces sample earlier ticks 0.65 apart and never go earlier than 100. The flight
            // difference sets each tail's reach forward and up.
            float previous = Math.max(100.0F, this.tick - (float)i * 0.65F);
            float flown = AwakeningPresentationTimeline.flight(previous, this.soul);
            float now = AwakeningPresentationTimeline.flight(this.tick, this.soul);
            Vec3 tail = this.center.m_82549_(this.forward.m_82490_((flown - now) * 1.5)).m_82520_(0.0, (flown - now) * 1.4, 0.0);
            // Opacity drops as 0.3 / i, so farther pieces are fainter.
            this.line(this.center, tail, 0.018, this.soul == 1 ? 16 : (this.soul == 2 ? 3 : (this.soul == 3 ? 1 : 4)), 0.3F / (float)i);
         }
      }

      // Souls 1, 2 and 3 map to seal tiles 23, 12 and 7; any other soul uses 9.
      int seal = this.soul == 1 ? 23 : (this.soul == 2 ? 12 : (this.soul == 3 ? 7 : 9));
      this.tile(this.local(0.0, 0.7, 0.1), 1.15, seal, this.window(78.0F, 85.0F, 96.0F, 104.0F), 0.0F);
   }
}
