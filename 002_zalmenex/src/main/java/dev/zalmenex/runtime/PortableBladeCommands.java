/*
 * Registers a "bladeseal give <targets> <blade>" command that hands a sealed blade to each
 * selected player. The blade id is looked up in the SlashBlade definition registry reached from
 * the command source. PortableProfiles must also know the id as a sealed blade. If either check
 * fails, or the definition's blade stack is empty, the command fails with the same "No sealed
 * blade named" error. On success it reports, and returns, the number of selected players.
 */
package dev.zalmenex.runtime;

import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Collection;

import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;

final class PortableBladeCommands {
    /**
     * One error covers unknown ids, ids not known as sealed blades and empty blade stacks, so the
     * message does not say which check failed.
     */
    private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(id ->
            Component.m_237113_("No sealed blade named " + id));

    static void register(RegisterCommandsEvent event) {
        // The requires predicate on the root node gates every subcommand registered beneath it.
        event.getDispatcher().register(Commands.m_82127_("bladeseal")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("blade", ResourceLocationArgument.m_106984_())
                                        .executes(context -> {
                                            ResourceLocation id = ResourceLocationArgument.m_107011_(context, "blade");
                                            Registry<SlashBladeDefinition> registry =
                                                    context.getSource().m_81372_().m_9598_()
                                                            .m_175515_(SlashBladeDefinition.REGISTRY_KEY);
                                            SlashBladeDefinition definition = registry.m_7745_(id);
                                            // Both checks must pass: a registered definition that
                                            // is not known as sealed is refused, and so is a
                                            // sealed id with no definition.
                                            if (definition == null || !PortableProfiles.hasSealedBlade(id)) {
                                                throw UNKNOWN.create(id);
                                            }
                                            ItemStack blade = definition.getBlade();
                                            if (blade.m_41619_()) throw UNKNOWN.create(id);
                                            Collection<ServerPlayer> targets;
                                            targets = EntityArgument.m_91477_(context, "targets");
                                            for (ServerPlayer player : targets) {
                                                // A new stack is taken from the template for each
                                                // player. If the first call returns false and the
                                                // stack still holds items, the remainder is passed
                                                // to a second call on the player.
                                                ItemStack stack = blade.m_41777_();
                                                if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) {
                                                    player.m_36176_(stack, false);
                                                }
                                            }
                                            // The message and the return value count the selected
                                            // players, not how many stacks ended up in
                                            // inventories.
                                            context.getSource().m_288197_(() -> Component.m_237113_(
                                                    "Gave " + id + " to " + targets.size() + " player(s)"), true);
                                            return targets.size();
                                        })))));
    }

    private PortableBladeCommands() {
    }
}
