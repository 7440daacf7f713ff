// Stand-in for Minecraft's Level: its entities, box queries, game time and Forge's join event.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final boolean clientSide;
    /** isClientSide */
    public final boolean f_46443_;
    public final RandomSource random = f_46441_;
    /** The overworld's key: the launcher runs that level only. */
    public static final net.minecraft.resources.ResourceKey<Level> f_46428_ = net.minecraft.resources.ResourceKey.m_135785_(
            net.minecraft.core.registries.Registries.f_256858_, new net.minecraft.resources.ResourceLocation("overworld"));
    private final WorldBorder border = new WorldBorder();
    private final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Positions whose block or block entity changed for the client (sendBlockUpdated); the launcher carries them over. */
    public final Set<BlockPos> blockUpdates = new LinkedHashSet<>();

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
        this.f_46443_ = clientSide;
    }

    /** getBlockState: air where nothing was placed. */
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }

    /** setBlock: the old block's onRemove, then the new state and, for an entity block, its new block entity. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        // onRemove runs on both sides here, always with moving false, where Minecraft's chunk
        // calls it on the server only.
        old.m_60734_().m_6810_(old, this, pos, state, false);
        if (!old.m_60713_(state.m_60734_())) {
            BlockEntity removed = blockEntities.remove(pos);
            if (removed != null) removed.setRemoved();
        }
        if (state.m_60713_(Blocks.f_50016_)) blocks.remove(pos); else blocks.put(pos, state);
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null) entity.setBlockState(state);
        else if (state.m_60734_() instanceof EntityBlock block && (entity = block.m_142194_(pos, state)) != null) {
            entity.setLevel(this);
            blockEntities.put(pos, entity);
        }
        // Sent whatever the flags and with no neighbour updates, unlike Minecraft, which sends it
        // only with flag 2 and updates neighbours with flag 1.
        m_7260_(pos, old, state, flags);
        return true;
    }

    /** destroyBlock: air in its place (the old block's onRemove drops what it holds). */
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    /** Every block entity of the level. */
    public java.util.Collection<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }

    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** isLoaded: every position of this one level is. */
    public boolean m_46805_(BlockPos pos) { return true; }

    /** sendBlockUpdated */
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) { if (!clientSide) blockUpdates.add(pos); }

    public boolean m_5776_() { return clientSide; }
    public long m_46467_() { return gameTime; }
    public long getGameTime() { return m_46467_(); }
    public void setGameTime(long time) { gameTime = time; }
    public abstract MinecraftServer m_7654_();
    public abstract RegistryAccess m_9598_();
    public DamageSources m_269111_() { return damageSources; }

    /** addFreshEntity: joins unless a listener of EntityJoinLevelEvent cancels it. */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) return false;
        entities.add(entity);
        return true;
    }

    public List<Entity> entities() {
        entities.removeIf(Entity::m_213877_);
        return List.copyOf(entities);
    }

    /** getEntities(except, box) */
    public List<Entity> m_45933_(Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities()) if (e != except && e.m_20191_().m_82381_(box)) found.add(e);
        return found;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities())
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities()) if (e.m_19879_() == id) return e;
        return null;
    }

    /** Ticks the level: its time and every entity in it. */
    public void tick() {
        gameTime++;
        for (Entity e : entities()) if (!e.m_213877_()) e.m_8119_();
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return f_46428_; }
    /** players */
    public List<? extends Player> m_6907_() { return m_6443_(Player.class, INFINITE, p -> true); }
    /**
     * players() lists only players whose box meets this one, where Minecraft lists every player of
     * the level.
     */
    private static final AABB INFINITE = new AABB(-3.0E7, -4096, -3.0E7, 3.0E7, 4096, 3.0E7);
    /** getPlayerByUUID */
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    /**
     * clip: the level's only blocks are its floor, everything below y = 0 (where entities stand); a
     * ray that goes down into it stops on its top, and one starting inside it stops at once.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        // The context's block and fluid modes and its entity are ignored here; Minecraft's clip
        // walks the real block and fluid shapes along the ray.
        Vec3 from = context.getFrom(), to = context.getTo();
        if (from.f_82480_ < 0) return new BlockHitResult(from, net.minecraft.core.Direction.UP, BlockPos.m_274446_(from), true);
        // A miss always faces UP here, where Minecraft's faces back toward the ray's start.
        if (to.f_82480_ >= 0) return BlockHitResult.miss(to, net.minecraft.core.Direction.UP, BlockPos.m_274446_(to));
        Vec3 hit = from.m_165921_(to, from.f_82480_ / (from.f_82480_ - to.f_82480_));
        return new BlockHitResult(new Vec3(hit.f_82479_, 0, hit.f_82481_), net.minecraft.core.Direction.UP,
                BlockPos.m_274561_(hit.f_82479_, -0.5, hit.f_82481_), false);
    }
    /** noCollision: only a box reaching into the floor collides */
    public boolean m_45772_(AABB box) { return box.f_82289_ >= 0; }
    /**
     * The entity is ignored and only the floor counts, where Minecraft's noCollision also tests
     * other entities' collision boxes and the world border.
     */
    public boolean m_45756_(Entity entity, AABB box) { return m_45772_(box); }
    public WorldBorder m_6857_() { return border; }
    /** build height: minimum, maximum */
    public int m_141937_() { return -64; }
    /**
     * Both heights are fixed here, where Minecraft reads them from the level's dimension type.
     */
    public int m_151558_() { return 320; }
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }
    /** hasChunk, isLoaded: every chunk is loaded */
    public boolean m_7232_(int x, int z) { return true; }

    private boolean raining;
    /** isRainingAt: the launcher's weather is the same everywhere */
    public boolean m_46758_(BlockPos pos) { return raining; }
    public void setRaining(boolean value) { raining = value; }
}
