// Stand-in for Minecraft's Packet: a message to the side whose listener handles it (nothing is sent over a wire here).
package net.minecraft.network.protocol;

public interface Packet<T> {}
