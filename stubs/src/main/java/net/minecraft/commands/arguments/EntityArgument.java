// Stand-in for Minecraft's EntityArgument: @a, @p, @s or a player name.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    /** players */
    public static EntityArgument m_91470_() { return new EntityArgument(false); }

    /** getPlayers */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) throw CommandSyntaxException.of("No player was found");
        return found;
    }

    @Override public Selector parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readUnquotedString();
        if (text.isEmpty()) throw CommandSyntaxException.of("Expected a player");
        if (single && text.equals("@a")) throw CommandSyntaxException.of("Only one player is allowed, but the provided selector allows more than one");
        return new Selector(text);
    }

    public record Selector(String text) {
        List<ServerPlayer> find(CommandSourceStack source) throws CommandSyntaxException {
            List<ServerPlayer> all = source.m_81377_().m_6846_().m_11314_();
            return switch (text) {
                case "@a" -> new ArrayList<>(all);
                case "@s" -> List.of(source.m_81375_());
                // Takes the first listed player, where the game's @p picks the one nearest the
                // source.
                case "@p" -> all.isEmpty() ? List.of() : List.of(all.get(0));
                // Other text, @r and @e included, is a player name here; the game also reads those
                // selectors and UUIDs.
                default -> {
                    ServerPlayer player = source.m_81377_().m_6846_().m_11255_(text);
                    yield player == null ? List.of() : List.of(player);
                }
            };
        }
    }
}
