// Stand-in for the blade mod's blade state, kept in the stack's "bladeState" tag so that a copy
// of the stack carries it.
package mods.flammpfeil.slashblade.capability.slashblade;

import java.util.Optional;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SlashBladeState implements ISlashBladeState {
    private final ItemStack stack;

    public SlashBladeState(ItemStack stack) { this.stack = stack; }

    private CompoundTag tag() {
        CompoundTag root = stack.m_41784_();
        if (!root.m_128441_("bladeState")) root.m_128365_("bladeState", new CompoundTag());
        return root.m_128469_("bladeState");
    }

    private ResourceLocation id(String key) {
        return tag().m_128441_(key) ? ResourceLocation.m_135820_(tag().m_128461_(key)) : null;
    }

    private void id(String key, ResourceLocation value) {
        if (value == null) tag().m_128473_(key); else tag().m_128359_(key, value.toString());
    }

    @Override public ItemStack getStack() { return stack; }
    @Override public boolean isBroken() { return tag().m_128471_("isBroken"); }
    @Override public void setBroken(boolean broken) { tag().m_128379_("isBroken", broken); }
    @Override public boolean isSealed() { return tag().m_128471_("isSealed"); }
    @Override public void setSealed(boolean sealed) { tag().m_128379_("isSealed", sealed); }
    @Override public String getTranslationKey() {
        String key = tag().m_128461_("translationKey");
        return key.isEmpty() ? "item.slashblade.slashblade" : key;
    }
    @Override public void setTranslationKey(String key) { tag().m_128359_("translationKey", key); }
    @Override public ResourceLocation getComboSeq() {
        ResourceLocation combo = id("comboSeq");
        return combo != null ? combo : ComboStateRegistry.NONE.getId();
    }
    @Override public void setComboSeq(ResourceLocation combo) { id("comboSeq", combo); }
    /** Without its own root, a blade starts from standby. */
    @Override public ResourceLocation getComboRoot() {
        ResourceLocation root = id("comboRoot");
        return root != null ? root : ComboStateRegistry.STANDBY.getId();
    }
    @Override public void setComboRoot(ResourceLocation root) { id("comboRoot", root); }
    @Override public ResourceLocation getSlashArtsKey() { return id("slashArts"); }
    @Override public void setSlashArtsKey(ResourceLocation art) { id("slashArts", art); }
    @Override public long getLastActionTime() { return tag().m_128454_("lastActionTime"); }
    @Override public void setLastActionTime(long time) { tag().m_128356_("lastActionTime", time); }
    @Override public float getBaseAttackModifier() { return tag().m_128457_("baseAttackModifier"); }
    @Override public void setBaseAttackModifier(float attack) { tag().m_128350_("baseAttackModifier", attack); }
    /** Without its own, a state has its item's durability. */
    @Override public int getMaxDamage() {
        return tag().m_128441_("maxDamage") ? tag().m_128451_("maxDamage") : stack.m_41720_().m_41462_();
    }
    @Override public void setMaxDamage(int damage) { tag().m_128405_("maxDamage", damage); }
    /** The damage is the stack's own, as the game's durability bar shows it. */
    @Override public int getDamage() { return stack.m_41773_(); }
    @Override public void setDamage(int damage) { stack.m_41721_(damage); }
    @Override public Optional<ResourceLocation> getModel() { return Optional.ofNullable(id("ModelName")); }
    @Override public void setModel(ResourceLocation model) { id("ModelName", model); }
    @Override public Optional<ResourceLocation> getTexture() { return Optional.ofNullable(id("TextureName")); }
    @Override public void setTexture(ResourceLocation texture) { id("TextureName", texture); }
    @Override public java.util.List<ResourceLocation> getSpecialEffects() {
        java.util.List<ResourceLocation> effects = new java.util.ArrayList<>();
        tag().m_128437_("specialEffects", 8).forEach(value -> effects.add(new ResourceLocation(value.m_7916_())));
        return effects;
    }
    @Override public int getColorCode() { return tag().m_128441_("colorCode") ? tag().m_128451_("colorCode") : 0xFF3333FF; }
    @Override public boolean isEffectColorInverse() { return tag().m_128471_("colorInverse"); }
    @Override public mods.flammpfeil.slashblade.client.renderer.CarryType getCarryType() {
        String type = tag().m_128461_("carryType");
        return type.isEmpty() ? mods.flammpfeil.slashblade.client.renderer.CarryType.DEFAULT
                : mods.flammpfeil.slashblade.client.renderer.CarryType.valueOf(type);
    }
    @Override public net.minecraft.world.phys.Vec3 getAdjust() {
        return new net.minecraft.world.phys.Vec3(tag().m_128459_("adjustX"), tag().m_128459_("adjustY"), tag().m_128459_("adjustZ"));
    }
    @Override public boolean isDefaultBewitched() { return tag().m_128471_("defaultBewitched"); }
    @Override public void setDefaultBewitched(boolean bewitched) { tag().m_128379_("defaultBewitched", bewitched); }
    @Override public CompoundTag serializeNBT() { return tag().m_6426_(); }
    @Override public boolean onClick() { return tag().m_128471_("onClick"); }
    @Override public void setOnClick(boolean click) { tag().m_128379_("onClick", click); }

    @Override public int getTargetEntityId() { return tag().m_128441_("TargetEntity") ? tag().m_128451_("TargetEntity") : -1; }
    @Override public void setTargetEntityId(int id) { tag().m_128405_("TargetEntity", id); }
}
