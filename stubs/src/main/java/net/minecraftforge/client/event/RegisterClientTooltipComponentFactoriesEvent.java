// Stand-in for Forge's RegisterClientTooltipComponentFactoriesEvent (mod bus): which client
// component draws each kind of tooltip data.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    private final Map<Class<?>, Function<Object, ? extends ClientTooltipComponent>> factories = new LinkedHashMap<>();

    /** The data type is the game's TooltipComponent. */
    @SuppressWarnings("unchecked")
    public <T> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        if (factories.putIfAbsent(type, (Function<Object, ? extends ClientTooltipComponent>) factory) != null) {
            throw new IllegalStateException("Duplicate tooltip component factory for " + type.getName());
        }
    }

    /** The component for the data, from the factory of its class, or null. */
    public ClientTooltipComponent create(Object data) {
        // The search walks up the superclasses, so a subclass of a registered type also finds its
        // factory, unlike Forge's manager, which looks up the exact class only.
        for (Class<?> type = data.getClass(); type != null; type = type.getSuperclass()) {
            Function<Object, ? extends ClientTooltipComponent> factory = factories.get(type);
            if (factory != null) return factory.apply(data);
        }
        return null;
    }
}
