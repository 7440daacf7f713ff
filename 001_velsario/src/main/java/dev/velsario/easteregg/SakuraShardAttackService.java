/*
 * Runs server-side cherry-blossom shard attacks for a supported blade. Melee hits record a
 * per-player Owner binding and a last target, and concerto or condensed requests queue a Pending
 * shot that the player tick later launches as a summoned sword from a clear launch point. Each
 * live sword is tracked in FLIGHTS with its owner, binding, target and damage budget; the server
 * tick expires stale ones, while the impact, attack, hurt and damage handlers keep it off anything
 * but its target and clamp its damage. Dance pulses and secondary hits deal damage directly under
 * a thread-local budget that the hurt and damage handlers enforce. Cancel, logout, death and
 * dimension change clear a player's state.
 */
package dev.velsario.easteregg;

import dev.velsario.combat.InheritedCombatDamage;
import dev.velsario.config.GameplayConfig;
import dev.velsario.network.AwakenedBladeVfxPacket;
import dev.velsario.network.ModNetwork;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Registered on the Forge event bus for the blade_tetra mod; every member is static and the
 * constructor is private.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class SakuraShardAttackService {
    /**
     * MAX_PROJECTILES caps FLIGHTS across all players, and PER_PLAYER caps one player's live
     * swords when a shot launches. PROJECTILE_TTL is both the condensed-shot cooldown and the age
     * in ticks after which serverTick discards a flight.
     */
    private static final String MARK="blade_tetra_sakura_concerto"; private static final int MAX_PROJECTILES=256; private static final int PER_PLAYER=4,PROJECTILE_TTL=30;
    /**
     * A shot queued for a later tick. fireDue launches it only on fireAt or the tick after, toward
     * target from the chosen side, and drops it if the blade's stance no longer equals dispersed.
     */
    private record Pending(LivingEntity target,float damage,long fireAt,boolean right,boolean dispersed){}
    // Binds the shard state to the held blade, selected slot and dimension it was created with.
    private static final class Owner{final ItemStack blade;final int slot;final ResourceKey<Level> dimension;long nextAt,blockedUntil,nextCondensedAt;int cursor;boolean right;Pending pending;LivingEntity lastTarget;long targetAt;Owner(ServerPlayer p,ItemStack b){blade=b;slot=p.m_150109_().f_35977_;dimension=p.m_9236_().m_46472_();}
        /**
         * The stack is compared by identity, so a different stack in the main hand breaks the
         * binding even if it is equal. A mismatch makes tick cancel the player's attacks and drop
         * the Owner.
         */
        boolean matches(ServerPlayer p){return p.m_6084_()&&p.m_21205_()==blade&&slot==p.m_150109_().f_35977_&&dimension.equals(p.m_9236_().m_46472_())&&SakuraStanceController.supported(blade);}}
    /**
     * One launched sword. binding is the exact Owner object at launch, budget caps the damage it
     * may deal, and at is the launch tick used for the age limit.
     */
    private record Flight(ServerPlayer owner,Owner binding,LivingEntity target,float budget,long at,boolean dispersed){}

    /**
     * Holds the budget of the direct hurt call running on this thread. dancePulse and secondary
     * save the previous value and restore it afterward, so a nested call doesn't lose the outer
     * budget.
     */
    private static final ThreadLocal<DamageBudget> SA_BUDGET=new ThreadLocal<>();
    // Caps the total damage a single secondary hit may deal to its intended target.
    private static final class DamageBudget{
        final ServerPlayer owner;final LivingEntity target;float remaining;
        DamageBudget(ServerPlayer owner,LivingEntity target,float amount){this.owner=owner;this.target=target;remaining=amount;}
        /**
         * Applies only to the owner's own secondary-marked sources hitting the intended victim, so
         * other damage raised during the call is neither clamped nor counted.
         */
        boolean matches(DamageSource source,LivingEntity victim){return source.m_7640_()==owner&&target==victim&&SoulLegacyDamageGuard.isSecondary(source);}
    }

    /**
     * OWNERS is keyed by player UUID. FLIGHTS is keyed by the sword entity itself and is the only
     * record linking a sword to its owner and target.
     */
    private static final Map<UUID,Owner> OWNERS=new HashMap<>(); private static final Map<EntityAbstractSummonedSword,Flight> FLIGHTS=new HashMap<>();
    /**
     * Distance is compared squared, so 12*12 means within 12 blocks. Players, allies in either
     * direction, tamables, animals, villagers, golems, water and ambient creatures are refused;
     * what remains must be in sight and be either an Enemy or a Mob whose m_5448_ or m_21188_ is
     * this player.
     */
    public static boolean validTarget(ServerPlayer p,LivingEntity t){return p!=t&&t.m_6084_()&&!t.m_213877_()&&p.m_9236_()==t.m_9236_()&&!(t instanceof Player)&&!p.m_7307_(t)&&!t.m_7307_(p)&&!(t instanceof TamableAnimal)&&!(t instanceof Animal)&&!(t instanceof AbstractVillager)&&!(t instanceof AbstractGolem)&&!(t instanceof WaterAnimal)&&!(t instanceof AmbientCreature)&&p.m_20280_(t)<=12*12&&p.m_142582_(t)&&(t instanceof Enemy||(t instanceof Mob mob&&(mob.m_5448_()==p||mob.m_21188_()==p)));}
    /**
     * A missing or stale Owner is replaced, which resets its cooldowns, cursor and side and drops
     * any pending shot.
     */
    public static void targetHit(ServerPlayer p,ItemStack blade,LivingEntity target){if(!validTarget(p,target))return;Owner o=OWNERS.get(p.m_20148_());if(o==null||!o.matches(p)){o=new Owner(p,blade);OWNERS.put(p.m_20148_(),o);}o.lastTarget=target;o.targetAt=p.m_9236_().m_46467_();}

    /**
     * NaN, infinite, zero or negative damage records nothing.
     */
    public static void remember(ServerPlayer p,net.minecraft.world.item.ItemStack blade,LivingEntity target,float damage){if(Float.isFinite(damage)&&damage>0f)targetHit(p,blade,target);}
    /**
     * Unlike concerto, this needs an existing matching Owner and never creates one. The budget is
     * 20% of attack, so attack 15 gives 3. The shot fires 4 ticks later, the next condensed shot
     * waits 30 ticks, and the launch side alternates. It is refused if no launch point exists now,
     * and fireDue searches for one again at fire time.
     */
    public static void condensedShot(ServerPlayer p,ItemStack blade,LivingEntity target){if(!SakuraStanceController.supported(blade)||SakuraStanceController.dispersed(blade)||!validTarget(p,target))return;Owner o=OWNERS.get(p.m_20148_());if(o==null||!o.matches(p))return;long now=p.m_9236_().m_46467_();if(now<o.nextCondensedAt||o.pending!=null||SakuraRecallService.active(p)||FLIGHTS.size()>=MAX_PROJECTILES)return;float budget=AwakenedAttackScaling.attack(p)*0.20f;if(budget<=0||overhead(p,target,o.right)==null)return;o.nextCondensedAt=now+PROJECTILE_TTL;o.pending=new Pending(target,budget,now+4L,o.right,false);o.right=!o.right;SoulActivityService.triggered(p,blade,SoulLegacyState.Legacy.SENBONZAKURA);}
    private static boolean recallTarget(ServerPlayer p,LivingEntity target){return SakuraRecallService.valid(p,target);}

    /**
     * A target remembered within the last 100 ticks wins if the recall service still accepts it.
     * Otherwise the result is the nearest accepted Mob within 8 blocks of the player's box by
     * squared distance, or null.
     */
    private static LivingEntity recallTarget(ServerPlayer p,Owner o){long age=p.m_9236_().m_46467_()-o.targetAt;if(age>=0&&age<=100&&o.lastTarget!=null&&recallTarget(p,o.lastTarget))return o.lastTarget;return p.m_284548_().m_6443_(Mob.class,p.m_20191_().m_82400_(8),t->recallTarget(p,t)).stream().min(Comparator.comparingDouble(p::m_20280_)).orElse(null);}
    /**
     * The Owner is fetched before cancel, so cancel clears its pending shot and sets the 15-tick
     * block on that same object before it is checked for staleness. A null target is passed on to
     * the recall service when none was found.
     */
    public static LivingEntity recall(ServerPlayer p,ItemStack blade){if(!SakuraStanceController.supported(blade)||!SakuraStanceController.dispersed(blade))return null;Owner o=OWNERS.get(p.m_20148_());cancel(p);if(o==null||!o.matches(p)){o=new Owner(p,blade);OWNERS.put(p.m_20148_(),o);}LivingEntity target=recallTarget(p,o);return SakuraRecallService.start(p,blade,target)?target:null;}

    /**
     * fireDue runs first, so a shot due now launches and frees the pending slot before the gates
     * are checked. The cursor wraps over LOGICAL_SHARDS to pick the cue variant. The shot fires
     * FIRE_TICK minus tempo ticks later, and the next concerto waits the larger of that delay and
     * the configured interval minus tempo; a delay of 6 against 8 gives nextAt of now+8. The shot
     * is marked dispersed, so it launches only while the blade stays dispersed.
     */
    public static void concerto(ServerPlayer p,ItemStack blade,LivingEntity target){if(!SakuraEndlessFlow.eligible(blade)||SakuraInfiniteDanceSA.active(p,blade)||!validTarget(p,target))return;Owner o=OWNERS.get(p.m_20148_());if(o==null||!o.matches(p)){o=new Owner(p,blade);OWNERS.put(p.m_20148_(),o);}long now=p.m_9236_().m_46467_();fireDue(p,o,now);if(now<o.nextAt||now<o.blockedUntil||o.pending!=null||FLIGHTS.size()>=MAX_PROJECTILES)return;float attack=AwakenedAttackScaling.attack(p),budget=(float)(attack*GameplayConfig.SAKURA_CONCERTO_FRACTION.get());int tempo=AwakenedAttackScaling.tempoStep(attack);if(budget<=0)return;Vec3 hi=overhead(p,target,o.right);if(hi==null)return;int logical=o.cursor++%SakuraShardAttackRules.LOGICAL_SHARDS;boolean right=o.right;o.right=!o.right;int delay=SakuraShardAttackRules.FIRE_TICK-tempo;o.nextAt=now+Math.max(delay,GameplayConfig.SAKURA_CONCERTO_INTERVAL.get()-tempo);o.pending=new Pending(target,budget,now+delay,right,true);SoulActivityService.triggered(p,blade,SoulLegacyState.Legacy.SENBONZAKURA);cue(p,blade,1,SakuraShardAttackRules.concertoVariant(logical,right,tempo),hi,target.m_19879_(),now);}
    /**
     * Deals one stage's damage in equal pulses during the infinite dance, hitting the target
     * directly with no projectile.
     */
    public static void dancePulse(ServerPlayer p,ItemStack blade,int stage,int elapsed){
        ISlashBladeState state=blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        if(state==null||!SakuraInfiniteDanceSA.active(p,blade))return;
        Entity targetEntity=state.getTargetEntity(p.m_9236_());
        // The blade state's locked target is used only if it passes validTarget.
        LivingEntity selected=targetEntity instanceof LivingEntity living&&validTarget(p,living)?living:null;
        Owner fallback=OWNERS.get(p.m_20148_());
        // Falls back to the melee-remembered target only if it was recorded within 40 ticks and
        // still passes validTarget.
        if(selected==null&&fallback!=null&&fallback.matches(p)&&p.m_9236_().m_46467_()-fallback.targetAt<=40&&fallback.lastTarget!=null&&validTarget(p,fallback.lastTarget))selected=fallback.lastTarget;
        LivingEntity target=selected;
        // The stage cue goes out on the first tick even with no target. It is then aimed 3.5
        // blocks along the player's view from the eyes, with a target id of -1.
        if(elapsed==0)cue(p,blade,stage,0,target==null?p.m_146892_().m_82549_(p.m_20154_().m_82490_(3.5)):target.m_20191_().m_82399_(),target==null?-1:target.m_19879_(),p.m_9236_().m_46467_());
        if(target==null||!SakuraShardAttackRules.pulse(stage,elapsed))return;
        // Stage damage is split evenly, so attack 20 with a stage fraction of 0.5 over 4 pulses
        // gives 2.5 per pulse.
        float damage=(float)(AwakenedAttackScaling.attack(p)*GameplayConfig.SAKURA_SA_STAGE_FRACTION.get()/SakuraShardAttackRules.pulseCount(stage));
        DamageBudget previous=SA_BUDGET.get();SA_BUDGET.set(new DamageBudget(p,target,damage));
        // The budget equals the damage passed to the hurt call, so the hurt and damage handlers
        // cap what lands at that amount even if other modifiers raise it. The finally block
        // restores the outer budget even if the hurt call throws.
        try{InheritedCombatDamage.apply(()->SoulLegacyDamageGuard.apply(()->target.m_6469_(p.m_269291_().m_269075_(p),damage)));}finally{if(previous==null)SA_BUDGET.remove();else SA_BUDGET.set(previous);}
    }

    /**
     * Makes the same budgeted direct hit as a dance pulse, but with the caller's damage and no
     * target or stance checks.
     */
    static void secondary(ServerPlayer p,LivingEntity target,float damage){
        DamageBudget previous=SA_BUDGET.get();SA_BUDGET.set(new DamageBudget(p,target,damage));
        try{InheritedCombatDamage.apply(()->SoulLegacyDamageGuard.apply(()->target.m_6469_(p.m_269291_().m_269075_(p),damage)));}finally{if(previous==null)SA_BUDGET.remove();else SA_BUDGET.set(previous);}
    }

    /**
     * Does nothing if the blade has no tag or a blank "id". The packet carries the eye origin, the
     * end point, the variant and a cue naming the player, blade id, slot, dimension, stage, a
     * fresh sequence number, tick and target id. It goes to the player and to everyone tracking
     * them only if it validates.
     */
    public static void cue(ServerPlayer p,ItemStack blade,int stage,int variant,Vec3 end,int target,long at){CompoundTag tag=blade.m_41783_();if(tag==null||tag.m_128461_("id").isBlank())return;Vec3 origin=p.m_146892_();AwakenedBladeVfxPacket packet=new AwakenedBladeVfxPacket(SoulLegacyState.Legacy.SENBONZAKURA.ordinal(),AwakenedBladeVfxPacket.SAKURA_SWING,origin.f_82479_,origin.f_82480_,origin.f_82481_,end.f_82479_,end.f_82480_,end.f_82481_,variant,new AwakenedBladeVfxPacket.SakuraCue(p.m_20148_(),tag.m_128461_("id"),p.m_150109_().f_35977_,p.m_9236_().m_46472_().m_135782_(),stage,SakuraCombatVisuals.nextSequence(),at,target));if(packet.valid())ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(()->p),packet);}
    /**
     * Requires a matching Owner and counts only flights launched under this same Owner object, so
     * flights from an earlier binding don't count.
     */
    public static boolean hasPendingAttack(ServerPlayer p){Owner o=OWNERS.get(p.m_20148_());return o!=null&&o.matches(p)&&(o.pending!=null||SakuraRecallService.active(p)||FLIGHTS.values().stream().anyMatch(f->f.owner==p&&f.binding==o));}
    /**
     * Looser than hasPendingAttack: the Owner need not match, and any live flight of the player
     * blocks, even with no Owner at all.
     */
    public static boolean switchBlocked(ServerPlayer p){Owner o=OWNERS.get(p.m_20148_());return o!=null&&(o.pending!=null||SakuraRecallService.active(p))||FLIGHTS.values().stream().anyMatch(f->f.owner==p);}
    /**
     * Besides stopping recall and dropping the queued shot, this blocks new concerto shots for 15
     * ticks and discards every sword this player has in flight.
     */
    public static void cancel(ServerPlayer p){SakuraRecallService.cancel(p);Owner o=OWNERS.get(p.m_20148_());if(o!=null){o.pending=null;o.blockedUntil=p.m_9236_().m_46467_()+15;}FLIGHTS.entrySet().removeIf(e->{if(e.getValue().owner==p){e.getKey().m_146870_();return true;}return false;});}
    /**
     * Acts only in the END phase for server players. A stale binding cancels everything and
     * forgets the Owner instead of firing.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){if(e.phase!=TickEvent.Phase.END||!(e.player instanceof ServerPlayer p))return;Owner o=OWNERS.get(p.m_20148_());long now=p.m_9236_().m_46467_();if(o==null)return;if(!o.matches(p)){cancel(p);OWNERS.remove(p.m_20148_());return;}fireDue(p,o,now);}
    /**
     * The pending shot is cleared before any check, so a shot that fails one is dropped, not
     * retried. It must fire on fireAt or the tick after, and both the eye-to-launch and the
     * launch-to-target segments must be free of block colliders. The sword has no pierce and flies
     * at speed 3 with no spread toward the target's centre. It needs its FLIGHTS entry, because
     * hurt zeroes and attack cancels a marked sword that has none.
     */
    private static void fireDue(ServerPlayer p,Owner o,long now){Pending pending=o.pending;if(pending==null||now<pending.fireAt)return;o.pending=null;if(SakuraStanceController.dispersed(o.blade)!=pending.dispersed||SakuraInfiniteDanceSA.active(p,o.blade)||!validTarget(p,pending.target)||now>pending.fireAt+1L||FLIGHTS.size()>=MAX_PROJECTILES||FLIGHTS.values().stream().filter(f->f.owner==p).count()>=PER_PLAYER)return;Vec3 origin=overhead(p,pending.target,pending.right);if(origin==null)return;Vec3 end=pending.target.m_20191_().m_82399_();if(p.m_9236_().m_45547_(new ClipContext(p.m_146892_(),origin,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p)).m_6662_()!=HitResult.Type.MISS||p.m_9236_().m_45547_(new ClipContext(origin,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p)).m_6662_()!=HitResult.Type.MISS)return;EntityAbstractSummonedSword sword=new EntityAbstractSummonedSword(SlashBlade.RegistryEvents.SummonedSword,p.m_9236_());sword.m_146884_(origin);sword.m_5602_(p);sword.setColor(16754382);sword.setDamage(pending.damage);sword.setPierce((byte)0);sword.setNoClip(false);sword.getPersistentData().m_128379_(MARK,true);SoulLegacyDamageGuard.markSecondary(sword);InheritedCombatDamage.mark(sword);Vec3 l=end.m_82546_(origin).m_82541_();sword.m_6686_(l.f_82479_,l.f_82480_,l.f_82481_,3.0F,0);FLIGHTS.put(sword,new Flight(p,o,pending.target,pending.damage,now,pending.dispersed));if(!p.m_9236_().m_7967_(sword))FLIGHTS.remove(sword);}

    /**
     * Launches a slower, weaker sword tagged as a locator, with damage of 5% of attack at speed
     * 1.3, from the caller's origin; only the origin-to-target segment is checked. The hurt and
     * damage handlers leave the target at least 1 health, so at 5 health it takes at most 4.
     * serverTick discards it once recall stops charging.
     */
    static void locator(ServerPlayer p,LivingEntity target,Vec3 origin,float attack){Owner o=OWNERS.get(p.m_20148_());if(o==null||!o.matches(p)||!SakuraRecallService.valid(p,target)||FLIGHTS.size()>=MAX_PROJECTILES||FLIGHTS.values().stream().filter(f->f.owner==p).count()>=PER_PLAYER)return;Vec3 end=target.m_20191_().m_82399_();if(p.m_9236_().m_45547_(new ClipContext(origin,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p)).m_6662_()!=HitResult.Type.MISS)return;EntityAbstractSummonedSword sword=new EntityAbstractSummonedSword(SlashBlade.RegistryEvents.SummonedSword,p.m_9236_());sword.getPersistentData().m_128379_("blade_tetra_sakura_locator",true);sword.m_146884_(origin);sword.m_5602_(p);sword.setColor(16754382);sword.setDamage(attack*0.05F);sword.setPierce((byte)0);sword.setNoClip(false);sword.getPersistentData().m_128379_(MARK,true);SoulLegacyDamageGuard.markSecondary(sword);InheritedCombatDamage.mark(sword);Vec3 l=end.m_82546_(origin).m_82541_();sword.m_6686_(l.f_82479_,l.f_82480_,l.f_82481_,1.3F,0);FLIGHTS.put(sword,new Flight(p,o,target,attack*0.05F,p.m_9236_().m_46467_(),false));if(!p.m_9236_().m_7967_(sword))FLIGHTS.remove(sword);}
    // Picks a free launch point above or beside the target that both the player and the target can be reached from.
    private static Vec3 overhead(ServerPlayer p,LivingEntity target,boolean right){Vec3 center=target.m_20191_().m_82399_(),side=new Vec3(-p.m_20154_().f_82481_,0,p.m_20154_().f_82479_).m_82541_().m_82490_(right?1:-1);for(Vec3 c:List.of(center.m_82520_(0,target.m_20206_()*0.5+0.6,0).m_82549_(side.m_82490_(0.25)),center.m_82549_(side.m_82490_(1.1)).m_82520_(0,0.35,0))){if(!p.m_284548_().m_46805_(BlockPos.m_274446_(c)))continue;AABB box=new AABB(c,c).m_82400_(0.12);if(!p.m_9236_().m_45772_(box))continue;if(p.m_9236_().m_45547_(new ClipContext(p.m_146892_(),c,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p)).m_6662_()!=HitResult.Type.MISS||p.m_9236_().m_45547_(new ClipContext(c,center,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p)).m_6662_()!=HitResult.Type.MISS)continue;return c;}return null;}
    /**
     * A flight ends, and its sword is discarded, when the sword is gone, a locator's recall stops
     * charging, the binding no longer matches, the target becomes invalid, the stance has flipped,
     * or it is older than 30 ticks.
     */
    @SubscribeEvent public static void serverTick(TickEvent.ServerTickEvent e){if(e.phase!=TickEvent.Phase.END)return;FLIGHTS.entrySet().removeIf(entry->{EntityAbstractSummonedSword s=entry.getKey();Flight f=entry.getValue();if(s.m_213877_()||(s.getPersistentData().m_128471_("blade_tetra_sakura_locator")&&!SakuraRecallService.charging(f.owner))||!f.binding.matches(f.owner)||!validTarget(f.owner,f.target)||SakuraStanceController.dispersed(f.binding.blade)!=f.dispersed||f.owner.m_9236_().m_46467_()-f.at>PROJECTILE_TTL){s.m_146870_();return true;}return false;});}
    /**
     * Runs first among handlers. Block hits pass untouched, but an entity hit on anything other
     * than the flight's valid target cancels the impact and discards the sword.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void impact(ProjectileImpactEvent e){if(!(e.getProjectile() instanceof EntityAbstractSummonedSword s)||!s.getPersistentData().m_128471_(MARK))return;Flight f=FLIGHTS.get(s);if(e.getRayTraceResult() instanceof EntityHitResult hit&&(f==null||hit.m_82443_()!=f.target||!validTarget(f.owner,f.target))){e.setCanceled(true);s.m_146870_();}}
    /**
     * Repeats the flight checks at the moment of attack, so a sword whose state changed since the
     * last server tick cannot hurt anything.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void attack(LivingAttackEvent e){Entity direct=e.getSource().m_7640_();if(!(direct instanceof EntityAbstractSummonedSword s)||!s.getPersistentData().m_128471_(MARK))return;Flight f=FLIGHTS.get(s);if(f==null||(s.getPersistentData().m_128471_("blade_tetra_sakura_locator")&&!SakuraRecallService.charging(f.owner))||e.getEntity()!=f.target||!f.binding.matches(f.owner)||SakuraStanceController.dispersed(f.binding.blade)!=f.dispersed||!validTarget(f.owner,f.target))e.setCanceled(true);}
    /**
     * Runs last, so it clamps the final amount. The thread-local budget only caps here, without
     * spending; a marked sword with no flight deals 0.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void hurt(LivingHurtEvent e){DamageBudget b=SA_BUDGET.get();if(b!=null&&b.matches(e.getSource(),e.getEntity()))e.setAmount(Math.min(e.getAmount(),b.remaining));if(e.getSource().m_7640_() instanceof EntityAbstractSummonedSword s&&s.getPersistentData().m_128471_(MARK)){Flight f=FLIGHTS.get(s);e.setAmount(f==null?0:Math.min(e.getAmount(),f.budget));if(s.getPersistentData().m_128471_("blade_tetra_sakura_locator"))e.setAmount(Math.min(e.getAmount(),Math.max(0,e.getEntity().m_21223_()-1)));}}
    /**
     * The budget is spent here: a budget of 6 hit twice for 4 accepts 4, then 2, leaving 0. The
     * flight and locator caps are applied again to the amount that remains after armour and other
     * reductions.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void damage(LivingDamageEvent e){DamageBudget b=SA_BUDGET.get();if(b!=null&&b.matches(e.getSource(),e.getEntity())){float accepted=Math.max(0,Math.min(e.getAmount(),b.remaining));e.setAmount(accepted);b.remaining-=accepted;}if(e.getSource().m_7640_() instanceof EntityAbstractSummonedSword s&&s.getPersistentData().m_128471_(MARK)){Flight f=FLIGHTS.get(s);e.setAmount(f==null?0:Math.min(e.getAmount(),f.budget));if(s.getPersistentData().m_128471_("blade_tetra_sakura_locator"))e.setAmount(Math.min(e.getAmount(),Math.max(0,e.getEntity().m_21223_()-1)));}}
    /**
     * Logging out stops the player's shots and forgets their binding.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){if(e.getEntity() instanceof ServerPlayer p){cancel(p);OWNERS.remove(p.m_20148_());}}
    /**
     * Only player deaths reset state; a dying target is handled by validTarget checks instead.
     */
    @SubscribeEvent public static void death(LivingDeathEvent e){if(e.getEntity() instanceof ServerPlayer p){cancel(p);OWNERS.remove(p.m_20148_());}}

    /**
     * The binding stores the dimension, so it is dropped on any dimension change.
     */
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e){if(e.getEntity() instanceof ServerPlayer p){cancel(p);OWNERS.remove(p.m_20148_());}}
    /**
     * The maps are only cleared; swords still in a level are not discarded here.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent e){OWNERS.clear();FLIGHTS.clear();}
    private SakuraShardAttackService(){}
}
