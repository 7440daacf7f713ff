/*
 * Draws the shard-scatter awakening through a RitualEffectBatch in one draw() call per frame.
 * Between ticks 40 and 100, a cloud of shard tiles bursts out from the blade and later pulls back
 * in. Earlier, five crack lines appear across the blade. The effect ends with the batch's shared
 * common() layer.
 */
package dev.velsario.client.awakening;

import net.minecraft.world.phys.Vec3;

final class SenbonzakuraAwakeningVisual implements AwakeningVisualProfile {
   @Override
   public double forward() {
      return 2.2;
   }

   @Override
   public double height() {
      return 2.1;
   }

   @Override
   public float angle() {
      return 0.0F;
   }

   @Override
   public void draw(RitualEffectBatch batch) {
      float breakUp = batch.progress(45.0F, 65.0F);
      float gather = batch.progress(85.0F, 100.0F);
      // Shards are drawn only for 40 <= tick < 100; the show window also fades them out between 95
      // and 100.
      if (batch.tick >= 40.0F && batch.tick < 100.0F) {
         // Quality 0 uses 36 shards and quality 1 uses 96; any other quality uses 192, each
         // spending budget slots.
         int count = batch.quality == 0 ? 36 : (batch.quality == 1 ? 96 : 192);
         // Spread grows from 0 to 1 over ticks 45..65 and shrinks back over ticks 85..100, so the
         // cloud collapses onto the blade.
         double spread = breakUp * (1.0F - gather);

         for(int i = 0; i < count; ++i) {
            // Each third shard shares a layer. Layers 0, 1 and 2 have radii 0.7, 1.12 and 1.54
            // times spread, and vertical offsets of -0.22, 0 and +0.22 times spread.
            int layer = i % 3;
            double angle = (double)i * 2.399963229728653 + (double)batch.tick * (0.035 + (double)layer * 0.018) + (double)(breakUp * breakUp * 3.0F);
            double radius = (0.7 + (double)layer * 0.42) * spread;
            Vec3 shard = batch.local(
               Math.cos(angle) * radius,
               Math.sin(angle * 2.0 + (double)layer) * (0.18 + (double)layer * 0.12) * spread + (double)(layer - 1) * 0.22 * spread,
               Math.sin(angle) * radius
            );
            float show = batch.window(40.0F, 55.0F, 95.0F, 100.0F);
            batch.tile(shard, 0.12 + (double)(i % 4) * 0.018, i % 3, show * 0.9F, (float)angle);
            // Above quality 0, every third shard gets a streak back to where it sat 0.09 radians
            // earlier, which costs one more slot.
            if (batch.quality > 0 && i % 3 == 0) {
               batch.line(
                  shard,
                  batch.local(
                     Math.cos(angle - 0.09) * radius,
                     Math.sin((angle - 0.09) * 2.0 + (double)layer) * (0.18 + (double)layer * 0.12) * spread + (double)(layer - 1) * 0.22 * spread,
                     Math.sin(angle - 0.09) * radius
                  ),
                  0.012,
                  1,
                  show * 0.38F
               );
            }
         }
      }

      // The cracks are five short diagonal strokes stepped 0.13 along right. They show around
      // ticks 25..64, before the shards fully scatter.
      float cracks = batch.window(25.0F, 40.0F, 50.0F, 64.0F);

      for(int i = 0; i < 5; ++i) {
         batch.line(
            batch.local(-0.75 + (double)i * 0.13, 0.04, 0.0),
            batch.local(-0.69 + (double)i * 0.13, -0.04, 0.03),
            0.012,
            1,
            cracks
         );
      }

      batch.common();
   }
}
