package dev.velsario.network;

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
        CHANNEL.registerMessage(9, CustomStyleDraftActionPacket.class, CustomStyleDraftActionPacket::encode,
                CustomStyleDraftActionPacket::decode, CustomStyleDraftActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(10, CustomStyleDraftSyncPacket.class, CustomStyleDraftSyncPacket::encode,
                CustomStyleDraftSyncPacket::decode, CustomStyleDraftSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(11, CustomStyleExchangePacket.Request.class, CustomStyleExchangePacket.Request::encode,
                CustomStyleExchangePacket.Request::decode, CustomStyleExchangePacket.Request::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(12, CustomStyleExchangePacket.Reply.class, CustomStyleExchangePacket.Reply::encode,
                CustomStyleExchangePacket.Reply::decode, CustomStyleExchangePacket.Reply::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
