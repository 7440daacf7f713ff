// Stand-in for Forge's ToolAction: a named action a tool can do; one instance per name.
package net.minecraftforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ToolAction {
    private static final Map<String, ToolAction> ACTIONS = new ConcurrentHashMap<>();

    private final String name;

    private ToolAction(String name) { this.name = name; }

    /** The action of the name, the same instance every time. */
    public static ToolAction get(String name) { return ACTIONS.computeIfAbsent(name, ToolAction::new); }

    public String name() { return name; }

    @Override public String toString() { return "ToolAction[" + name + "]"; }
}
