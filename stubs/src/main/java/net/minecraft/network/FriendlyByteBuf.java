// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with a read and a write index.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writer;
    private int reader;

    private ByteBuffer space(int length) {
        if (writer + length > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writer + length));
        ByteBuffer buffer = ByteBuffer.wrap(bytes, writer, length);
        writer += length;
        return buffer;
    }

    private ByteBuffer take(int length) {
        if (reader + length > writer) throw new IndexOutOfBoundsException("Read past the end of the packet");
        ByteBuffer buffer = ByteBuffer.wrap(bytes, reader, length);
        reader += length;
        return buffer;
    }

    public int readableBytes() { return writer - reader; }
    public FriendlyByteBuf writeByte(int value) { space(1).put((byte) value); return this; }
    public byte readByte() { return take(1).get(); }
    public short readUnsignedByte() { return (short) (readByte() & 0xFF); }
    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeInt(int value) { space(4).putInt(value); return this; }
    public int readInt() { return take(4).getInt(); }
    public FriendlyByteBuf writeLong(long value) { space(8).putLong(value); return this; }
    public long readLong() { return take(8).getLong(); }
    public FriendlyByteBuf writeFloat(float value) { space(4).putFloat(value); return this; }
    public float readFloat() { return take(4).getFloat(); }
    public FriendlyByteBuf writeDouble(double value) { space(8).putDouble(value); return this; }
    public double readDouble() { return take(8).getDouble(); }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
            // A sixth byte is still read and accepted if it ends the number; Minecraft throws
            // VarInt too big as soon as a sixth byte is read.
            if (shift > 28) throw new IllegalStateException("VarInt too big");
        }
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String text) { return m_130072_(text, 32767); }
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + ", max " + maxLength + ")");
        byte[] utf = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(utf.length);
        space(utf.length).put(utf);
        return this;
    }

    /** readUtf */
    public String m_130277_() { return m_130136_(32767); }
    public String m_130136_(int maxLength) {
        // The byte length is not checked before decoding; Minecraft rejects a length below zero or
        // above three times maxLength before reading any text.
        int length = m_130242_();
        String text = StandardCharsets.UTF_8.decode(take(length)).toString();
        if (text.length() > maxLength) throw new IllegalStateException("String too big (was " + text.length() + ", max " + maxLength + ")");
        return text;
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130277_()); }

    /** writeUUID */
    /** writeComponent: as its text (a translated message arrives as the server's text). */
    public FriendlyByteBuf m_130083_(net.minecraft.network.chat.Component text) { return m_130070_(text.getString()); }
    /** readComponent */
    public net.minecraft.network.chat.Component m_130238_() { return net.minecraft.network.chat.Component.m_237113_(m_130277_()); }

    public FriendlyByteBuf m_130077_(UUID id) { return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()); }
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    /** writeVarLong */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    /** readVarLong */
    public long m_130258_() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
            if (shift > 63) throw new IllegalStateException("VarLong too big");
        }
    }

    /** writeItem: empty, or the item's id, the count and the tag as SNBT */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        writeBoolean(!stack.m_41619_());
        if (stack.m_41619_()) return this;
        // The item travels as its id text and the tag as SNBT text, which m_130267_ reads back;
        // Minecraft writes the item's numeric registry id and the tag as binary NBT.
        m_130085_(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        writeByte(stack.m_41613_());
        return m_130070_(stack.m_41783_() == null ? "" : stack.m_41783_().toString());
    }

    /** readItem */
    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        var item = ForgeRegistries.ITEMS.getValue(m_130281_());
        int count = readByte();
        String tag = m_130277_();
        try {
            return new ItemStack(item, count, tag.isEmpty() ? null : TagParser.m_129359_(tag));
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            throw new IllegalArgumentException("Bad item tag " + tag, e);
        }
    }
}
