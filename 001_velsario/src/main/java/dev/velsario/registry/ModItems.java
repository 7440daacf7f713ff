/*
 * Declares the mod's items in a DeferredRegister under the blade_tetra namespace. Each
 * RegistryObject holds its item only after ITEMS has been hooked into loading and the item
 * registry has been filled. The four soul fragments share one helper, which derives both the
 * registry name and the fragment's soul from a single string.
 */
package dev.velsario.registry;

import dev.velsario.item.AwakenedSoulFragmentItem;
import dev.velsario.item.DeadThoughtSoulSealItem;
import dev.velsario.item.LegacyImprintScrollItem;
import dev.velsario.item.LifengScrollItem;
import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.item.NamedBladeIngotItem;
import dev.velsario.item.StyleRecorderItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "blade_tetra");

    public static final RegistryObject<Item> MODULAR_SLASHBLADE = ITEMS.register("modular_slashblade", ModularSlashBladeItem::new);
    public static final RegistryObject<Item> NAMED_BLADE_INGOT = ITEMS.register("named_blade_ingot", NamedBladeIngotItem::new);
    /**
     * These fields are typed AwakenedSoulFragmentItem, not Item, so callers can read the
     * fragment's soul without a cast.
     */
    public static final RegistryObject<AwakenedSoulFragmentItem> AKATSUKI_SOUL_FRAGMENT = fragment("akatsuki");
    public static final RegistryObject<AwakenedSoulFragmentItem> SENBONZAKURA_SOUL_FRAGMENT = fragment("senbonzakura");
    public static final RegistryObject<AwakenedSoulFragmentItem> RAIKIRI_SOUL_FRAGMENT = fragment("raikiri");
    public static final RegistryObject<AwakenedSoulFragmentItem> KYOUKA_SOUL_FRAGMENT = fragment("kyouka");
    public static final RegistryObject<Item> DEAD_THOUGHT_SEAL = ITEMS.register("dead_thought_seal", DeadThoughtSoulSealItem::new);
    public static final RegistryObject<Item> LEGACY_IMPRINT_SCROLL = ITEMS.register("legacy_imprint_scroll", LegacyImprintScrollItem::new);
    public static final RegistryObject<Item> STYLE_RECORDER = ITEMS.register("style_recorder", StyleRecorderItem::new);
    public static final RegistryObject<Item> LIFENG_SCROLL = ITEMS.register("lifeng_scroll", LifengScrollItem::new);

    private ModItems() {
    }

    private static RegistryObject<AwakenedSoulFragmentItem> fragment(String soul) {
        // The supplier captures soul, so "kyouka" gives the name kyouka_soul_fragment and an item
        // built with "kyouka"; one string always feeds both.
        return ITEMS.register(soul + "_soul_fragment", () -> new AwakenedSoulFragmentItem(soul));
    }
}
