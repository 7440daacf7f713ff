// Stand-in for blaze3d's Uniform: a named shader value that keeps what is set.
package com.mojang.blaze3d.shaders;

import java.util.Arrays;

public class Uniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, float[] values) {
        this.name = name;
        this.values = values.clone();
    }

    public String name() { return name; }

    /** set(float) */
    public void m_5985_(float value) {
        if (values.length > 0) values[0] = value;
    }

    public float[] values() { return values.clone(); }

    @Override public String toString() { return name + Arrays.toString(values); }
}
