// Stand-in for the blade mod's ComboState: one move of a blade's combo, with its frames, timing,
// what follows a click and a timeout, and its actions.
package mods.flammpfeil.slashblade.registry.combo;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.util.TimeValueHelper;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ComboState {
    public static final ResourceKey<Registry<ComboState>> REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("slashblade", "combo_state"));

    private int startFrame;
    private int endFrame;
    private int priority;
    private float speed = 1.0F;
    /** Milliseconds the state lasts after its animation. */
    public int timeout;
    private ResourceLocation motionLoc;
    private Function<LivingEntity, ResourceLocation> next = user -> null;
    private Function<LivingEntity, ResourceLocation> nextOfTimeout = user -> null;
    private Consumer<LivingEntity> holdAction = user -> {};
    private Consumer<LivingEntity> tickAction = user -> {};
    private Consumer<LivingEntity> clickAction = user -> {};
    private Consumer<LivingEntity> releaseAction = user -> {};
    private BiConsumer<LivingEntity, LivingEntity> hitEffect = (target, attacker) -> {};
    private boolean loop;
    private boolean aerial;

    /** The ticks the held blade's state has been in its current move. */
    public static long getElapsed(LivingEntity user) {
        return user.m_21205_().getCapability(ItemSlashBlade.BLADESTATE)
                .map(state -> state.getElapsedTime(user)).orElse(0L);
    }

    public int getStartFrame() { return startFrame; }
    public int getEndFrame() { return endFrame; }
    public int getPriority() { return priority; }
    public float getSpeed() { return speed; }
    public ResourceLocation getMotionLoc() { return motionLoc; }
    public boolean getLoop() { return loop; }
    public boolean isAerial() { return aerial; }

    /** Ticks from start to timeout: the animation at its speed, then the timeout. */
    public int getTimeoutTicks() {
        double animation = TimeValueHelper.getMSecFromFrames(Math.abs(endFrame - startFrame)) / speed;
        return (int) Math.ceil((animation + timeout) / 50.0);
    }

    public ResourceLocation getNext(LivingEntity user) { return next.apply(user); }
    public ResourceLocation getNextOfTimeout(LivingEntity user) { return nextOfTimeout.apply(user); }
    public void holdAction(LivingEntity user) { holdAction.accept(user); }
    public void tickAction(LivingEntity user) { tickAction.accept(user); }
    public void clickAction(LivingEntity user) { clickAction.accept(user); }
    public void releaseAction(LivingEntity user) { releaseAction.accept(user); }
    public void hitEffect(LivingEntity target, LivingEntity attacker) { hitEffect.accept(target, attacker); }

    public static class Builder {
        private final ComboState state = new ComboState();

        public static Builder newInstance() { return new Builder(); }

        public Builder startAndEnd(int start, int end) { state.startFrame = start; state.endFrame = end; return this; }
        public Builder priority(int priority) { state.priority = priority; return this; }
        public Builder speed(float speed) { state.speed = speed; return this; }
        public Builder timeout(int timeout) { state.timeout = timeout; return this; }
        public Builder motionLoc(ResourceLocation motion) { state.motionLoc = motion; return this; }
        public Builder next(Function<LivingEntity, ResourceLocation> next) { state.next = next; return this; }
        public Builder nextOfTimeout(Function<LivingEntity, ResourceLocation> next) { state.nextOfTimeout = next; return this; }
        public Builder addHoldAction(Consumer<LivingEntity> action) { state.holdAction = state.holdAction.andThen(action); return this; }
        public Builder addTickAction(Consumer<LivingEntity> action) { state.tickAction = state.tickAction.andThen(action); return this; }
        public Builder clickAction(Consumer<LivingEntity> action) { state.clickAction = action; return this; }
        public Builder releaseAction(Consumer<LivingEntity> action) { state.releaseAction = action; return this; }
        public Builder addHitEffect(BiConsumer<LivingEntity, LivingEntity> effect) { state.hitEffect = state.hitEffect.andThen(effect); return this; }
        public Builder loop() { state.loop = true; return this; }
        public Builder aerial() { state.aerial = true; return this; }
        public ComboState build() { return state; }
    }

    /** A next function that opens only from a frame of the move on; before it the move stays. */
    public static final class TimeoutNext implements Function<LivingEntity, ResourceLocation> {
        private final long ticks;
        private final Function<LivingEntity, ResourceLocation> next;

        private TimeoutNext(long ticks, Function<LivingEntity, ResourceLocation> next) {
            this.ticks = ticks;
            this.next = next;
        }

        public static TimeoutNext buildFromFrame(int frame, Function<LivingEntity, ResourceLocation> next) {
            return new TimeoutNext((long) TimeValueHelper.getTicksFromFrames(frame), next);
        }

        @Override public ResourceLocation apply(LivingEntity user) {
            if (getElapsed(user) >= ticks) return next.apply(user);
            return user.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).map(s -> s.getComboSeq()).orElse(null);
        }
    }

    /** Milliseconds from the start to the timeout: the animation at its speed, then the timeout. */
    public int getTimeoutMS() {
        return (int) (TimeValueHelper.getMSecFromFrames(Math.abs(endFrame - startFrame)) / speed) + timeout;
    }

    /** The id the combo registry holds the state under. */
    public static ResourceLocation getRegistryKey(ComboState state) {
        return mods.flammpfeil.slashblade.registry.ComboStateRegistry.REGISTRY.get().getKey(state);
    }
}
