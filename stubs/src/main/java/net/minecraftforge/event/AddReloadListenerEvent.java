// Stand-in for Forge's AddReloadListenerEvent: gathers the server's data reload listeners.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void addListener(PreparableReloadListener listener) { listeners.add(listener); }
    /**
     * Returns the live list; Forge's event returns an immutable copy.
     */
    public List<PreparableReloadListener> getListeners() { return listeners; }
}
