/*
 * Holds a style's name and actions and converts it to and from the tag kept on blades and scrolls.
 * The compact constructor copies the action list, so later changes to the caller's list don't
 * reach the spec. It doesn't check the name or the count, which decode and the share-code reader
 * do. validName is the one name rule shared by decoding, share codes and the draft editor.
 */
package dev.velsario.customstyle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;

/**
 * A recorded custom style: its name and up to six actions played in order. Blades and scrolls
 * store it as {name: "...", actions: ["slashblade:combo_a1", ...]}.
 */
public record CustomStyleSpec(String name, List<ResourceLocation> actions) {
    public static final int LIMIT = 6;
    /** The editor's name box takes 48 characters. */
    public static final int NAME_LENGTH = 48;

    public CustomStyleSpec {
        // List.copyOf also rejects null elements and makes the list unmodifiable, so callers that
        // edit must copy it first.
        actions = List.copyOf(actions);
    }

    /** Null unless the name is valid and the tag holds 1 to 6 actions, each a valid id. */
    public static CustomStyleSpec decode(CompoundTag tag) {
        if (tag == null || !validName(tag.m_128461_("name"))) return null;
        ListTag list = tag.m_128437_("actions", 8);
        // These are the same bounds as a share code. An empty list or more than LIMIT actions
        // rejects the whole tag.
        if (list.isEmpty() || list.size() > LIMIT) return null;
        List<ResourceLocation> actions = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation action = ResourceLocation.m_135820_(list.m_128778_(i));
            // A single unreadable id rejects the whole style; it isn't dropped on its own.
            if (action == null) return null;
            actions.add(action);
        }
        return new CustomStyleSpec(tag.m_128461_("name"), actions);
    }

    public CompoundTag encode() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("name", name);
        ListTag list = new ListTag();
        actions.forEach(action -> list.add(StringTag.m_129297_(action.toString())));
        tag.m_128365_("actions", list);
        return tag;
    }

    /**
     * A name is already stripped, not blank, at most 48 characters and free of control
     * characters: " Wind " is not a name, "Wind" is.
     */
    public static boolean validName(String name) {
        return name != null && !name.isBlank() && name.equals(name.strip()) && name.length() <= NAME_LENGTH
                && name.chars().noneMatch(Character::isISOControl);
    }
}
