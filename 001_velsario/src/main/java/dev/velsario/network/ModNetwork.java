package dev.velsario.network;

import dev.velsario.export.BladeSealPackets;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** blade_tetra's channel. Both sides must run the same protocol version. */
public final class ModNetwork {
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("blade_tetra", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private ModNetwork() {
    }

    /** Registers each message with its index and direction. */
    public static void register() {
        CHANNEL.registerMessage(14, BladeSealPackets.Preview.class, BladeSealPackets.Preview::encode, BladeSealPackets.Preview::decode,
                BladeSealPackets.Preview::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(15, BladeSealPackets.Confirm.class, BladeSealPackets.Confirm::encode, BladeSealPackets.Confirm::decode,
                BladeSealPackets.Confirm::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(16, BladeSealPackets.Result.class, BladeSealPackets.Result::encode, BladeSealPackets.Result::decode,
                BladeSealPackets.Result::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
