// Stand-in for Forge's NetworkEvent.Context: the direction of a message, its sender on the server,
// and its work, run on the receiving side's thread.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean handled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }
        public ServerPlayer getSender() { return sender; }
        public void setPacketHandled(boolean value) { handled = value; }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // Runs at once on the calling thread; Forge submits work to the receiving side's main
            // thread.
            work.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
