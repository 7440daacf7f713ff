// Stand-in for Minecraft's CompoundTag: named tags, copied deeply, printed as SNBT.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte m_7060_() { return TAG_COMPOUND; }
    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** put */
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public void m_128344_(String key, byte v) { tags.put(key, NumericTag.ofByte(v)); }
    public void m_128405_(String key, int v) { tags.put(key, NumericTag.ofInt(v)); }
    public void m_128356_(String key, long v) { tags.put(key, NumericTag.ofLong(v)); }
    public void m_128350_(String key, float v) { tags.put(key, NumericTag.ofFloat(v)); }
    public void m_128347_(String key, double v) { tags.put(key, NumericTag.ofDouble(v)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }
    /**
     * Writes two long tags, key plus Most and key plus Least, which m_128403_ and m_128342_ read
     * back; Minecraft stores a UUID as one int array of four under the key itself.
     */
    public void m_128362_(String key, UUID id) {
        m_128356_(key + "Most", id.getMostSignificantBits());
        m_128356_(key + "Least", id.getLeastSignificantBits());
    }

    /** get */
    public Tag m_128423_(String key) { return tags.get(key); }
    /** getTagType */
    public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? TAG_END : t.m_7060_(); }
    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains with a type (99 = any number) */
    public boolean m_128425_(String key, int type) {
        byte actual = m_128435_(key);
        return actual == type || type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }
    private NumericTag number(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }
    public byte m_128445_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7063_(); }
    public int m_128451_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7047_(); }
    public long m_128454_(String key) { NumericTag n = number(key); return n == null ? 0L : n.m_7046_(); }
    public float m_128457_(String key) { NumericTag n = number(key); return n == null ? 0F : n.m_7057_(); }
    public double m_128459_(String key) { NumericTag n = number(key); return n == null ? 0D : n.m_7061_(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    public String m_128461_(String key) { Tag t = tags.get(key); return t instanceof StringTag ? t.m_7916_() : ""; }
    public boolean m_128403_(String key) { return number(key + "Most") != null && number(key + "Least") != null; }
    public UUID m_128342_(String key) { return new UUID(m_128454_(key + "Most"), m_128454_(key + "Least")); }
    /** getCompound: a detached empty compound where the key holds none. */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getList */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type) ? l : new ListTag();
    }
    /** remove */
    public void m_128473_(String key) { tags.remove(key); }
    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }
    public boolean contains(String key) { return m_128441_(key); }
    public boolean contains(String key, int type) { return m_128425_(key, type); }
    public String getString(String key) { return m_128461_(key); }
    public void putString(String key, String value) { m_128359_(key, value); }
    public void putInt(String key, int value) { m_128405_(key, value); }
    public long getLong(String key) { return m_128454_(key); }
    public void putLong(String key, long value) { m_128356_(key, value); }
    public CompoundTag getCompound(String key) { return m_128469_(key); }
    public void remove(String key) { m_128473_(key); }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }
    /** merge */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() {
        StringBuilder out = new StringBuilder("{");
        tags.forEach((k, v) -> {
            if (out.length() > 1) out.append(',');
            out.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(v);
        });
        return out.append('}').toString();
    }
}
