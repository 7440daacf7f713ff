// Stand-in for Forge's SimpleChannel: each message is encoded, decoded and handed to the other
// side in the same process; the launcher says how each side runs work.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** How the client and the server side run what reaches them; the launcher sets both. */
    public static Consumer<Runnable> clientSide = Runnable::run, serverSide = Runnable::run;

    private record Message<M>(int index, Class<M> type, Optional<NetworkDirection> direction,
                              BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> consumer,
                                    Optional<NetworkDirection> direction) {
        if (messages.values().stream().anyMatch(m -> m.index() == index))
            throw new IllegalArgumentException("Index " + index + " is taken on " + name);
        messages.put(type, new Message<>(index, type, direction, encoder, decoder, consumer));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> entry = (Message<M>) messages.get(message.getClass());
        if (entry == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        if (entry.direction().isPresent() && entry.direction().get() != direction)
            throw new IllegalStateException(message.getClass().getSimpleName() + " can't go " + direction);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.m_130130_(entry.index());
        entry.encoder().accept(message, buffer);
        byte[] wire = new byte[buffer.readableBytes()];
        for (int i = 0; i < wire.length; i++) wire[i] = buffer.readByte();
        (direction == NetworkDirection.PLAY_TO_CLIENT ? clientSide : serverSide).accept(() -> {
            FriendlyByteBuf received = new FriendlyByteBuf();
            for (byte b : wire) received.writeByte(b);
            received.m_130242_();
            M decoded = entry.decoder().apply(received);
            NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
            entry.consumer().accept(decoded, () -> context);
        });
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Delivers one copy with a null sender however many players the target names, where Forge
        // sends a packet to each player; an empty target sends nothing.
        if (!target.players().get().isEmpty()) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    public <M> void sendToServer(M message) {
        // The sender is always the first entry of m_11314_(); Forge uses the player of the
        // connection the packet came in on.
        deliver(message, NetworkDirection.PLAY_TO_SERVER,
                net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_().get(0));
    }
}
