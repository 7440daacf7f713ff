// Stand-in for the blade mod's input state: which inputs a living entity holds now.
package mods.flammpfeil.slashblade.capability.inputstate;

import java.util.EnumSet;

import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.world.entity.LivingEntity;

public interface IInputState {
    EnumSet<InputCommand> getCommands();

    /** The held inputs, with ON_AIR or ON_GROUND from the entity. */
    default EnumSet<InputCommand> getCommands(LivingEntity user) {
        EnumSet<InputCommand> commands = EnumSet.copyOf(getCommands());
        commands.remove(InputCommand.ON_AIR);
        commands.remove(InputCommand.ON_GROUND);
        commands.add(user.m_20096_() ? InputCommand.ON_GROUND : InputCommand.ON_AIR);
        return commands;
    }
}
