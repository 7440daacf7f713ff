package dev.velsario.customstyle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/** A recorded sword style: its name and its moves in order. */
public record CustomStyleSpec(String name, List<ResourceLocation> actions) {
    public CustomStyleSpec {
        actions = List.copyOf(actions);
    }

    /**
     * Reads "Name" and the "Actions" ids. Null when the tag names no style, holds no action or
     * an id that doesn't parse.
     */
    public static CustomStyleSpec decode(CompoundTag tag) {
        ListTag list = tag.m_128437_("Actions", 8);
        if (tag.m_128461_("Name").isBlank() || list.isEmpty()) return null;
        List<ResourceLocation> actions = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation action = ResourceLocation.m_135820_(list.m_128778_(i));
            if (action == null) return null;
            actions.add(action);
        }
        return new CustomStyleSpec(tag.m_128461_("Name"), actions);
    }
}
