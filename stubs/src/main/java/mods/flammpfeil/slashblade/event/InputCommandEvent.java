// Stand-in for the blade mod's InputCommandEvent: the server hears that a player's held inputs changed.
package mods.flammpfeil.slashblade.event;

import java.util.EnumSet;

import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class InputCommandEvent extends Event {
    private final ServerPlayer entity;
    private final EnumSet<InputCommand> old;
    private final EnumSet<InputCommand> current;

    public InputCommandEvent(ServerPlayer entity, EnumSet<InputCommand> old, EnumSet<InputCommand> current) {
        this.entity = entity;
        this.old = old;
        this.current = current;
    }

    public ServerPlayer getEntity() { return entity; }
    public EnumSet<InputCommand> getOld() { return old; }
    public EnumSet<InputCommand> getCurrent() { return current; }
}
