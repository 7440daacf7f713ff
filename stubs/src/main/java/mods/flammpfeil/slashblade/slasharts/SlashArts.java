// Stand-in for the blade mod's SlashArts: the combo a released art starts, by release type.
package mods.flammpfeil.slashblade.slasharts;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SlashArts {
    public static final ResourceKey<Registry<SlashArts>> REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("slashblade", "slash_arts"));

    public enum ArtsType { Fail, Success, Jackpot, Super }

    private final Function<LivingEntity, ResourceLocation> comboState;
    private Function<LivingEntity, ResourceLocation> comboStateJust;
    private Function<LivingEntity, ResourceLocation> comboStateSuper;
    private int proudSoulCost = 20;

    public SlashArts(Function<LivingEntity, ResourceLocation> comboState) {
        this.comboState = comboState;
        this.comboStateJust = comboState;
        this.comboStateSuper = comboState;
    }

    public SlashArts setComboStateJust(Function<LivingEntity, ResourceLocation> just) { comboStateJust = just; return this; }
    public SlashArts setComboStateSuper(Function<LivingEntity, ResourceLocation> superArt) { comboStateSuper = superArt; return this; }
    public SlashArts setProudSoulCost(int cost) { proudSoulCost = cost; return this; }

    /** The combo that this art starts for the release type; null for a failed release. */
    public ResourceLocation doArts(ArtsType type, LivingEntity user) {
        return switch (type) {
            case Fail -> null;
            case Success -> comboState.apply(user);
            case Jackpot -> comboStateJust.apply(user);
            case Super -> comboStateSuper.apply(user);
        };
    }
}
