/*
 * Crafts an ingot from a blade surrounded by eight copies of one soul item, and gives the blade
 * back damaged. The grid must be exactly 3 by 3, with an extractable ItemSlashBlade in slot 4 and
 * the SOUL item in every other slot. findBlade checks this shape and is shared by matches,
 * assemble and getRemainingItems. assemble picks the ingot variety from the blade's imprint kind.
 * getRemainingItems puts a single copy of the blade back in the centre slot, with the extraction
 * cost added to its damage.
 */
package dev.velsario.recipe;

import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.NamedBladeIngotEligibility;
import dev.velsario.item.NamedBladeIngotItem;
import dev.velsario.registry.ModItems;
import dev.velsario.registry.ModRecipes;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class NamedBladeIngotRecipe extends CustomRecipe {
    private static final String SOUL = "slashblade:proudsoul_tiny";

    public NamedBladeIngotRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    @Override
    public boolean matches(CraftingContainer grid, Level level) {
        return findBlade(grid) != null;
    }

    @Override
    public ItemStack assemble(CraftingContainer grid, RegistryAccess access) {
        // findBlade is run again here rather than trusted from matches, so a changed grid yields
        // an empty result instead of a wrong ingot.
        ItemStack blade = findBlade(grid);
        if (blade == null) return ItemStack.f_41583_;
        LegacyImprintKind kind = NamedBladeIngotEligibility.inspect(blade).kind();
        // A blade judged extractable but with no imprint kind still produces nothing.
        return kind == null ? ItemStack.f_41583_ : NamedBladeIngotItem.create(kind);
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer grid) {
        // Every slot starts empty, so the eight soul items are used up and only the blade comes
        // back.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(grid.m_6643_(), ItemStack.f_41583_);
        ItemStack blade = findBlade(grid);
        if (blade == null) return remaining;
        // Finds the centre index from the grid size; for a 3 by 3 grid it is 3/2*3 + 3/2 = 1*3 + 1
        // = 4, the same slot findBlade reads.
        int center = grid.m_39346_() / 2 * grid.m_39347_() + grid.m_39347_() / 2;
        ItemStack saved = blade.m_41777_();
        // Only one blade is returned, whatever the size of the centre stack.
        saved.m_41764_(1);
        // The blade is returned, charged with the extraction cost as damage
        saved.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(capability -> {
            ISlashBladeState state = capability;
            // The cost depends on the blade's maximum damage and is added to its current damage.
            int cost = NamedBladeIngotEligibility.cost(state.getMaxDamage());
            state.setDamage(state.getDamage() + cost);
            // The changed state is written back into the stack's "bladeState" tag, so the returned
            // blade keeps the added damage.
            saved.m_41784_().m_128365_("bladeState", state.serializeNBT());
        });
        remaining.set(center, saved);
        return remaining;
    }

    /**
     * Exposes the same cost formula the crafting step applies, through
     * NamedBladeIngotEligibility.cost.
     */
    public static int cost(int maximum) { return NamedBladeIngotEligibility.cost(maximum); }

    private static ItemStack findBlade(CraftingContainer grid) {
        // Anything but exactly 3 by 3 is refused, because slot 4 is only the centre in that shape.
        if (grid.m_39347_() != 3 || grid.m_39346_() != 3) return null;
        ItemStack center = grid.m_8020_(4);
        if (!(center.m_41720_() instanceof ItemSlashBlade) || !NamedBladeIngotEligibility.inspect(center).extractable()) {
            return null;
        }
        for (int i = 0; i < 9; i++) {
            if (i == 4) continue;
            ItemStack stack = grid.m_8020_(i);
            // String.valueOf turns a missing registry key into the text "null", which never equals
            // SOUL, so such a stack fails the match and causes no error.
            if (stack.m_41619_() || !SOUL.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())))) {
                return null;
            }
        }
        return center;
    }

    /**
     * Accepts grids of at least 3 by 3, but findBlade then demands exactly 3 by 3.
     */
    @Override public boolean m_8004_(int width, int height) { return width >= 3 && height >= 3; }
    @Override public boolean m_5598_() { return true; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return new ItemStack(ModItems.NAMED_BLADE_INGOT.get()); }
    @Override public RecipeSerializer<?> m_7707_() { return ModRecipes.NAMED_BLADE_INGOT.get(); }
}
