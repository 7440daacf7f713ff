// Stand-in for the blade mod's blade state: the blade's move, its art, its timing and flags,
// with the defaults that move it (a click, a timeout, a charge release).
package mods.flammpfeil.slashblade.capability.slashblade;

import java.util.Map;
import java.util.Optional;

import mods.flammpfeil.slashblade.event.BladeMotionEvent;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public interface ISlashBladeState {
    /** Charge ticks before a release is an art; up to JUST_TICKS after it is a just release. */
    int CHARGE_TICKS = 10;
    int JUST_TICKS = 14;

    ItemStack getStack();
    boolean isBroken();
    void setBroken(boolean broken);
    boolean isSealed();
    void setSealed(boolean sealed);
    String getTranslationKey();
    void setTranslationKey(String key);
    ResourceLocation getComboSeq();
    void setComboSeq(ResourceLocation combo);
    ResourceLocation getComboRoot();
    void setComboRoot(ResourceLocation root);
    ResourceLocation getSlashArtsKey();
    void setSlashArtsKey(ResourceLocation art);
    long getLastActionTime();
    void setLastActionTime(long time);
    float getBaseAttackModifier();
    void setBaseAttackModifier(float attack);
    int getMaxDamage();
    void setMaxDamage(int damage);
    int getDamage();
    void setDamage(int damage);
    Optional<ResourceLocation> getModel();
    void setModel(ResourceLocation model);
    Optional<ResourceLocation> getTexture();
    void setTexture(ResourceLocation texture);
    /** The special effects the blade carries. */
    java.util.List<ResourceLocation> getSpecialEffects();
    /** The colour of its summoned swords and slash effects. */
    int getColorCode();
    boolean isEffectColorInverse();
    /** How it is carried when not in hand. */
    mods.flammpfeil.slashblade.client.renderer.CarryType getCarryType();
    /** The model's offset in hand. */
    net.minecraft.world.phys.Vec3 getAdjust();
    boolean isDefaultBewitched();
    void setDefaultBewitched(boolean bewitched);
    /** A copy of the state as saved. */
    CompoundTag serializeNBT();
    /** Whether the blade is taking a click into its own combo right now. */
    boolean onClick();
    void setOnClick(boolean click);

    default long getElapsedTime(LivingEntity user) { return user.m_9236_().m_46467_() - getLastActionTime(); }

    private static ComboState combo(ResourceLocation id) {
        ComboState state = id == null ? null : ComboStateRegistry.REGISTRY.get().getValue(id);
        return state != null ? state : ComboStateRegistry.NONE.get();
    }

    /** Enters a move: BladeMotionEvent, then the move and the time it started, then the move's click action. */
    default void updateComboSeq(LivingEntity user, ResourceLocation next) {
        if (MinecraftForge.EVENT_BUS.post(new BladeMotionEvent(user, next))) return;
        setComboSeq(next);
        setLastActionTime(user.m_9236_().m_46467_());
        boolean click = onClick();
        setOnClick(true);
        try {
            combo(next).clickAction(user);
        } finally {
            setOnClick(click);
        }
    }

    /** Follows timeouts from the current move: each one asks NextOfTimeOutComboEvent. */
    default Map.Entry<Integer, ResourceLocation> resolvCurrentComboStateTicks(LivingEntity user) {
        ResourceLocation current = getComboSeq() == null ? ComboStateRegistry.NONE.getId() : getComboSeq();
        for (int guard = 0; guard < 16; guard++) {
            ComboState state = combo(current);
            if (state.getLoop() || getElapsedTime(user) <= state.getTimeoutTicks()) break;
            SlashBladeEvent.NextOfTimeOutComboEvent event = new SlashBladeEvent.NextOfTimeOutComboEvent(
                    getStack(), this, user, state.getNextOfTimeout(user));
            if (MinecraftForge.EVENT_BUS.post(event) || event.getNextCombo() == null
                    || event.getNextCombo().equals(current)) break;
            updateComboSeq(user, event.getNextCombo());
            current = getComboSeq();
        }
        return Map.entry((int) getElapsedTime(user), current);
    }

    default ResourceLocation resolvCurrentComboState(LivingEntity user) {
        return resolvCurrentComboStateTicks(user).getValue();
    }

    default ResourceLocation progressCombo(LivingEntity user) { return progressCombo(user, false); }

    /**
     * A click: the next move (from the root when idle), NextComboEvent, then that move's click. A
     * virtual click only tells the move a click would enter.
     */
    default ResourceLocation progressCombo(LivingEntity user, boolean virtual) {
        ResourceLocation current = resolvCurrentComboState(user);
        boolean idle = current.equals(ComboStateRegistry.NONE.getId()) || current.equals(ComboStateRegistry.STANDBY.getId());
        ResourceLocation next = combo(idle && getComboRoot() != null ? getComboRoot() : current).getNext(user);
        SlashBladeEvent.NextComboEvent event = new SlashBladeEvent.NextComboEvent(getStack(), this, user, next);
        MinecraftForge.EVENT_BUS.post(event);
        next = event.getNextCombo();
        if (next == null || next.equals(current) && !combo(next).getLoop()) return current;
        if (virtual) return next;
        updateComboSeq(user, next);
        return next;
    }

    default SlashArts getSlashArts() {
        SlashArts art = getSlashArtsKey() == null ? null : SlashArtsRegistry.REGISTRY.get().getValue(getSlashArtsKey());
        return art != null ? art : SlashArtsRegistry.JUDGEMENT_CUT.get();
    }

    /** A charge released after elapsed ticks: the art's move, announced by PerformSlashArtEvent. */
    default ResourceLocation doChargeAction(LivingEntity user, int elapsed) {
        if (elapsed < CHARGE_TICKS || isBroken()
                || MinecraftForge.EVENT_BUS.post(new SlashBladeEvent.ChargeActionEvent(user, elapsed, this)))
            return ComboStateRegistry.NONE.getId();
        SlashArts.ArtsType type = elapsed <= JUST_TICKS ? SlashArts.ArtsType.Jackpot : SlashArts.ArtsType.Success;
        ResourceLocation combo = getSlashArts().doArts(type, user);
        SlashBladeEvent.PerformSlashArtEvent perform = new SlashBladeEvent.PerformSlashArtEvent(user, elapsed, this, combo, type);
        if (combo == null || MinecraftForge.EVENT_BUS.post(perform)) return ComboStateRegistry.NONE.getId();
        combo = perform.getComboState();
        if (!combo.equals(ComboStateRegistry.NONE.getId())) updateComboSeq(user, combo);
        return combo;
    }

    /** The entity the blade has locked on, by its id; -1 for none. */
    int getTargetEntityId();
    void setTargetEntityId(int id);

    default Entity getTargetEntity(Level level) { return getTargetEntityId() < 0 ? null : level.m_6815_(getTargetEntityId()); }
}
