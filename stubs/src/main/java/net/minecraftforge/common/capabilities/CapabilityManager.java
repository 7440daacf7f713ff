// Stand-in for Forge's CapabilityManager: one capability per type name.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CapabilityManager {
    private static final Map<String, Capability<?>> CAPS = new ConcurrentHashMap<>();

    private CapabilityManager() {}

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(Class<T> type) {
        // Takes a Class here; Forge's get takes a CapabilityToken.
        return (Capability<T>) CAPS.computeIfAbsent(type.getName(), Capability::new);
    }
}
