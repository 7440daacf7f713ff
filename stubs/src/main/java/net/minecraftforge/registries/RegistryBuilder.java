// Stand-in for Forge's RegistryBuilder (no options are kept).
package net.minecraftforge.registries;

/**
 * Empty in this stub, unlike Forge's builder, which sets registry options and creates registries.
 */
public class RegistryBuilder<T> {
}
