// Stand-in for Minecraft's Util.
package net.minecraft;

import net.minecraft.resources.ResourceLocation;

public final class Util {
    private Util() {}

    /** makeDescriptionId: "type.namespace.path" with path slashes as dots. */
    public static String m_137492_(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface"
                : type + "." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** getPlatform */
    public static OS m_137581_() { return OS.PLATFORM; }

    /** The platform, whose file opener is asked to show files (nothing is opened here). */
    public enum OS {
        PLATFORM;

        public final java.util.List<java.io.File> opened = new java.util.ArrayList<>();

        /** openFile */
        public void m_137644_(java.io.File file) { opened.add(file); }
    }

    /** getMillis */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
}
