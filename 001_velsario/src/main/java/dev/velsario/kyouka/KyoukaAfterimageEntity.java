/*
 * Mob that KyoukaAfterimages places at a player's departure point to draw hostile mobs away from
 * that player for up to LIFETIME ticks. KyoukaAfterimages creates it, calls configure and keeps it
 * as the owner's single entry. It also supplies the validity, fade, shatter and release logic,
 * while the entity only decides when each is invoked. Each tick on the server it removes itself
 * once invalid, or fades out when its lifetime ends. The first accepted hit from a hostile Mob
 * shatters it, and its removal override hands the mobs it diverted back to the owner.
 */
package dev.velsario.kyouka;

import dev.velsario.easteregg.AwakenedAttackScaling;
import dev.velsario.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class KyoukaAfterimageEntity extends PathfinderMob {
    /** Lifetime in server ticks. */
    public static final int LIFETIME = 60;

    /**
     * Set only by configure; while it is null, KyoukaAfterimages.valid is false and release does
     * nothing.
     */
    ServerPlayer owner;
    ItemStack blade = ItemStack.f_41583_;
    /**
     * Value of f_35977_ from the owner's inventory at configure time; valid compares it with the
     * current value, so any change ends the echo.
     */
    int slot;
    /**
     * Damage given to each mob hit when the echo shatters, fixed at configure time.
     */
    float damage;
    /**
     * Mobs whose target was switched to this echo; KyoukaAfterimages fills it up to four entries
     * and release empties it.
     */
    final List<Mob> diverted = new ArrayList<>(4);
    /**
     * Set before shatter runs, so a second damage call during or after shattering is refused.
     */
    private boolean finished;

    public KyoukaAfterimageEntity(
            EntityType<? extends PathfinderMob> type,
            Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_19794_ = true;
        this.m_21557_(true);
        this.f_21364_ = 0;
    }

    void configure(
            ServerPlayer player,
            ItemStack weapon,
            Vec3 origin,
            float yaw,
            float pitch) {
        owner = player;
        blade = weapon;
        slot = player.m_150109_().f_35977_;
        // Forty percent of the owner's scaled attack: an attack of 10 gives 4.
        damage = AwakenedAttackScaling.attack(player) * 0.4f;
        m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw, pitch);
        // All four fields receive the departure yaw, matching the yaw passed to m_7678_.
        f_20883_ = f_20884_ = f_20885_ = f_20886_ = yaw;
    }

    @Override
    protected void m_8099_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20256_(Vec3.f_82478_);
        // The lifecycle below runs only while f_46443_ is false, the same flag that guards damage
        // handling and release.
        if (m_9236_().f_46443_) return;
        // An invalid echo is removed without the fade visual; one that reaches LIFETIME (60 ticks)
        // fades first through dissolve.
        if (!KyoukaAfterimages.valid(this)) {
            m_146870_();
        } else if (f_19797_ >= LIFETIME) {
            dissolve();
        }
    }

    /**
     * Also called by KyoukaAfterimages.completed when a newer echo replaces this one.
     */
    void dissolve() {
        KyoukaAfterimages.fade(this);
        m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only damage whose source entity is a Mob that hostile accepts can break the echo;
        // players, non-mob sources, zero or negative amounts, and hits after it is finished or
        // invalid are refused.
        if (m_9236_().f_46443_
                || finished
                || amount <= 0
                || !KyoukaAfterimages.valid(this)
                || !(source.m_7639_() instanceof Mob trigger)
                || !KyoukaAfterimages.hostile(this, trigger)) {
            return false;
        }
        // A false result from the Forge attack hook cancels the hit without shattering the echo.
        if (!ForgeHooks.onLivingAttack(this, source, amount))
            return false;
        finished = true;
        KyoukaAfterimages.shatter(this);
        m_146870_();
        return true;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Release runs before the superclass removal so that, on every removal, diverted mobs are
        // retargeted and the ACTIVE entry is dropped.
        if (!m_9236_().f_46443_) KyoukaAfterimages.release(this);
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Mod.EventBusSubscriber(
            modid = "blade_tetra",
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void attributes(EntityAttributeCreationEvent event) {
            event.put(
                    ModEntities.KYOUKA_AFTERIMAGE.get(),
                    Mob.m_21552_()
                            .m_22268_(Attributes.f_22276_, 1)
                            .m_22268_(Attributes.f_22279_, 0)
                            .m_22268_(Attributes.f_22278_, 1)
                            .m_22268_(Attributes.f_22277_, 0)
                            .m_22265_());
        }
    }
}
