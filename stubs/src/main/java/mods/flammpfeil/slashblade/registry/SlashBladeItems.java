// Stand-in for the blade mod's items.
package mods.flammpfeil.slashblade.registry;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class SlashBladeItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.f_256913_, "slashblade");
    public static final RegistryObject<Item> SLASHBLADE = ITEMS.register("slashblade",
            () -> new ItemSlashBlade(new Item.Properties().m_41503_(40)));
    public static final RegistryObject<Item> PROUDSOUL_TINY = ITEMS.register("proudsoul_tiny", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> PROUDSOUL_SPHERE = ITEMS.register("proudsoul_sphere", () -> new Item(new Item.Properties()));

    private SlashBladeItems() {}
}
