/*
 * Breaks a matrix into translation, scale and normalized rotation in capture(), then blend() eases
 * a PoseStack's current matrix from that captured pose toward its own by a flight fraction. The
 * valid flag links the two calls: capture sets it, reset clears it, and blend does nothing while
 * it is false. Blend also rewrites the stack's second matrix from the blended one.
 */
package dev.velsario.client.awakening;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class NativeBladePose {
   private final Vector3f translation = new Vector3f();
   private final Vector3f scale = new Vector3f();
   private final Quaternionf rotation = new Quaternionf();
   private boolean valid;

   public void capture(Matrix4f nativeMatrix) {
      Matrix4f world = new Matrix4f(nativeMatrix);
      world.getTranslation(this.translation);
      world.getScale(this.scale);
      world.getUnnormalizedRotation(this.rotation).normalize();
      // A capture counts only with a finite translation and an x scale strictly between 0 and 0.1;
      // anything else leaves blend inert.
      this.valid = Float.isFinite(this.translation.x) && Float.isFinite(this.translation.y) && Float.isFinite(this.translation.z) && this.scale.x > 0.0F && this.scale.x < 0.1F;
   }

   public void reset() {
      this.valid = false;
   }

   public void blend(PoseStack target, float flight) {
      // At flight 1 or more, the stack's own matrix is left as is.
      if (this.valid && !(flight >= 1.0F)) {
         Matrix4f altar = target.m_85850_().m_252922_();
         Vector3f position = altar.getTranslation(new Vector3f());
         Vector3f targetScale = altar.getScale(new Vector3f());
         Quaternionf targetRotation = altar.getUnnormalizedRotation(new Quaternionf()).normalize();
         // Interpolation runs from the captured pose toward the stack's matrix: flight 0.25 puts
         // the position a quarter of the way along.
         position.set(this.translation).lerp(altar.getTranslation(new Vector3f()), flight);
         targetScale.set(this.scale).lerp(altar.getScale(new Vector3f()), flight);
         targetRotation.set(this.rotation).slerp(altar.getUnnormalizedRotation(new Quaternionf()).normalize(), flight);
         altar.translationRotateScale(position, targetRotation, targetScale);
         // The second matrix is set to the inverse transpose of the new matrix so it stays
         // consistent with the rewritten one.
         target.m_85850_().m_252943_().set(altar).invert().transpose();
      }
   }
}
