// Stand-in for brigadier's command tree node: a literal or an argument, with its children.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public boolean isLiteral() { return type == null; }
    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children; }

    public CommandNode<S> getChild(String childName) {
        for (CommandNode<S> c : children) if (c.name.equals(childName)) return c;
        return null;
    }

    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = getChild(node.name);
        if (existing != null && existing.isLiteral() == node.isLiteral()) {
            // Only the children merge, so the new node's command is dropped, whereas brigadier
            // replaces the old command with a non-null new one.
            node.children.forEach(existing::addChild);
        } else {
            children.add(node);
        }
    }
}
