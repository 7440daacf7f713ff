// Stand-in for Minecraft's CustomRecipe: a crafting recipe whose matching and result are code, not a JSON pattern.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class CustomRecipe {
    private final ResourceLocation id;
    private final CraftingBookCategory category;

    protected CustomRecipe(ResourceLocation id, CraftingBookCategory category) {
        this.id = id;
        this.category = category;
    }

    public ResourceLocation getId() { return id; }

    public CraftingBookCategory category() { return category; }

    public abstract boolean matches(CraftingContainer grid, Level level);

    public abstract ItemStack assemble(CraftingContainer grid, RegistryAccess access);

    /** What stays in the grid after crafting: nothing, by default. */
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer grid) {
        // Every slot is left empty, unlike Minecraft, which by default keeps each ingredient's
        // crafting remainder, such as the bucket of a milk bucket.
        return NonNullList.m_122780_(grid.m_6643_(), ItemStack.f_41583_);
    }

    /** The result shown by the recipe book: none for a custom recipe. */
    public ItemStack m_8043_(RegistryAccess access) { return ItemStack.f_41583_; }

    /** The ingredients shown by the recipe book: none for a custom recipe. */
    public NonNullList<Ingredient> m_7527_() { return NonNullList.m_122779_(); }

    /** Whether a grid of width by height is big enough. */
    public abstract boolean m_8004_(int width, int height);

    /** Special recipes are kept out of the recipe book. */
    public boolean m_5598_() { return true; }

    public abstract RecipeSerializer<?> m_7707_();
}
