// Stand-in for brigadier's CommandSyntaxException.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final transient Message message;

    public CommandSyntaxException(Object type, Message message) {
        // No stack trace, unlike brigadier by default.
        super(message.getString(), null, false, false);
        this.message = message;
    }

    public static CommandSyntaxException of(String text) { return new CommandSyntaxException(null, () -> text); }
}
