/*
 * Registers an operator command that replays the awakening presentation for the command user's
 * current blade. It refuses with an error message when the stack has no active legacy or the V2
 * config is off. Otherwise it hands the active legacy to AwakeningPresentationService.success.
 */
package dev.velsario.easteregg;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class AwakeningPreviewCommand {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The command is only available to sources that pass m_6761_(2). m_81375_ fails for a
        // source that is not a player.
        event.getDispatcher().register(Commands.m_82127_("blade_tetra_ritual_preview")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    SoulLegacyState.Legacy legacy = SoulLegacyState.active(player.m_21205_());
                    // Returning 0 reports failure to the dispatcher after the error message is
                    // sent.
                    if (legacy == SoulLegacyState.Legacy.NONE || !AwakenedBladeCombat.replacesLegacy()) {
                        context.getSource().m_81352_(Component.m_237115_("message.blade_tetra.ritual.need_awakened"));
                        return 0;
                    }
                    // The active legacy is passed as the unlocked value, so the preview uses the
                    // same path as a real awakening, including its own checks.
                    AwakeningPresentationService.success(player, legacy);
                    return 1;
                }));
    }

    private AwakeningPreviewCommand() {}
}
