// Stand-in for the blade mod's super slash art: a charge held long enough releases the blade's
// art as Super. The release runs inside the lambda that the mixins name (lambda$releaseSSA$6);
// the six lambdas before it keep that index.
package mods.flammpfeil.slashblade.ability;

import java.util.function.Consumer;
import java.util.function.Predicate;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class SuperSlashArts {
    /** Ticks of charge that a super release needs. */
    public static final int SUPER_TICKS = 40;

    private SuperSlashArts() {}

    private static final Predicate<ISlashBladeState> USABLE = state -> !state.isBroken();
    private static final Predicate<ISlashBladeState> UNSEALED = state -> !state.isSealed();
    private static final Predicate<LivingEntity> ALIVE = user -> user.m_6084_();
    private static final Predicate<LivingEntity> SERVER = user -> !user.m_9236_().m_5776_();
    private static final Predicate<Integer> CHARGED = ticks -> ticks >= SUPER_TICKS;
    private static final Consumer<LivingEntity> RESET_FALL = user -> user.f_19789_ = 0F;

    /** Releases the held blade's art as Super after a full charge; the combo it entered, or NONE. */
    public static ResourceLocation releaseSSA(LivingEntity user, int chargeTicks) {
        ResourceLocation[] result = {ComboStateRegistry.NONE.getId()};
        if (!ALIVE.test(user) || !SERVER.test(user) || !CHARGED.test(chargeTicks)) return result[0];
        user.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).filter(USABLE.and(UNSEALED)).ifPresent(state -> {
            ResourceLocation combo = state.getSlashArts().doArts(SlashArts.ArtsType.Super, user);
            if (combo != null && !combo.equals(ComboStateRegistry.NONE.getId())) {
                RESET_FALL.accept(user);
                state.updateComboSeq(user, combo);
                result[0] = combo;
            }
        });
        return result[0];
    }
}
