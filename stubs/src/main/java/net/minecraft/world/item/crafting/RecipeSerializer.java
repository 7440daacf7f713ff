// Stand-in for Minecraft's RecipeSerializer: reads a recipe of its kind from a recipe JSON file.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T> {
    T fromJson(ResourceLocation id, JsonObject json);
}
