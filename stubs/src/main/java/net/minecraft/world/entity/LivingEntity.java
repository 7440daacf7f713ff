// Stand-in for Minecraft's LivingEntity: health, attributes, hands and effects, with Forge's
// living events on tick, hurt, knockback and death; on the server the main-hand stack's attribute
// modifiers follow the stack held.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import java.util.LinkedHashMap;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private boolean usingItem;
    /** The main-hand stack whose modifiers are on the attributes, as it was when they went on. */
    private ItemStack lastMainHand = ItemStack.f_41583_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        Attributes.bootstrap();
        net.minecraft.world.entity.ai.attributes.AttributeSupplier defaults = DEFAULT_ATTRIBUTES.get(type);
        if (defaults != null) defaults.values().forEach((attribute, value) -> m_21051_(attribute).m_22100_(value));
        health = m_21233_();
    }

    /** getAttribute */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }
    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0F, Math.min(value, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public boolean m_21224_() { return health <= 0F; }
    @Override public boolean m_6084_() { return super.m_6084_() && !dead && health > 0F; }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    /** getMainHandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack getMainHandItem() { return m_21205_(); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    /** getItemInHand */
    public ItemStack m_21120_(net.minecraft.world.InteractionHand hand) {
        return hand == net.minecraft.world.InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }
    /** isUsingItem */
    public boolean m_6117_() { return usingItem; }
    public void setUsingItem(boolean using) { usingItem = using; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        for (MobEffectInstance effect : java.util.List.copyOf(effects.values()))
            if (!effect.tick()) m_21195_(effect.getEffect());
        // Out of water an entity breathes and regains air; Forge's event may say otherwise.
        net.minecraftforge.event.entity.living.LivingBreatheEvent breathe =
                new net.minecraftforge.event.entity.living.LivingBreatheEvent(this, !m_20069_(), 1, 4);
        MinecraftForge.EVENT_BUS.post(breathe);
        if (breathe.canBreathe()) m_20301_(Math.min(m_6062_(), m_20146_() + breathe.getRefillAirAmount()));
        else m_20301_(m_20146_() - breathe.getConsumeAirAmount());
        if (!m_9236_().m_5776_()) detectEquipmentUpdates();
        m_8107_();
    }

    /**
     * aiStep, where the entity moves last in its tick. Aloft, it falls as from rest under the game's gravity
     * of 0.08 a tick: its fall distance grows though it stays where it is (nothing moves it, and no fall
     * damage is dealt); grounded, it is reset.
     */
    public void m_8107_() {
        if (m_20096_()) f_19789_ = 0F;
        else if (!m_20068_()) f_19789_ += 0.08F;
    }

    /** Once the main-hand stack changed, the old stack's main-hand modifiers come off and the new one's go on. */
    private void detectEquipmentUpdates() {
        ItemStack held = m_21205_();
        // Only the main hand is compared here and no LivingEquipmentChangeEvent is posted, whereas
        // the game checks every equipment slot, so armour and off-hand modifiers never go on in
        // this stub.
        if (ItemStack.m_41728_(lastMainHand, held)) return;
        lastMainHand.getAttributeModifiers(EquipmentSlot.MAINHAND).forEach((attribute, m) -> m_21051_(attribute).m_22120_(m.m_22209_()));
        held.getAttributeModifiers(EquipmentSlot.MAINHAND).forEach((attribute, m) -> {
            m_21051_(attribute).m_22120_(m.m_22209_());
            m_21051_(attribute).m_22118_(m);
        });
        lastMainHand = held.m_41777_();
    }

    /** hurt: Forge's attack, hurt and damage events, then health, knockback and death. */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Unlike the game, nothing reduces the amount between the events: no invulnerability
        // frames, armour, enchantments or absorption apply, and f_19802_ is never set or read.
        if (m_9236_() == null || m_9236_().m_5776_() || !m_6084_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0F) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0F) return false;
        m_21153_(health - damage.getAmount());
        if (source.m_7639_() instanceof LivingEntity living) lastHurtByMob = living;
        if (source.m_7639_() != null) {
            Entity attacker = source.m_7639_();
            m_147240_(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        }
        if (m_21224_() && !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            dead = true;
            m_146870_();
        } else if (m_21224_()) {
            m_21153_(1F);
        }
        return true;
    }

    /** knockback: Forge's knockback event, then the push away from (x, z). */
    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
        if (strength <= 0) return;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(event.getRatioX(), 0, event.getRatioZ()).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2 - push.f_82479_,
                m_20096_() ? Math.min(0.4, motion.f_82480_ / 2 + strength) : motion.f_82480_,
                motion.f_82481_ / 2 - push.f_82481_);
        f_19812_ = true;
    }

    /** The base attribute values of each entity type, filled by EntityAttributeCreationEvent. */
    public static final Map<EntityType<? extends LivingEntity>, net.minecraft.world.entity.ai.attributes.AttributeSupplier> DEFAULT_ATTRIBUTES = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private LivingEntity lastHurtByMob;
    /** invulnerableTime */
    public int f_19802_;
    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_, f_20884_, f_20885_, f_20886_;

    /** hasEffect, getEffect */
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public java.util.Collection<MobEffectInstance> m_21220_() { return effects.values(); }
    /** addEffect: replaces the effect, and its attribute modifiers, with the new instance. */
    public boolean m_7292_(MobEffectInstance instance) {
        // Unlike the game, an existing effect is replaced outright rather than merged to keep the
        // stronger or longer one, no Forge applicable or added event is posted, and true is always
        // returned.
        m_21195_(instance.getEffect());
        effects.put(instance.getEffect(), instance);
        instance.getEffect().m_19485_().forEach((attribute, modifier) -> m_21051_(attribute).m_22118_(modifier));
        return true;
    }
    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        // No Forge remove event is posted here, unlike the game, where cancelling it keeps the
        // effect.
        MobEffectInstance removed = effects.remove(effect);
        if (removed == null) return false;
        effect.m_19485_().forEach((attribute, modifier) -> m_21051_(attribute).m_22120_(modifier.m_22209_()));
        return true;
    }
    /** getLastHurtByMob */
    public LivingEntity m_21188_() { return lastHurtByMob; }
    /** hasLineOfSight: no blocks stand in the way here, so any entity within 128 blocks */
    public boolean m_142582_(Entity other) { return other.m_9236_() == m_9236_() && m_20280_(other) < 128 * 128; }
    /** stopUsingItem */
    public void m_5810_() { setUsingItem(false); }
    public boolean m_5803_() { return false; }
    /** isFullyFrozen */
    public boolean m_146890_() { return false; }
}
