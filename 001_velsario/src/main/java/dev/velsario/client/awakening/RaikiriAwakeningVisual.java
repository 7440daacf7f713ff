/*
 * Draws the lightning awakening through a RitualEffectBatch in one draw() call per frame. Charging
 * arcs converge on the blade, two cloud rings turn above it, a strike falls onto it and a ground
 * ring spreads at the root. The effect ends with the batch's shared common() layer. Each phase is
 * timed by its own batch.window span.
 */
package dev.velsario.client.awakening;

import net.minecraft.world.phys.Vec3;

final class RaikiriAwakeningVisual implements AwakeningVisualProfile {
   @Override
   public double forward() {
      return 2.5;
   }

   @Override
   public double height() {
      return 1.95;
   }

   @Override
   public float angle() {
      return -90.0F;
   }

   @Override
   public void draw(RitualEffectBatch batch) {
      float charge = batch.window(10.0F, 40.0F, 82.0F, 91.0F);
      // At quality 0, three arcs sit 120 degrees apart; otherwise six sit 60 degrees apart.
      int arcs = batch.quality == 0 ? 3 : 6;

      for(int i = 0; i < arcs; ++i) {
         // floor(tick / 3) steps the arcs' rotation only every three ticks, so they jump instead
         // of sweeping.
         double theta = (double)i * Math.PI * 2.0 / (double)arcs + Math.floor(batch.tick / 3.0F) * 0.17;
         Vec3 from = batch.local(Math.cos(theta) * 1.1, -0.5 + Math.sin(theta), Math.sin(theta) * 1.1);
         this.bolt(batch, from, batch.center, 8, 0.018, charge * 0.8F, i);
      }

      float cloud = batch.window(35.0F, 65.0F, 86.0F, 100.0F);
      batch.ring(batch.center.m_82520_(0.0, 2.0, 0.0), 0.8, false, 4, cloud * 0.6F, batch.tick * 0.035F);
      batch.ring(batch.center.m_82520_(0.0, 2.1, 0.0), 1.15, false, 4, cloud * 0.4F, -batch.tick * 0.025F);
      float strike = batch.window(85.0F, 86.0F, 88.0F, 94.0F);
      if (strike > 0.0F) {
         // Both strike bolts share seed 19 and so follow the same path; the wide and narrow widths
         // are layered on that path.
         this.bolt(batch, batch.center.m_82520_(0.0, 7.0, 0.0), batch.center, 18, 0.13, strike, 19);
         this.bolt(batch, batch.center.m_82520_(0.0, 7.0, 0.0), batch.center, 18, 0.035, strike, 19);
         batch.tile(batch.center, 1.4, 8, strike, 0.0F);
      }

      float ground = batch.window(87.0F, 89.0F, 101.0F, 116.0F);
      batch.ring(
         batch.root.m_82520_(0.0, 0.06, 0.0), 0.7 + (double)batch.progress(87.0F, 116.0F) * 1.5, false, 4, ground, 0.0F
      );
      batch.common();
   }

   private void bolt(RitualEffectBatch batch, Vec3 start, Vec3 end, int segments, double width, float alpha, int seed) {
      // A zero or negative alpha skips the whole bolt, so no budget is spent on it.
      if (!(alpha <= 0.0F)) {
         Vec3 last = start;

         for(int i = 1; i <= segments; ++i) {
            double t = (double)i / (double)segments;
            // sin(t * PI) is zero at both ends, so the jitter never moves the start and end
            // points.
            double envelope = Math.sin(t * Math.PI) * 0.17;
            // floor(tick / 2) changes the jag pattern every two ticks; the seed keeps bolts drawn
            // in the same frame apart.
            double phase = (double)seed * 13.37 + (double)i * 7.13 + Math.floor(batch.tick / 2.0F) * 3.71;
            Vec3 next = start.m_165921_(end, t).m_82520_(Math.sin(phase) * envelope, 0.0, Math.cos(phase) * envelope);
            batch.line(last, next, width, 4, alpha);
            last = next;
         }
      }
   }
}
