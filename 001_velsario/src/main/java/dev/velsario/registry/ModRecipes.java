/*
 * Registers the serializers for two special crafting recipes under blade_tetra. Each is a
 * SimpleCraftingRecipeSerializer that builds its recipe through the constructor reference, so the
 * recipe classes must keep a constructor of that shape.
 */
package dev.velsario.registry;

import dev.velsario.recipe.NamedBladeIngotRecipe;
import dev.velsario.recipe.SaltyFishScrollRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "blade_tetra");

    /**
     * Recipe data names this serializer by its id, blade_tetra:named_blade_ingot, so renaming it
     * orphans that data.
     */
    public static final RegistryObject<RecipeSerializer<NamedBladeIngotRecipe>> NAMED_BLADE_INGOT =
            SERIALIZERS.register("named_blade_ingot", () -> new SimpleCraftingRecipeSerializer<>(NamedBladeIngotRecipe::new));
    public static final RegistryObject<RecipeSerializer<SaltyFishScrollRecipe>> SALTY_FISH_SCROLL =
            SERIALIZERS.register("salty_fish_scroll", () -> new SimpleCraftingRecipeSerializer<>(SaltyFishScrollRecipe::new));

    private ModRecipes() {
    }
}
