// Stand-in for Forge's LivingBreatheEvent: each tick decides whether a living entity can breathe and how much air it loses or regains.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingBreatheEvent extends LivingEvent {
    private boolean canBreathe;
    private int consumeAirAmount;
    private int refillAirAmount;

    public LivingBreatheEvent(LivingEntity entity, boolean canBreathe, int consumeAirAmount, int refillAirAmount) {
        super(entity);
        this.canBreathe = canBreathe;
        this.consumeAirAmount = consumeAirAmount;
        this.refillAirAmount = refillAirAmount;
    }

    public boolean canBreathe() { return canBreathe; }
    public void setCanBreathe(boolean canBreathe) { this.canBreathe = canBreathe; }
    /**
     * Both air amounts are read-only here; Forge also has setters for them.
     */
    public int getConsumeAirAmount() { return consumeAirAmount; }
    public int getRefillAirAmount() { return refillAirAmount; }
}
