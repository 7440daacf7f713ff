// Stand-in for Forge's AttachCapabilitiesEvent: providers gathered for one object.
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.GenericEvent;

public class AttachCapabilitiesEvent<T> extends GenericEvent<T> {
    private final T object;
    private final Map<ResourceLocation, ICapabilityProvider> providers = new LinkedHashMap<>();

    public AttachCapabilitiesEvent(Class<T> type, T object) {
        super(type);
        this.object = object;
    }

    public T getObject() { return object; }
    /**
     * A repeated key replaces its provider here; Forge throws IllegalStateException instead.
     */
    public void addCapability(ResourceLocation key, ICapabilityProvider provider) { providers.put(key, provider); }
    public Map<ResourceLocation, ICapabilityProvider> getCapabilities() { return providers; }
}
