// Stand-in for Minecraft's SimpleCraftingRecipeSerializer: makes a special crafting recipe from its id and the JSON's "category".
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public class SimpleCraftingRecipeSerializer<T extends CustomRecipe> implements RecipeSerializer<T> {
    private final Factory<T> constructor;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor) { this.constructor = constructor; }

    /** "category" names a CraftingBookCategory in lower case; absent means MISC. */
    @Override
    public T fromJson(ResourceLocation id, JsonObject json) {
        // An unknown name throws IllegalArgumentException here, unlike Minecraft, which falls back
        // to MISC.
        CraftingBookCategory category = json != null && json.has("category")
                ? CraftingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(Locale.ROOT))
                : CraftingBookCategory.MISC;
        return constructor.create(id, category);
    }

    @FunctionalInterface
    public interface Factory<T extends CustomRecipe> {
        T create(ResourceLocation id, CraftingBookCategory category);
    }
}
