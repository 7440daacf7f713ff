/*
 * Sorts render target names into blade parts and sheath parts, and decides when a native blade
 * part is hidden: only for blade targets, outside the floating pass, and when all three session
 * flags are true.
 */
package dev.velsario.client.awakening;

public final class AwakeningVisibility {
   public static boolean isBladeTarget(String target) {
      return "blade".equals(target) || "blade_damaged".equals(target) || "blade_luminous".equals(target) || "blade_damaged_luminous".equals(target);
   }

   public static boolean isSheathTarget(String target) {
      return "sheath".equals(target) || "sheath_luminous".equals(target);
   }

   /**
    * The controller passes the session's visible flag as prepared. Sheath targets are never hidden
    * here.
    */
   public static boolean hide(boolean validSession, boolean sameHeldObject, boolean prepared, boolean floatingPass, String target) {
      return validSession && sameHeldObject && prepared && !floatingPass && isBladeTarget(target);
   }

   private AwakeningVisibility() {
   }
}
