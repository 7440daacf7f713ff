// Stand-in for Forge's InterModComms: messages queued for a mod until its process event.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class InterModComms {
    private static final List<IMCMessage> QUEUE = new ArrayList<>();

    private InterModComms() {}

    public record IMCMessage(String senderModId, String modId, String method, Supplier<?> thing) {
        @SuppressWarnings("unchecked")
        public <T> Supplier<T> messageSupplier() { return (Supplier<T>) thing; }
        public String getModId() { return modId; }
        public String getMethod() { return method; }
    }

    /** The sender is the mod whose mod-bus listener runs, as the launcher sets it. */
    public static synchronized boolean sendTo(String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) return false;
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();
        String sender = context == null ? "minecraft" : context.getContainer().getModId();
        QUEUE.add(new IMCMessage(sender, modId, method, thing));
        return true;
    }

    public static synchronized Stream<IMCMessage> getMessages(String modId, Predicate<String> methodMatcher) {
        List<IMCMessage> taken = new ArrayList<>();
        QUEUE.removeIf(m -> m.modId().equals(modId) && methodMatcher.test(m.method()) && taken.add(m));
        return taken.stream();
    }

    public static Stream<IMCMessage> getMessages(String modId) { return getMessages(modId, m -> true); }
}
