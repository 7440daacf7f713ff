// Stand-in for the blade mod's events about a blade and its state.
package mods.flammpfeil.slashblade.event;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import mods.flammpfeil.slashblade.util.KnockBacks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class SlashBladeEvent extends Event {
    private final ItemStack blade;
    private final ISlashBladeState state;

    public SlashBladeEvent(ItemStack blade, ISlashBladeState state) {
        this.blade = blade;
        this.state = state;
    }

    public ItemStack getBlade() { return blade; }
    public ISlashBladeState getSlashBladeState() { return state; }

    /** A slash about to be made: its damage and knockback may change. */
    @Cancelable
    public static class DoSlashEvent extends SlashBladeEvent {
        private final LivingEntity user;
        private final float roll;
        private final boolean critical;
        private double damage;
        private KnockBacks knockback;

        public DoSlashEvent(ItemStack blade, ISlashBladeState state, LivingEntity user, float roll, boolean critical,
                            double damage, KnockBacks knockback) {
            super(blade, state);
            this.user = user;
            this.roll = roll;
            this.critical = critical;
            this.damage = damage;
            this.knockback = knockback;
        }

        public LivingEntity getUser() { return user; }
        public float getRoll() { return roll; }
        public boolean isCritical() { return critical; }
        public double getDamage() { return damage; }
        public void setDamage(double damage) { this.damage = damage; }
        public KnockBacks getKnockback() { return knockback; }
        public void setKnockback(KnockBacks knockback) { this.knockback = knockback; }
    }

    /** The move that one move leads to, for its user: the base of a click's and a time-out's events. */
    abstract static class NextMoveEvent extends SlashBladeEvent {
        private final LivingEntity user;
        private ResourceLocation next;

        NextMoveEvent(ItemStack blade, ISlashBladeState state, LivingEntity user, ResourceLocation next) {
            super(blade, state);
            this.user = user;
            this.next = next;
        }

        public LivingEntity getUser() { return user; }
        public ResourceLocation getNextCombo() { return next; }
        public void setNextCombo(ResourceLocation next) { this.next = next; }
    }

    /** The move that a click leads to. */
    public static class NextComboEvent extends NextMoveEvent {
        public NextComboEvent(ItemStack blade, ISlashBladeState state, LivingEntity user, ResourceLocation next) {
            super(blade, state, user, next);
        }
    }

    /** The move that follows a timed-out move: its own kind of event, not a click's. */
    @Cancelable
    public static class NextOfTimeOutComboEvent extends NextMoveEvent {
        public NextOfTimeOutComboEvent(ItemStack blade, ISlashBladeState state, LivingEntity user, ResourceLocation next) {
            super(blade, state, user, next);
        }
    }

    /** A slash art released after a charge. */
    @Cancelable
    public static class PerformSlashArtEvent extends SlashBladeEvent {
        private final LivingEntity user;
        private final int elapsed;
        private ResourceLocation comboState;
        private final SlashArts.ArtsType type;

        public PerformSlashArtEvent(LivingEntity user, int elapsed, ISlashBladeState state, ResourceLocation comboState,
                                    SlashArts.ArtsType type) {
            super(user.m_21205_(), state);
            this.user = user;
            this.elapsed = elapsed;
            this.comboState = comboState;
            this.type = type;
        }

        public LivingEntity getEntityLiving() { return user; }
        public int getElapsed() { return elapsed; }
        public ResourceLocation getComboState() { return comboState; }
        public void setComboState(ResourceLocation combo) { comboState = combo; }
        public SlashArts.ArtsType getType() { return type; }
    }

    /** A target hit by the blade. */
    public static class HitEvent extends SlashBladeEvent {
        private final LivingEntity target;
        private final LivingEntity user;

        public HitEvent(ItemStack blade, ISlashBladeState state, LivingEntity target, LivingEntity user) {
            super(blade, state);
            this.target = target;
            this.user = user;
        }

        public LivingEntity getTarget() { return target; }
        public LivingEntity getUser() { return user; }
    }

    /** A released charge, before it becomes an art: cancelled, nothing comes of it. */
    @Cancelable
    public static class ChargeActionEvent extends SlashBladeEvent {
        private final LivingEntity user;
        private final int elapsed;

        public ChargeActionEvent(LivingEntity user, int elapsed, ISlashBladeState state) {
            super(user.m_21205_(), state);
            this.user = user;
            this.elapsed = elapsed;
        }

        public LivingEntity getEntityLiving() { return user; }
        public int getElapsed() { return elapsed; }
    }
}
