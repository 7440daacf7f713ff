// Stand-in for brigadier's StringReader.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // Stops only at a space, where brigadier also stops at any character other than letters,
        // digits, _, -, . and +.
        int start = cursor;
        while (canRead() && peek() != ' ') skip();
        return string.substring(start, cursor);
    }

    public String readString() throws CommandSyntaxException {
        // Brigadier also accepts single quotes.
        if (!canRead() || peek() != '"') return readUnquotedString();
        skip();
        StringBuilder out = new StringBuilder();
        while (canRead() && peek() != '"') {
            char c = read();
            out.append(c == '\\' && canRead() ? read() : c);
        }
        if (!canRead()) throw CommandSyntaxException.of("Unclosed quoted string");
        skip();
        return out.toString();
    }

    public int readInt() throws CommandSyntaxException {
        String text = readUnquotedString();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw CommandSyntaxException.of("Invalid integer '" + text + "'");
        }
    }
}
