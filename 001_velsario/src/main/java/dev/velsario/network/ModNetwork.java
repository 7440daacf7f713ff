/*
 * Creates the mod's single SimpleChannel and registers every message on it with a fixed index and
 * direction. Other classes send through CHANNEL, so register must run before any of these packets
 * is sent or received. Encoding and handling stay in each packet class.
 */
package dev.velsario.network;

import dev.velsario.export.BladeSealPackets;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** blade_tetra's channel. Both sides must run the same protocol version. */
public final class ModNetwork {
    /**
     * The same string is both the version this side offers and the only version it accepts from
     * clients and servers; a peer with any other string is refused the channel.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("blade_tetra", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private ModNetwork() {
    }

    /** Registers each message with its index and direction. */
    public static void register() {
        // The index is the discriminator each side uses to tell messages apart, so both sides must
        // register the same class under the same number. Renumbering or inserting a message
        // changes what the other side decodes, and calls for a new PROTOCOL string.
        CHANNEL.registerMessage(0, AkatsukiThreadPacket.class, AkatsukiThreadPacket::encode, AkatsukiThreadPacket::decode,
                AkatsukiThreadPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, AwakenedBladeVfxPacket.class, AwakenedBladeVfxPacket::encode, AwakenedBladeVfxPacket::decode,
                AwakenedBladeVfxPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, AwakeningPresentationPacket.class, AwakeningPresentationPacket::encode,
                AwakeningPresentationPacket::decode, AwakeningPresentationPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, KyoukaMirrorPacket.class, KyoukaMirrorPacket::encode, KyoukaMirrorPacket::decode,
                KyoukaMirrorPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(4, SakuraRecallPacket.class, SakuraRecallPacket::encode, SakuraRecallPacket::decode,
                SakuraRecallPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(5, SoulActivityPacket.class, SoulActivityPacket::encode, SoulActivityPacket::decode,
                SoulActivityPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // 6 is the first client-to-server message; 9, 11 and 15 are the others, and every
        // remaining index flows from server to client.
        CHANNEL.registerMessage(6, SoulSwitchPacket.class, SoulSwitchPacket::encode, SoulSwitchPacket::decode,
                SoulSwitchPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(7, SoulSwitchReply.class, SoulSwitchReply::encode, SoulSwitchReply::decode,
                SoulSwitchReply::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(8, KyoukaVfxPacket.class, KyoukaVfxPacket::encode, KyoukaVfxPacket::decode,
                KyoukaVfxPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(9, CustomStyleDraftActionPacket.class, CustomStyleDraftActionPacket::encode,
                CustomStyleDraftActionPacket::decode, CustomStyleDraftActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(10, CustomStyleDraftSyncPacket.class, CustomStyleDraftSyncPacket::encode,
                CustomStyleDraftSyncPacket::decode, CustomStyleDraftSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Request and Reply are separate messages, 11 inbound and 12 outbound, matched by the
        // requestId they carry, not by their index.
        CHANNEL.registerMessage(11, CustomStyleExchangePacket.Request.class, CustomStyleExchangePacket.Request::encode,
                CustomStyleExchangePacket.Request::decode, CustomStyleExchangePacket.Request::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(12, CustomStyleExchangePacket.Reply.class, CustomStyleExchangePacket.Reply::encode,
                CustomStyleExchangePacket.Reply::decode, CustomStyleExchangePacket.Reply::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(13, LegacyImprintOpenPacket.class, LegacyImprintOpenPacket::encode,
                LegacyImprintOpenPacket::decode, LegacyImprintOpenPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // BladeSealPackets comes from the export package but shares this channel: Preview and
        // Result go to the client, and Confirm goes to the server.
        CHANNEL.registerMessage(14, BladeSealPackets.Preview.class, BladeSealPackets.Preview::encode, BladeSealPackets.Preview::decode,
                BladeSealPackets.Preview::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(15, BladeSealPackets.Confirm.class, BladeSealPackets.Confirm::encode, BladeSealPackets.Confirm::decode,
                BladeSealPackets.Confirm::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(16, BladeSealPackets.Result.class, BladeSealPackets.Result::encode, BladeSealPackets.Result::decode,
                BladeSealPackets.Result::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
