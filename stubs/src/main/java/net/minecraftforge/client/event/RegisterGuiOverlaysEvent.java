// Stand-in for Forge's RegisterGuiOverlaysEvent (mod bus): the HUD layers, in drawing order.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    private final Map<String, IGuiOverlay> aboveAll = new LinkedHashMap<>();

    /** Adds a layer drawn after every other one. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        if (aboveAll.putIfAbsent(id, overlay) != null) throw new IllegalStateException("Duplicate overlay " + id);
    }

    public Map<String, IGuiOverlay> overlays() { return Map.copyOf(aboveAll); }
}
