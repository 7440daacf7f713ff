// Stand-in for brigadier's CommandDispatcher: a tree of literals and arguments, parsed word by word.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, arguments);
        if (command == null) throw CommandSyntaxException.of("Unknown or incomplete command: " + input);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    /** The command at the end of the first path that reads the whole input, or null. */
    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) return node.getCommand();
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        // Children are tried in insertion order, and the first path that reads all the input wins.
        // Brigadier instead tries only the literal that matches the next word when one exists,
        // otherwise the argument children, and then ranks the parses.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> attempt = new HashMap<>(arguments);
            if (child.isLiteral()) {
                String word = reader.readUnquotedString();
                if (!word.equals(child.getName())) continue;
            } else {
                try {
                    attempt.put(child.getName(), child.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    failure = e;
                    continue;
                }
            }
            Command<S> found = parse(child, reader, source, attempt);
            if (found != null) {
                arguments.putAll(attempt);
                return found;
            }
        }
        if (failure != null) throw failure;
        return null;
    }
}
