// The launcher's part of the server's data reload that Minecraft and Forge themselves do: the
// advancements (data/<ns>/advancements: their ids and criteria), the crafting recipes
// (data/<ns>/recipes, made by the serializer their "type" names) and Forge's
// global loot modifiers (the entries of data/forge/loot_modifiers/global_loot_modifiers.json, each
// decoded by the codec its "type" names). Crafting and loot rolls go through them.
package launcher;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Reloads advancements, recipes and global loot modifiers from the data packs, but unlike the
 * vanilla reload it keeps only each advancement's id and criterion names, and only recipes whose
 * serializer yields a CustomRecipe (any other recipe is dropped with a warning). Crafting tries
 * the kept recipes in load order. A loot roll starts from an empty list because no loot tables are
 * read, and then passes that list through each decoded modifier in the order the entries are
 * listed.
 */
public final class ServerData {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ServerData.class);
    private final List<CustomRecipe> recipes = new ArrayList<>();
    private final List<IGlobalLootModifier> lootModifiers = new ArrayList<>();

    /** The result of a crafting: what is made and what stays in each cell of the grid. */
    public record Crafted(ItemStack result, NonNullList<ItemStack> remaining) {}

    void reload(MinecraftServer server, ResourceManager data) {
        server.m_129889_().clear();
        read(data, "advancements").forEach((id, json) -> server.m_129889_().add(
                new Advancement(id, json.getAsJsonObject().getAsJsonObject("criteria").keySet())));
        recipes.clear();
        read(data, "recipes").forEach((id, json) -> {
            RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(
                    new ResourceLocation(json.getAsJsonObject().get("type").getAsString()));
            if (serializer != null && serializer.fromJson(id, json.getAsJsonObject()) instanceof CustomRecipe recipe)
                recipes.add(recipe);
            else LOGGER.warn("Recipe {} has no serializer here", id);
        });
        lootModifiers.clear();
        Map<ResourceLocation, JsonElement> modifiers = read(data, "loot_modifiers");
        ForgeRegistry<Codec<? extends IGlobalLootModifier>> codecs =
                ForgeRegistry.of(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        JsonElement list = modifiers.get(new ResourceLocation("forge", "global_loot_modifiers"));
        if (list == null) return;
        for (JsonElement entry : list.getAsJsonObject().getAsJsonArray("entries")) {
            ResourceLocation id = new ResourceLocation(entry.getAsString());
            JsonObject json = modifiers.get(id).getAsJsonObject();
            Codec<? extends IGlobalLootModifier> codec = codecs.getValue(new ResourceLocation(json.get("type").getAsString()));
            IGlobalLootModifier modifier = codec.parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(error -> LOGGER.error("Loot modifier {}: {}", id, error));
            if (modifier != null) lootModifiers.add(modifier);
        }
    }

    private static Map<ResourceLocation, JsonElement> read(ResourceManager data, String folder) {
        Map<ResourceLocation, JsonElement> result = new java.util.LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> file : data.m_214159_(folder, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            String path = file.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(file.getKey().m_135827_(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            try (Reader reader = file.getValue().m_215508_()) {
                result.put(id, JsonParser.parseReader(reader));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read {} {}", folder, id, e);
            }
        }
        return result;
    }

    /** The first recipe that matches the 3x3 grid (row by row), or null. */
    public Crafted craft(MinecraftServer server, ItemStack[] cells) {
        Grid grid = new Grid();
        for (int i = 0; i < 9; i++) grid.m_6836_(i, cells[i]);
        for (CustomRecipe recipe : recipes) {
            if (recipe.matches(grid, server.m_129783_())) {
                ItemStack result = recipe.assemble(grid, server.m_206579_());
                return result.m_41619_() ? null : new Crafted(result, recipe.getRemainingItems(grid));
            }
        }
        return null;
    }

    /** A roll of the table: its own drops (none here: no loot table is loaded), then the global loot modifiers. */
    public List<ItemStack> roll(ResourceLocation table, RandomSource random) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        LootContext context = new LootContext(random, table);
        for (IGlobalLootModifier modifier : lootModifiers) loot = modifier.apply(loot, context);
        return loot;
    }

    private static final class Grid extends SimpleContainer implements CraftingContainer {
        Grid() { super(9); }
        @Override public int m_39347_() { return 3; }
        @Override public int m_39346_() { return 3; }
    }
}
