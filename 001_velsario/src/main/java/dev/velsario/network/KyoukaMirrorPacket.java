/*
 * Carries one mirror-effect event: session, player, weapon and target ids, a target number, two
 * resource locations, start and action times, a yaw, an anchor point, a stop flag and an item
 * appearance. encode writes the fields in a fixed order and decode reads them back in exactly that
 * order, so the two must always change together. handle queues the work for the game thread,
 * checks valid() there, and on the client only passes the packet to KyoukaMirrorRenderer.accept.
 */
package dev.velsario.network;

import dev.velsario.client.kyouka.KyoukaMirrorRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record KyoukaMirrorPacket(UUID session, UUID player, UUID weapon, UUID target, int targetId,
                                 ResourceLocation dimension, ResourceLocation combo, long started,
                                 long action, float yaw, Vec3 anchor, boolean stop, ItemStack appearance) {

    public static void encode(KyoukaMirrorPacket p, FriendlyByteBuf b) {
        b.m_130077_(p.session);
        b.m_130077_(p.player);
        b.m_130077_(p.weapon);
        b.m_130077_(p.target);
        b.m_130130_(p.targetId);
        b.m_130085_(p.dimension);
        b.m_130085_(p.combo);
        b.writeLong(p.started);
        b.writeLong(p.action);
        b.writeFloat(p.yaw);
        // The anchor goes out as three separate doubles, which decode rebuilds into a new Vec3 in
        // the same order.
        b.writeDouble(p.anchor.f_82479_);
        b.writeDouble(p.anchor.f_82480_);
        b.writeDouble(p.anchor.f_82481_);
        b.writeBoolean(p.stop);
        b.m_130055_(p.appearance);
    }

    public static KyoukaMirrorPacket decode(FriendlyByteBuf b) {
        // Java evaluates constructor arguments left to right, so each read lines up with the write
        // at the same position in encode.
        return new KyoukaMirrorPacket(b.m_130259_(), b.m_130259_(), b.m_130259_(), b.m_130259_(),
                b.m_130242_(), b.m_130281_(), b.m_130281_(), b.readLong(), b.readLong(), b.readFloat(),
                new Vec3(b.readDouble(), b.readDouble(), b.readDouble()), b.readBoolean(), b.m_130267_());
    }

    public boolean valid() {
        // Rejects negative times or target id and any NaN or infinite yaw or anchor coordinate, so
        // the renderer never receives such values.
        return started >= 0L && action >= 0L && targetId >= 0
                && Float.isFinite(yaw) && Double.isFinite(anchor.f_82479_)
                && Double.isFinite(anchor.f_82480_) && Double.isFinite(anchor.f_82481_);
    }

    public static void handle(KyoukaMirrorPacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            if (p.valid()) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KyoukaMirrorRenderer.accept(p));
        });
        // Marked handled at once; the validity check happens later inside the queued task.
        context.setPacketHandled(true);
    }
}
