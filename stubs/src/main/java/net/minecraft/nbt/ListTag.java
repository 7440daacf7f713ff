// Stand-in for Minecraft's ListTag: an ordered list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    @Override public byte m_7060_() { return TAG_LIST; }
    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        items.forEach(t -> copy.items.add(t.m_6426_()));
        return copy;
    }
    @Override public Tag get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public Tag set(int i, Tag t) { return items.set(i, t); }
    /**
     * Takes a tag of any type, so m_7264_ reports only the first element's type; Minecraft's
     * ListTag throws UnsupportedOperationException when an added tag differs from the list's
     * element type.
     */
    @Override public void add(int i, Tag t) { items.add(i, t); }
    @Override public Tag remove(int i) { return items.remove(i); }
    /** getElementType */
    public byte m_7264_() { return items.isEmpty() ? TAG_END : items.get(0).m_7060_(); }
    public CompoundTag m_128728_(int i) {
        return i < items.size() && items.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public String m_128778_(int i) { return i < items.size() ? items.get(i).m_7916_() : ""; }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.items.equals(items); }
    @Override public int hashCode() { return items.hashCode(); }
    @Override public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) out.append(i == 0 ? "" : ",").append(items.get(i));
        return out.append(']').toString();
    }
}
