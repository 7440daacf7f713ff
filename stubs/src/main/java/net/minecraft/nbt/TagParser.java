// Stand-in for Minecraft's TagParser: reads SNBT text into tags.
package net.minecraft.nbt;

public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) { this.text = text; }

    /** parseTag: text that is no compound tag throws CommandSyntaxException. */
    public static CompoundTag m_129359_(String text) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        try {
            TagParser parser = new TagParser(text);
            Tag tag = parser.value();
            parser.skip();
            if (tag instanceof CompoundTag compound && parser.pos == text.length()) return compound;
        } catch (RuntimeException malformed) {
            // the parser's own failures are reported as the game reports them
        }
        throw com.mojang.brigadier.exceptions.CommandSyntaxException.of("Invalid SNBT: " + text);
    }

    private void skip() { while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++; }

    private char peek() {
        skip();
        if (pos >= text.length()) throw new IllegalArgumentException("Unexpected end of SNBT: " + text);
        return text.charAt(pos);
    }

    private void expect(char c) {
        if (peek() != c) throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " in " + text);
        pos++;
    }

    private Tag value() {
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        return scalar(unquoted());
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek() == '}') { pos++; return tag; }
        do {
            char c = peek();
            String key = c == '"' || c == '\'' ? quoted() : unquoted();
            expect(':');
            tag.m_128365_(key, value());
        } while (comma());
        expect('}');
        return tag;
    }

    private Tag list() {
        expect('[');
        // The I;, L; and B; prefixes are dropped, so typed arrays become a plain ListTag, and
        // mixed element types pass; Minecraft builds int, long or byte array tags and rejects
        // mixed lists.
        if (text.startsWith("I;", pos) || text.startsWith("L;", pos) || text.startsWith("B;", pos)) pos += 2;
        ListTag list = new ListTag();
        if (peek() == ']') { pos++; return list; }
        do list.add(value()); while (comma());
        expect(']');
        return list;
    }

    private boolean comma() {
        if (peek() == ',') { pos++; return true; }
        return false;
    }

    private String quoted() {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length() && text.charAt(pos) != quote) {
            char c = text.charAt(pos++);
            // Any character after a backslash is kept; Minecraft accepts only a backslash or the
            // opening quote there and throws on other escapes.
            out.append(c == '\\' && pos < text.length() ? text.charAt(pos++) : c);
        }
        expect(quote);
        return out.toString();
    }

    private String unquoted() {
        skip();
        int start = pos;
        while (pos < text.length() && String.valueOf(text.charAt(pos)).matches("[A-Za-z0-9._+-]")) pos++;
        if (start == pos) throw new IllegalArgumentException("Expected a value at " + pos + " in " + text);
        return text.substring(start, pos);
    }

    private static Tag scalar(String s) {
        try {
            char last = Character.toLowerCase(s.charAt(s.length() - 1));
            String body = s.substring(0, s.length() - 1);
            // These suffixes lean on Java's number parsers, so text such as NaNd or Infinityd
            // becomes a double here, where Minecraft's patterns keep it a string.
            switch (last) {
                case 'b': return NumericTag.ofByte(Byte.parseByte(body));
                case 's': return NumericTag.ofShort(Short.parseShort(body));
                case 'l': return NumericTag.ofLong(Long.parseLong(body));
                case 'f': return NumericTag.ofFloat(Float.parseFloat(body));
                case 'd': return NumericTag.ofDouble(Double.parseDouble(body));
                default:
            }
            if (s.matches("[-+]?\\d+")) return NumericTag.ofInt(Integer.parseInt(s));
            if (s.matches("[-+]?\\d*\\.\\d+([eE][-+]?\\d+)?")) return NumericTag.ofDouble(Double.parseDouble(s));
        } catch (NumberFormatException ignored) {
        }
        if (s.equals("true")) return NumericTag.ofByte((byte) 1);
        if (s.equals("false")) return NumericTag.ofByte((byte) 0);
        return StringTag.m_129297_(s);
    }
}
