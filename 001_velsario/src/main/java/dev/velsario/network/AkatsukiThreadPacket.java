/*
 * Carries one blood-thread update from server to client: owner, binding, dimension, sequence, age,
 * phase, fuel and up to four targets. encode and decode write and read the fields in the same
 * order. decode rejects an oversized target count before building the list. handle drops invalid
 * packets and queues AkatsukiThreadVisual.accept to run on the client only.
 */
package dev.velsario.network;

import dev.velsario.client.AkatsukiThreadVisual;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record AkatsukiThreadPacket(UUID owner, UUID binding, ResourceLocation dimension, long sequence,
                                   long age, AkatsukiThreadPacket.Phase phase, float fuel,
                                   List<AkatsukiThreadPacket.Target> targets) {

    public enum Phase { BURN, BIND, SNAP, MIST, RETURN, END, DEFLECT }

    public record Target(int id, Vec3 center, float width, float height) {}

    /**
     * Sequence must be positive, age 0 to 2400, and fuel finite within [0, 1]. There may be at
     * most 4 targets. Each target needs a non-negative id and a finite center within 30,000,000 on
     * the first and third axes and 4096 on the second, with width in (0, 16] and height in (0,
     * 32].
     */
    public boolean valid() {
        return owner != null && binding != null && dimension != null
                && sequence > 0L && age >= 0L && age <= 2400L && phase != null
                && Float.isFinite(fuel) && fuel >= 0F && fuel <= 1F
                && targets != null && targets.size() <= 4
                && targets.stream().allMatch(target -> target.id >= 0 && target.center != null
                && Double.isFinite(target.center.f_82479_) && Double.isFinite(target.center.f_82480_) && Double.isFinite(target.center.f_82481_)
                && Math.abs(target.center.f_82479_) <= 30_000_000 && Math.abs(target.center.f_82481_) <= 30_000_000
                && Math.abs(target.center.f_82480_) <= 4096
                && Float.isFinite(target.width) && target.width > 0F && target.width <= 16F
                && Float.isFinite(target.height) && target.height > 0F && target.height <= 32F);
    }

    public static void encode(AkatsukiThreadPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.owner);
        buf.m_130077_(packet.binding);
        buf.m_130085_(packet.dimension);
        buf.writeLong(packet.sequence);
        buf.m_130103_(packet.age);
        buf.m_130068_(packet.phase);
        buf.writeFloat(packet.fuel);
        // The target count is one byte, which decode reads back unsigned as 0 to 255.
        buf.writeByte(packet.targets.size());
        for (Target target : packet.targets) {
            buf.m_130130_(target.id);
            buf.writeDouble(target.center.f_82479_);
            buf.writeDouble(target.center.f_82480_);
            buf.writeDouble(target.center.f_82481_);
            buf.writeFloat(target.width);
            buf.writeFloat(target.height);
        }
    }

    public static AkatsukiThreadPacket decode(FriendlyByteBuf buf) {
        UUID owner = buf.m_130259_();
        UUID binding = buf.m_130259_();
        ResourceLocation dimension = buf.m_130281_();
        long seq = buf.readLong();
        long age = buf.m_130258_();
        Phase phase = buf.m_130066_(Phase.class);
        float fuel = buf.readFloat();
        int count = buf.readUnsignedByte();
        // Checked before the list is allocated, so a count of 5 to 255 throws instead of reading
        // further targets.
        if (count > 4) throw new IllegalArgumentException("Too many blood-thread targets");
        ArrayList<Target> targets = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            targets.add(new Target(buf.m_130242_(),
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    buf.readFloat(), buf.readFloat()));
        }
        // List.copyOf gives the record an unmodifiable target list.
        return new AkatsukiThreadPacket(owner, binding, dimension, seq, age, phase, fuel, List.copyOf(targets));
    }

    /**
     * Packets that fail valid are still marked handled, so they are consumed without any client
     * work.
     */
    public static void handle(AkatsukiThreadPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        if (packet.valid()) {
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> AkatsukiThreadVisual.accept(packet)));
        }
        ctx.setPacketHandled(true);
    }
}
