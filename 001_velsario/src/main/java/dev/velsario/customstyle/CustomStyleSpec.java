package dev.velsario.customstyle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/** A recorded custom style as a blade stores it: its name and its actions in order. */
public record CustomStyleSpec(String name, List<ResourceLocation> actions) {
    /** Null unless the tag holds at least one action and every action is a valid id. */
    public static CustomStyleSpec decode(CompoundTag tag) {
        if (tag == null) return null;
        ListTag list = tag.m_128437_("actions", 8);
        List<ResourceLocation> actions = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation action = ResourceLocation.m_135820_(list.m_128778_(i));
            if (action == null) return null;
            actions.add(action);
        }
        return actions.isEmpty() ? null : new CustomStyleSpec(tag.m_128461_("name"), List.copyOf(actions));
    }
}
