/*
 * Carries one stage of a blade recall (start, stage, release, hit, bloom or cancel) for a blade in
 * a slot, with its timing, tier, target, anchor, height and release length. valid() bounds every
 * field, and handle drops a failing packet before anything is queued. A passing one is queued and,
 * on the client only, handed to SakuraCombatVisualController.acceptRecall. encode and decode keep
 * the same field order and the same 128-character limit on bladeId.
 */
package dev.velsario.network;

import dev.velsario.client.sakura.SakuraCombatVisualController;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SakuraRecallPacket(UUID owner, String bladeId, int slot, ResourceLocation dimension,
                                 long sequence, long started, long at, Kind kind, int tier,
                                 int target, Vec3 anchor, float height, int releaseTicks) {

    public enum Kind { START, STAGE, RELEASE, HIT, BLOOM, CANCEL }

    public boolean valid() {
        // at must lie between started and started + 180: with started = 100, at = 250 passes (gap
        // 150), while at = 300 fails (gap 200). Slot must be 0–8 and tier 0–3.
        return owner != null && bladeId != null && !bladeId.isBlank() && bladeId.length() <= 128
                && slot >= 0 && slot < 9 && dimension != null && sequence > 0L
                && started >= 0L && at >= started && at - started <= 180L
                && kind != null && tier >= 0 && tier <= 3 && target >= 0
                && anchor != null && Double.isFinite(anchor.f_82479_)
                && Double.isFinite(anchor.f_82480_) && Double.isFinite(anchor.f_82481_)
                && Math.abs(anchor.f_82479_) <= 3.0e7D && Math.abs(anchor.f_82481_) <= 3.0e7D
                && Math.abs(anchor.f_82480_) <= 4096.0D
                && Float.isFinite(height) && height >= 0.2F && height <= 16.0F
                && releaseTicks >= 32 && releaseTicks <= 128;
    }

    public static void encode(SakuraRecallPacket p, FriendlyByteBuf b) {
        b.m_130077_(p.owner);
        b.m_130072_(p.bladeId, 128);
        // slot and tier go out as one byte each and come back through readUnsignedByte, so they
        // only survive the round trip for 0–255; valid() keeps them well inside that.
        b.writeByte(p.slot);
        b.m_130085_(p.dimension);
        b.writeLong(p.sequence);
        b.writeLong(p.started);
        b.writeLong(p.at);
        b.m_130068_(p.kind);
        b.writeByte(p.tier);
        b.m_130130_(p.target);
        b.writeDouble(p.anchor.f_82479_);
        b.writeDouble(p.anchor.f_82480_);
        b.writeDouble(p.anchor.f_82481_);
        b.writeFloat(p.height);
        b.m_130130_(p.releaseTicks);
    }

    public static SakuraRecallPacket decode(FriendlyByteBuf b) {
        return new SakuraRecallPacket(b.m_130259_(), b.m_130136_(128), b.readUnsignedByte(),
                b.m_130281_(), b.readLong(), b.readLong(), b.readLong(), b.m_130066_(Kind.class),
                b.readUnsignedByte(), b.m_130242_(),
                new Vec3(b.readDouble(), b.readDouble(), b.readDouble()), b.readFloat(),
                b.m_130242_());
    }

    public static void handle(SakuraRecallPacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // Unlike the mirror packet, validity is checked here, before queueing, so a bad packet
        // never reaches the work queue.
        if (p.valid()) ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SakuraCombatVisualController.acceptRecall(p)));
        ctx.setPacketHandled(true);
    }
}
