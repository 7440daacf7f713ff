/*
 * Draws the soul-1 ritual effect through one RitualEffectBatch: a plane and a ring fade in, then
 * three lines sweep toward the center, two crossing slashes follow, and the batch's common pass
 * finishes the frame.
 */
package dev.velsario.client.awakening;

import net.minecraft.world.phys.Vec3;

final class AkatsukiAwakeningVisual implements AwakeningVisualProfile {
   public double forward() { return 2.3D; }
   public double height() { return 2.35D; }
   public float angle() { return 90.0F; }
   public void draw(RitualEffectBatch v) {
      // These are the same window arguments that drawBackdrop uses for its soul-1 quad, so the
      // plane and ring fade together with the backdrop.
      float eye = v.window(20.0F, 45.0F, 85.0F, 100.0F);
      v.plane(v.local(0.0D, 0.3D, 0.6D), v.right.m_82490_(1.3D), new Vec3(0.0D, 1.3D, 0.0D), 19, eye * 0.68F);
      v.ring(v.local(0.0D, 0.3D, 0.65D), 1.35D, true, 16, eye * 0.65F, v.tick * 0.009F);
      for (int i = 0; i < 3; ++i) {
         // For i = 0, 1, 2 the angle is -π/3 + 0.23, 0.23 and π/3 + 0.23, which fans the three
         // lines around one middle direction.
         double a = ((double) (i - 1)) * Math.PI / 3.0D + 0.23D;
         float show = v.window(45 + (i * 10), 48 + (i * 10), 81.0F, 92.0F);
         // The radius starts at 1.6. If progress(80, 90) reaches 1, it becomes 1.6 × 0.06 = 0.096,
         // which pulls the line ends close to the center.
         double radius = 1.6D * (1.0D - (v.progress(80.0F, 90.0F) * 0.94D));
         Vec3 d = v.right.m_82490_(Math.cos(a) * radius).m_82520_(0.0D, Math.sin(a) * radius, 0.0D).m_82549_(v.forward.m_82490_(((double) (i - 1)) * 0.55D));
         v.line(v.center.m_82546_(d), v.center.m_82549_(d), 0.045D, 16, show);
         // This is a thinner copy 0.06 higher, drawn at 40% of the main line's strength.
         v.line(v.center.m_82546_(d).m_82520_(0.0D, 0.06D, 0.0D), v.center.m_82549_(d).m_82520_(0.0D, 0.06D, 0.0D), 0.014D, 16, show * 0.4F);
      }
      float cut = v.window(85.0F, 87.0F, 90.0F, 98.0F);
      for (int sign = -1; sign <= 1; sign += 2) {
         // Signs -1 and +1 give two diagonals, from (-2.3, ∓1.45) to (2.3, ±1.45), which cross to
         // form an X.
         v.line(v.local(-2.3D, (double) sign * 1.45D, -0.6D), v.local(2.3D, (double) (-sign) * 1.45D, 0.6D), 0.09D, 21, cut);
      }
      v.common();
   }
}
