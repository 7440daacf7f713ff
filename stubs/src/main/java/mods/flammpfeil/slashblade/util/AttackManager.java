// Stand-in for the blade mod's AttackManager: a slash (DoSlashEvent, then a slash effect whose
// hits land at once, inside the click or tick that made it) and a melee hit (damage from the
// user's attack, which holds the held blade's, its knockback, then HitEvent).
package mods.flammpfeil.slashblade.util;

import java.util.function.Consumer;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

public final class AttackManager {
    private AttackManager() {}

    /** A slash of the held blade: DoSlashEvent may change its damage ratio and knockback. */
    public static EntitySlashEffect doSlash(LivingEntity user, float roll, KnockBacks knockback) {
        return doSlash(user, roll, knockback, Vec3.f_82478_, 1.0);
    }

    /** A slash moved by offset, of the given damage ratio: its first tick, in which it hits, runs at once. */
    private static EntitySlashEffect doSlash(LivingEntity user, float roll, KnockBacks knockback, Vec3 offset, double ratio) {
        ItemStack blade = user.m_21205_();
        ISlashBladeState state = blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        if (state == null || user.m_9236_().m_5776_()) return null;
        boolean critical = user.f_19789_ > 0F && !user.m_20096_();
        SlashBladeEvent.DoSlashEvent event = new SlashBladeEvent.DoSlashEvent(blade, state, user, roll, critical, 1.0, knockback);
        if (MinecraftForge.EVENT_BUS.post(event)) return null;
        EntitySlashEffect slash = new EntitySlashEffect(EntitySlashEffect.TYPE, user.m_9236_());
        slash.setOwner(user);
        slash.setDamage(event.getDamage() * ratio);
        slash.setKnockBack(event.getKnockback());
        Vec3 look = user.m_20154_();
        slash.m_6034_(user.m_20185_() + look.f_82479_ + offset.f_82479_, user.m_20186_() + offset.f_82480_,
                user.m_20189_() + look.f_82481_ + offset.f_82481_);
        user.m_9236_().m_7967_(slash);
        slash.m_8119_();
        return slash;
    }

    /** A melee hit of the user's blade on the target: the user's attack scaled by comboRatio. */
    public static void doMeleeAttack(LivingEntity user, Entity target, boolean forceHit, boolean resetHit, float comboRatio) {
        doManagedAttack(hit -> {
            ItemStack blade = user.m_21205_();
            float damage = (float) (user.m_21133_(Attributes.f_22281_) * comboRatio);
            DamageSource source = user instanceof Player player ? user.m_9236_().m_269111_().m_269075_(player)
                    : user.m_9236_().m_269111_().m_269333_(user);
            if (hit.m_6469_(source, damage) && hit instanceof LivingEntity living) {
                blade.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state ->
                        MinecraftForge.EVENT_BUS.post(new SlashBladeEvent.HitEvent(blade, state, living, user)));
            }
        }, target, forceHit, resetHit);
    }

    public static void doManagedAttack(Consumer<Entity> attack, Entity target, boolean forceHit, boolean resetHit) {
        attack.accept(target);
    }

    /** A slash at a roll, critical or not, of the given damage ratio. */
    public static EntitySlashEffect doSlash(LivingEntity user, float roll, boolean critical, boolean playSound, double ratio) {
        return doSlash(user, roll, Vec3.f_82478_, critical, playSound, ratio);
    }

    /** A slash moved by offset from the user, of the given damage ratio. */
    public static EntitySlashEffect doSlash(LivingEntity user, float roll, Vec3 offset, boolean critical, boolean playSound,
                                            double ratio) {
        return doSlash(user, roll, KnockBacks.cancel, offset, ratio);
    }

    /** A random offset for a rush of slashes: up to half a block sideways and up. */
    public static Vec3 genRushOffset(LivingEntity user) {
        return new Vec3(user.m_217043_().m_188500_() - 0.5, user.m_217043_().m_188500_() * 0.5,
                user.m_217043_().m_188500_() - 0.5);
    }
}
