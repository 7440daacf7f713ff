/*
 * Maps soul numbers to visual profiles by array index: indexes 1–4 hold the four profiles, index 0
 * holds null, and any other index throws.
 */
package dev.velsario.client.awakening;

public interface AwakeningVisualProfile {
   AwakeningVisualProfile[] PROFILES = new AwakeningVisualProfile[]{null, new AkatsukiAwakeningVisual(), new KyoukaAwakeningVisual(), new SenbonzakuraAwakeningVisual(), new RaikiriAwakeningVisual()};

   double forward();

   double height();

   float angle();

   void draw(RitualEffectBatch visual);

   static AwakeningVisualProfile get(int soul) {
      return PROFILES[soul];
   }
}
