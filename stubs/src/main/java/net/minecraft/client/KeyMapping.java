// Stand-in for Minecraft's KeyMapping: a named key, pressed or not.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;
    private boolean down;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public String m_90860_() { return name; }
    /** getTranslatedKeyMessage: the bound key's name, e.g. "key.keyboard.87" */
    public net.minecraft.network.chat.Component m_90863_() { return net.minecraft.network.chat.Component.m_237115_("key.keyboard." + key); }
    public int key() { return key; }
    public void m_7249_(boolean value) { down = value; }

    /**
     * The type is dropped, so key-code matching here also hits mouse bindings, unlike Minecraft.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) { this(name, key, category); }

    /** matches(key, scanCode) */
    public boolean m_90832_(int keyCode, int scanCode) { return keyCode == key; }
}
