// Stand-in for Minecraft's ShaderInstance: a shader program known by name (nothing is compiled).
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    /**
     * Reads and compiles nothing, unlike the game's.
     */
    public ShaderInstance(String name) { this.name = name; }

    public String name() { return name; }

    @Override public String toString() { return name; }
}
