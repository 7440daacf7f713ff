// Stand-in for the blade mod's VectorHelper.
package mods.flammpfeil.slashblade.util;

import org.joml.Matrix4f;

public final class VectorHelper {
    private VectorHelper() {}

    /** A matrix from 16 floats in row-major order. */
    public static Matrix4f matrix4fFromArray(float[] values) { return new Matrix4f().setTransposed(values); }
}
