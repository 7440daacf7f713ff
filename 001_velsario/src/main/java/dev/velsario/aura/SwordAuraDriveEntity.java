/*
 * Launches and runs the sword aura's drive. A server-side hook on each blade move decides whether
 * to launch. launch builds the drive, gives it its owner and half the owner's attack, aims it
 * along the owner's look and adds it to the level. After that, each m_8119_ call moves the drive
 * by its motion and hurts every live entity other than the owner inside its box, each at most
 * once, as tracked in struck. The drive is removed once f_19797_ reaches LIFETIME; owner and
 * damage are written only by launch.
 */
package dev.velsario.aura;

import dev.velsario.combat.BladeTechniqueHandler;
import dev.velsario.combat.StyleResolver;
import dev.velsario.item.ModularSlashBladeItem;

import java.util.HashSet;
import java.util.Set;

import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * The sword aura's drive, registered as blade_tetra:sword_aura_drive: a crescent of blade energy
 * that a player who knows the aura sends ahead with each ordinary move of a modular blade. It flies
 * straight for its lifetime and hurts each living thing it passes once, as technique damage.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public class SwordAuraDriveEntity extends Entity {
    /** Looked up by id: the entry is registered with blade_tetra's other entity types. */
    private static final RegistryObject<EntityType<SwordAuraDriveEntity>> TYPE = RegistryObject.create(
            new ResourceLocation("blade_tetra", "sword_aura_drive"), Registries.f_256939_, "blade_tetra");
    /**
     * Compared with f_19797_, so a drive lasts 20 calls of m_8119_.
     */
    static final float LIFETIME = 20F;
    /** Blocks a tick: 20 ticks carry the drive 24 blocks. */
    static final double SPEED = 1.2D;
    /** The share of the blade's attack a drive deals. */
    static final float ATTACK_SHARE = 0.5F;
    /**
     * Set only by launch; a drive created any other way has no owner, so it still flies and
     * expires but hurts nothing.
     */
    private LivingEntity owner;
    private float damage;
    /**
     * Entities this drive has already hurt; add returning false stops a second hit on a later step
     * while the target is still inside the box.
     */
    private final Set<Entity> struck = new HashSet<>();

    public SwordAuraDriveEntity(EntityType<? extends SwordAuraDriveEntity> type, Level level) {
        super(type, level);
        // Every drive is marked at construction, before launch sets its owner or damage.
        BladeTechniqueHandler.mark(this);
    }

    /** Ticks a drive lives; the renderer fades it over them. */
    public float lifetime() {
        return LIFETIME;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /** Lowest priority and only for moves that go ahead, so a cancelled move sends nothing. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void motion(BladeMotionEvent event) {
        // Players on the client side, a drive type that is not registered and players without the
        // aura all stop here.
        if (!(event.getEntity() instanceof ServerPlayer player) || !TYPE.isPresent() || !SwordAuraMastery.knows(player)) return;
        ItemStack blade = player.m_21205_();
        // A blade without the blade-state capability counts as broken through orElse(true), so it
        // sends nothing; the move must also pass the filter for the style the blade resolves to.
        if (blade.m_41720_() instanceof ModularSlashBladeItem
                && !blade.getCapability(ItemSlashBlade.BLADESTATE).map(state -> state.isBroken()).orElse(true)
                && SwordAuraMotionFilter.permits(event.getCombo(), StyleResolver.resolve(blade)))
            launch(player, TYPE.get());
    }

    /** Sends a drive from the owner's eyes along its look, with half the owner's attack, which holds the held blade's. */
    static SwordAuraDriveEntity launch(LivingEntity owner, EntityType<SwordAuraDriveEntity> type) {
        SwordAuraDriveEntity drive = type.m_20615_(owner.m_9236_());
        drive.owner = owner;
        // Fixed at launch, not at the hit: an attack of 10 gives a drive that deals 5, even if the
        // blade is swapped afterwards.
        drive.damage = ATTACK_SHARE * (float) owner.m_21133_(Attributes.f_22281_);
        Vec3 look = owner.m_20154_();
        // Lowered by half the drive's m_20206_, so the drive is centred on the owner's m_20188_
        // height instead of resting on it.
        drive.m_6034_(owner.m_20185_(), owner.m_20188_() - drive.m_20206_() / 2, owner.m_20189_());
        drive.m_146922_(owner.m_146908_());
        // With a look vector of length 1, the drive covers 1.2 blocks per step.
        drive.m_20256_(look.m_82490_(SPEED));
        owner.m_9236_().m_7967_(drive);
        return drive;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The drive moves by its stored motion each call, with no drag or collision, so its path
        // stays straight.
        m_146884_(m_20182_().m_82549_(m_20184_()));
        if (!m_9236_().m_5776_() && owner != null) {
            // The owner and dead entities are filtered out; each hit's source is built by
            // m_269104_ from this drive and the owner.
            for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, m_20191_(), e -> e != owner && e.m_6084_())) {
                if (struck.add(target)) target.m_6469_(m_9236_().m_269111_().m_269104_(this, owner), damage);
            }
        }
        // This check comes after the hits, so the last step still deals damage.
        if (f_19797_ >= LIFETIME) m_146870_();
    }
}
