// Stand-in for Minecraft's Language: the loaded translation table.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public class Language {
    /**
     * Starts with an empty table, so every key reads back as itself until another Language is set;
     * Minecraft's default instance loads its bundled English strings.
     */
    private static Language instance = new Language();
    private final Map<String, String> table = new HashMap<>();

    /** getInstance */
    public static Language m_128107_() { return instance; }
    public static void m_128114_(Language language) { instance = language; }

    public Map<String, String> table() { return table; }
    /** getOrDefault */
    public String m_118919_(String key) { return table.getOrDefault(key, key); }
    public String m_118919_(String key, String fallback) { return table.getOrDefault(key, fallback); }
    /** has */
    public boolean m_6722_(String key) { return table.containsKey(key); }
}
