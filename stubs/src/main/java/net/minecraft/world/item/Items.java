// Stand-in for Minecraft's Items: the vanilla items the mod's recipes name, registered under minecraft ids.
// The items the modular-tool materials are made of are registered by id only (bootstrap, as the game registers them).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    private Items() {}

    public static final Item f_42516_ = register("paper");
    public static final Item f_42500_ = register("bone");
    /** WRITTEN_BOOK */
    public static final Item f_42615_ = register("written_book");
    public static final Item f_42526_ = register("cod");
    public static final Item f_42527_ = register("salmon");
    public static final Item f_42532_ = register("ink_sac");
    public static final Item f_42401_ = register("string");

    static {
        for (String path : new String[] {"iron_ingot", "amethyst_shard"}) register(path);
    }

    /** Registers the vanilla items, as the game's bootstrap does before the mods load. */
    public static void bootstrap() {}

    private static Item register(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        Item existing = ForgeRegistries.ITEMS.getValue(id);
        if (existing != null) return existing;
        // Every item gets default properties, so the written book stacks to 64 rather than
        // Minecraft's 16, and cod and salmon are not food.
        Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(id, item);
        return item;
    }
}
