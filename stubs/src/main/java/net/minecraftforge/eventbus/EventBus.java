// Stand-in for Forge's event bus: listeners by event type, priority order, cancellation and
// receiveCanceled; a listener given as a lambda or method reference gets its type from typetools.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Class<?> generic, EventPriority priority, boolean receiveCanceled,
                            Consumer<Event> handler, Object owner, long order) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long order;

    @SuppressWarnings("unchecked")
    private static <T> Class<T> resolve(Consumer<?> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class)
            throw new IllegalStateException("Cannot resolve the event type of listener " + consumer);
        return (Class<T>) type;
    }

    @SuppressWarnings("unchecked")
    private void add(Class<?> type, Class<?> generic, EventPriority priority, boolean receiveCanceled,
                     Consumer<?> handler, Object owner) {
        if (!Event.class.isAssignableFrom(type))
            throw new IllegalArgumentException("Not an event type: " + type);
        listeners.add(new Listener(type, generic, priority, receiveCanceled, (Consumer<Event>) handler, owner, order++));
        List<Listener> sorted = new ArrayList<>(listeners);
        sorted.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        listeners.clear();
        listeners.addAll(sorted);
    }

    @Override public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        boolean found = false;
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but no single event parameter");
            method.setAccessible(true);
            Class<?> generic = null;
            if (GenericEvent.class.isAssignableFrom(method.getParameterTypes()[0])
                    && method.getGenericParameterTypes()[0] instanceof ParameterizedType p
                    && p.getActualTypeArguments()[0] instanceof Class<?> g) generic = g;
            Object receiver = statics ? null : target;
            add(method.getParameterTypes()[0], generic, subscribe.priority(), subscribe.receiveCanceled(), event -> {
                try {
                    method.invoke(receiver, event);
                } catch (ReflectiveOperationException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    if (cause instanceof RuntimeException r) throw r;
                    if (cause instanceof Error r) throw r;
                    throw new RuntimeException(cause);
                }
            }, target);
            found = true;
        }
        if (!found)
            throw new IllegalArgumentException("No @SubscribeEvent methods on " + type + (statics ? " (static)" : ""));
    }

    @Override public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        // A GenericEvent listener added here gets events of every generic type; Forge's
        // addListener rejects generic events with IllegalArgumentException and points to
        // addGenericListener.
        add(resolve(consumer), null, priority, receiveCancelled, consumer, consumer);
    }

    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled,
                                                         Class<T> eventType, Consumer<T> consumer) {
        add(eventType, null, priority, receiveCancelled, consumer, consumer);
    }

    @Override public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClass, Consumer<T> consumer) {
        add(resolve(consumer), genericClass, EventPriority.NORMAL, false, consumer, consumer);
    }

    @Override public void unregister(Object target) {
        listeners.removeIf(l -> l.owner() == target);
    }

    @Override public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (!listener.type().isInstance(event)) continue;
            if (listener.generic() != null
                    && (!(event instanceof GenericEvent<?> g) || g.getGenericType() != listener.generic())) continue;
            if (event.isCanceled() && !listener.receiveCanceled()) continue;
            listener.handler().accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    /** How many listeners take the given event type; the launcher's tests read it. */
    public int listenerCount(Class<? extends Event> type) {
        return (int) listeners.stream().filter(l -> l.type().isAssignableFrom(type)).count();
    }
}
