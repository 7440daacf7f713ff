/*
 * Registers the thunder armor mob effect under the blade_tetra namespace. RaikiriThunderArmor
 * applies and checks it through ARMOR, and the armor state stays active only while the effect is
 * present.
 */
package dev.velsario.easteregg;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class RaikiriThunderArmorEffect extends MobEffect {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "blade_tetra");
    public static final RegistryObject<MobEffect> ARMOR = EFFECTS.register("thunder_armor", RaikiriThunderArmorEffect::new);
    private RaikiriThunderArmorEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x9EE8FF);
        // MULTIPLY_TOTAL with 0.2 scales the attribute's final value by 1.2 while the effect is
        // active; the fixed UUID identifies this modifier.
        m_19472_(Attributes.f_22279_, "7e6e63d9-5dc6-4833-aa3b-b9c41e8d0619", 0.2,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }
}
