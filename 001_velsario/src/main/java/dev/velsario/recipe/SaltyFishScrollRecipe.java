/*
 * Crafts the salty fish forging scroll from a fixed 3 by 3 layout. matches tests slot i of the
 * grid against PATTERN entry i for all nine slots, so the layout can't be shifted or mirrored and
 * every slot must be filled. The result is always a new scroll from ForgingScrolls.create,
 * whatever exact stacks are in the grid. The same PATTERN list also feeds m_7527_, so the
 * displayed ingredients and the matching rule can't drift apart.
 */
package dev.velsario.recipe;

import dev.velsario.forging.ForgingScrolls;
import dev.velsario.registry.ModRecipes;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class SaltyFishScrollRecipe extends CustomRecipe {
    private static final Ingredient PAPER = Ingredient.m_43929_(Items.f_42516_);
    private static final Ingredient BONE = Ingredient.m_43929_(Items.f_42500_);
    /**
     * Ordered row by row as slots 0–8: PAPER at 0, 2, 6 and 8, BONE at 3 and 5. Slot 1 accepts
     * either of two items.
     */
    private static final List<Ingredient> PATTERN = List.of(
            PAPER, Ingredient.m_43929_(Items.f_42526_, Items.f_42527_), PAPER,
            BONE, Ingredient.m_43929_(Items.f_42532_), BONE,
            PAPER, Ingredient.m_43929_(Items.f_42401_), PAPER
    );

    public SaltyFishScrollRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    @Override
    public boolean matches(CraftingContainer grid, Level level) {
        // The slot-to-pattern mapping only holds for a 3 by 3 grid, so any other size fails before
        // indexing.
        if (grid.m_39347_() != 3 || grid.m_39346_() != 3) return false;
        for (int slot = 0; slot < PATTERN.size(); slot++) {
            if (!PATTERN.get(slot).test(grid.m_8020_(slot))) return false;
        }
        return true;
    }

    /**
     * The grid is ignored; the output is the same fresh scroll that m_8043_ returns.
     */
    @Override public ItemStack assemble(CraftingContainer grid, RegistryAccess access) { return m_8043_(access); }
    @Override public ItemStack m_8043_(RegistryAccess access) { return ForgingScrolls.create(ForgingScrolls.Kind.SALTY_FISH); }
    @Override public NonNullList<Ingredient> m_7527_() {
        // The list is filled in PATTERN order, so entry i still lines up with grid slot i.
        NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
        ingredients.addAll(PATTERN);
        return ingredients;
    }
    /**
     * Unlike the ingot recipe, this one accepts only an exact 3 by 3 grid.
     */
    @Override public boolean m_8004_(int width, int height) { return width == 3 && height == 3; }
    @Override public RecipeSerializer<?> m_7707_() { return ModRecipes.SALTY_FISH_SCROLL.get(); }
}
