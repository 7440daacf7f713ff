// Stand-in for Forge's mod lifecycle events (mod bus).
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.IModBusEvent;

public class ModLifecycleEvent extends Event implements IModBusEvent {
    private final ModContainer container;

    public ModLifecycleEvent(ModContainer container) { this.container = container; }

    /** The IMC messages sent to this mod. */
    public Stream<InterModComms.IMCMessage> getIMCStream() { return InterModComms.getMessages(container.getModId()); }
    public Stream<InterModComms.IMCMessage> getIMCStream(Predicate<String> methodFilter) {
        return InterModComms.getMessages(container.getModId(), methodFilter);
    }

    /** Work for the main thread; run at once here. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // A failure in work is thrown to the caller here; Forge's deferred queue reports it
        // through the future.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
