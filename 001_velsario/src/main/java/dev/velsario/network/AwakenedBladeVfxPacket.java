/*
 * Tells clients to spawn one awakened-blade effect. It carries a soul number, an effect type, a
 * start and an end point, a variant, and, for the sakura types, a cue naming the owner, blade,
 * slot, stage and timing. valid ties each type to the souls and cue it accepts, and encode and
 * decode mirror each other field for field. handle drops invalid packets before queuing
 * AwakenedBladeVfxClient.spawn on the client.
 */
package dev.velsario.network;

import dev.velsario.client.AwakenedBladeVfxClient;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record AwakenedBladeVfxPacket(int soul, int type, double x, double y, double z,
                                     double endX, double endY, double endZ,
                                     int variant, AwakenedBladeVfxPacket.SakuraCue sakura) {
    /**
     * Types 9 to 12 are the sakura effects and require a cue. Types 13 and 14 form a separate
     * needle family that valid checks on its own.
     */
    public static final int SAKURA_SWING = 9;
    public static final int SAKURA_HIT = 10;
    public static final int SAKURA_DISPERSE = 11;
    public static final int SAKURA_CONDENSE = 12;
    public static final int NEEDLE_CHARGE = 13;
    public static final int NEEDLE_BURST = 14;

    /**
     * Types 0 to 8 carry no cue, and types 5 to 8 are accepted only with soul 4.
     */
    public static final int AWAKEN = 0;
    public static final int MARK = 1;
    public static final int RELEASE = 2;
    public static final int STEP = 3;
    public static final int STANCE = 4;
    public static final int GROUND_SWORD = 5;
    public static final int REMOVE_SWORD = 6;
    public static final int BOLT = 7;
    public static final int RESONANCE = 8;

    /**
     * matchesHeld accepts only a valid cue from this player for the blade now held. The slot must
     * also match, but only when localOwner is true.
     */
    public record SakuraCue(UUID owner, String bladeId, int slot, ResourceLocation dimension,
                            int stage, long sequence, long actionAt, int targetId) {
        public boolean matchesHeld(UUID player, String currentBladeId, int observedSlot, boolean localOwner) {
            return valid() && owner.equals(player) && bladeId.equals(currentBladeId)
                    && (!localOwner || slot == observedSlot);
        }

        /**
         * Slot must be 0 to 8 and stage 1 to 8. A targetId of -1 is allowed, but no other negative
         * value is.
         */
        public boolean valid() {
            return owner != null && bladeId != null && !bladeId.isBlank() && bladeId.length() <= 128
                    && slot >= 0 && slot < 9 && dimension != null && stage >= 1 && stage <= 8
                    && sequence > 0L && actionAt >= 0L && targetId >= -1;
        }
    }

    /**
     * Builds a packet with no sakura cue.
     */
    public AwakenedBladeVfxPacket(int soul, int type, double x, double y, double z,
                                  double endX, double endY, double endZ, int variant) {
        this(soul, type, x, y, z, endX, endY, endZ, variant, null);
    }

    public boolean valid() {
        // Needle types need soul 4, no cue and a variant of 1 to 3. The squared start-to-end
        // distance may be at most 16 for a burst (a length of 4) and 1024 for a charge (a length
        // of 32).
        if (type == NEEDLE_CHARGE || type == NEEDLE_BURST) {
            return soul == 4 && sakura == null && variant >= 1 && variant <= 3
                    && finitePosition(x, y, z) && finitePosition(endX, endY, endZ)
                    && squaredSpan() <= (type == NEEDLE_BURST ? 16 : 1024);
        }
        // Every other type needs soul 1 to 4 and type 0 to 12, so any type above 14 fails. Below 9
        // there must be no cue. From 9 up, the soul must be 3 with a valid cue: swing and hit
        // allow stages up to 6, while disperse and condense need stage equal to type minus 4, so
        // type 11 needs stage 7 and type 12 needs stage 8.
        return soul >= 1 && soul <= 4 && type >= AWAKEN && type <= SAKURA_CONDENSE
                && finitePosition(x, y, z) && finitePosition(endX, endY, endZ)
                && (type < SAKURA_SWING
                ? sakura == null && (type < GROUND_SWORD || soul == 4)
                : soul == 3 && sakura != null && sakura.valid()
                && (type <= SAKURA_HIT ? sakura.stage() <= 6
                : sakura.stage() == type - 4));
    }

    private double squaredSpan() {
        return (x - endX) * (x - endX) + (y - endY) * (y - endY) + (z - endZ) * (z - endZ);
    }

    /**
     * Each coordinate must be finite. The first and third must be within 30,000,000 in magnitude,
     * and the second within 4096.
     */
    private static boolean finitePosition(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                && Math.abs(x) <= 30_000_000 && Math.abs(z) <= 30_000_000
                && Math.abs(y) <= 4096;
    }

    public static void encode(AwakenedBladeVfxPacket value, FriendlyByteBuf buf) {
        // Soul and type are written as single bytes, which decode reads back unsigned.
        buf.writeByte(value.soul);
        buf.writeByte(value.type);
        buf.writeDouble(value.x);
        buf.writeDouble(value.y);
        buf.writeDouble(value.z);
        buf.writeDouble(value.endX);
        buf.writeDouble(value.endY);
        buf.writeDouble(value.endZ);
        buf.m_130130_(value.variant);
        // A presence flag comes before the cue so that decode knows whether to read one.
        buf.writeBoolean(value.sakura != null);
        if (value.sakura != null) {
            SakuraCue cue = value.sakura;
            buf.m_130077_(cue.owner());
            // The blade id is limited to 128 characters here and in decode, the same limit valid
            // enforces.
            buf.m_130072_(cue.bladeId(), 128);
            buf.writeByte(cue.slot());
            buf.m_130085_(cue.dimension());
            buf.writeByte(cue.stage());
            buf.writeLong(cue.sequence());
            buf.writeLong(cue.actionAt());
            buf.m_130130_(cue.targetId());
        }
    }

    public static AwakenedBladeVfxPacket decode(FriendlyByteBuf buf) {
        int soul = buf.readUnsignedByte();
        int type = buf.readUnsignedByte();
        double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
        double ex = buf.readDouble(), ey = buf.readDouble(), ez = buf.readDouble();
        int variant = buf.m_130242_();
        // The cue fields are read inline in the order encode wrote them. This works because Java
        // evaluates constructor arguments left to right.
        SakuraCue cue = buf.readBoolean() ? new SakuraCue(buf.m_130259_(), buf.m_130136_(128),
                buf.readUnsignedByte(), buf.m_130281_(), buf.readUnsignedByte(),
                buf.readLong(), buf.readLong(), buf.m_130242_()) : null;
        return new AwakenedBladeVfxPacket(soul, type, x, y, z, ex, ey, ez, variant, cue);
    }

    public static void handle(AwakenedBladeVfxPacket value, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // Invalid packets are marked handled and dropped without queuing any work.
        if (!value.valid()) {
            ctx.setPacketHandled(true);
            return;
        }
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AwakenedBladeVfxClient.spawn(value)));
        ctx.setPacketHandled(true);
    }
}
