// Stand-in for Forge's PacketDistributor: which players a server message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity ->
            entity.m_20194_() == null ? List.of() : List.copyOf(entity.m_20194_().m_6846_().m_11314_()));
    /**
     * Unlike Forge's NEAR, this never drops the point's excluded player and never checks dim.
     */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(point ->
            point.server().m_6846_().m_11314_().stream().filter(p ->
                    p.m_20275_(point.x(), point.y(), point.z()) <= point.r() * point.r()).toList());

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> argument) { return new PacketTarget(() -> players.apply(argument.get())); }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {}

    /** A point and radius; the launcher's single server is implied. */
    public record TargetPoint(ServerPlayer excluded, double x, double y, double z, double r, ResourceKey<Level> dim) {
        public TargetPoint(double x, double y, double z, double r, ResourceKey<Level> dim) { this(null, x, y, z, r, dim); }

        net.minecraft.server.MinecraftServer server() { return net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer(); }
    }
}
