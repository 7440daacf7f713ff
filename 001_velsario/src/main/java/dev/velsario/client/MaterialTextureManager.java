package dev.velsario.client;

/** The material-texture baker; here only the flag of its own nested blade renders. */
public final class MaterialTextureManager {
    /** Depth of the baker's own blade renders on the render thread. */
    private static int internal;

    private MaterialTextureManager() {
    }

    /** True while the baker draws a blade for itself, so overlay handlers stay out of it. */
    public static boolean internalPass() {
        return internal > 0;
    }
}
