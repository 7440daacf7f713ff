// Stand-in for Minecraft's Entity: position, motion, level membership, persistent data and
// Forge capabilities (gathered once through AttachCapabilitiesEvent). No physics runs but a living entity's fall distance.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.AttachCapabilitiesEvent;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;

public abstract class Entity implements ICapabilityProvider {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    private int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    /**
     * This starts true here, while Minecraft's entities start with it false.
     */
    private boolean onGround = true;
    private boolean removed;
    private boolean inWater;
    private Entity vehicle;
    private CompoundTag persistentData;
    private List<ICapabilityProvider> capabilities;
    public boolean f_19812_;
    public float f_19789_;
    public int f_19797_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID id) { uuid = id; }
    /** level */
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    public double m_20185_() { return x; }
    public double getX() { return m_20185_(); }
    public double getY(double scale) { return m_20227_(scale); }
    public double getZ() { return m_20189_(); }
    public Level level() { return m_9236_(); }
    public boolean isInWater() { return m_20069_(); }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /** getY(scale): y plus that share of the height */
    public double m_20227_(double scale) { return y + m_20206_() * scale; }
    /** distanceToSqr */
    public double m_20275_(double px, double py, double pz) {
        return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
    }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public float m_20205_() { return type == null ? 0.6F : type.m_20678_(); }
    public float m_20206_() { return type == null ? 1.8F : type.m_20679_(); }
    public float m_20192_() { return m_20206_() * 0.85F; }
    public double m_20188_() { return y + m_20192_(); }
    public AABB m_20191_() {
        double w = m_20205_() / 2;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    /** getLookAngle */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double c = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * c, -Math.sin(pitch), Math.cos(yaw) * c);
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean grounded) { onGround = grounded; }
    public boolean m_20069_() { return inWater; }
    public boolean m_20159_() { return vehicle != null; }
    /**
     * There are no checks here: the entity does not leave a previous vehicle, and nothing can
     * refuse the ride, unlike Minecraft, which also returns whether riding began.
     */
    public void startRiding(Entity vehicle) { this.vehicle = vehicle; vehicle.passengers.add(this); }
    public boolean m_5833_() { return false; }
    public boolean m_6047_() { return false; }
    public void m_6858_(boolean sprinting) {}
    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    /** discard */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    /** tick */
    public void m_8119_() {
        // Only the start-of-tick position is recorded and the tick is counted. Minecraft's tick
        // also updates water and lava contact, fire and portals.
        f_19790_ = f_19854_ = x;
        f_19791_ = f_19855_ = y;
        f_19792_ = f_19856_ = z;
        f_19859_ = yRot;
        f_19797_++;
    }
    /** hurt */
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @SuppressWarnings("unchecked")
    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Capabilities are gathered on the first query here. Forge posts AttachCapabilitiesEvent
        // while the entity is being constructed.
        if (capabilities == null) {
            capabilities = new ArrayList<>();
            AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
            MinecraftForge.EVENT_BUS.post(event);
            capabilities.addAll(event.getCapabilities().values());
        }
        for (ICapabilityProvider provider : capabilities) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " at " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }

    /** xo, yo, zo and xOld, yOld, zOld: the position when this tick began; yRotO likewise. */
    public double f_19790_, f_19791_, f_19792_, f_19854_, f_19855_, f_19856_;
    public float f_19859_;
    /** noPhysics */
    public boolean f_19794_;
    private final List<Entity> passengers = new ArrayList<>();
    private final RandomSource random = RandomSource.m_216327_();
    private boolean noGravity;
    private int airSupply = 300;

    /**
     * The setRemoved method below ignores the reason and only sets a flag. Minecraft records the
     * reason, dismounts riders and tells the level's entity callback.
     */
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    /** setRemoved */
    public void m_142687_(RemovalReason reason) { removed = true; }
    /** setId: the client's copy takes the server's id */
    public void m_20234_(int id) { this.id = id; }
    /** moveTo */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) { m_6034_(x, y, z); yRot = yaw; xRot = pitch; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double m_20238_(Vec3 point) { return m_20275_(point.f_82479_, point.f_82480_, point.f_82481_); }
    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public RandomSource m_217043_() { return random; }
    public DamageSources m_269291_() { return level.m_269111_(); }
    /** isInvisible: nothing makes an entity invisible here */
    public boolean m_20145_() { return false; }
    public void m_20242_(boolean value) { noGravity = value; }
    /** isNoGravity */
    public boolean m_20068_() { return noGravity; }
    /** air supply, its maximum */
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { airSupply = air; }
    public int m_6062_() { return 300; }
    /** isAttackable */
    public boolean m_6097_() { return true; }
    /** isAlliedTo: no teams here */
    public boolean m_7307_(Entity other) { return false; }
    /** skipAttackInteraction */
    public boolean m_7313_(Entity attacker) { return false; }
    /** isInvulnerableTo */
    public boolean m_6673_(DamageSource source) { return false; }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public Entity m_20202_() { return vehicle; }
    /** defineSynchedData, readAdditionalSaveData, addAdditionalSaveData */
    protected void m_8097_() {}
    protected void m_7378_(CompoundTag tag) {}
    protected void m_7380_(CompoundTag tag) {}
}
