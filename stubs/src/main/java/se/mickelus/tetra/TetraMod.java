// Stand-in for the modular-tool mod's start: it registers its scroll item, and on every data reload it reads
// the materials and modules of every mod's data/ into DataManager and builds the modules from them.
package se.mickelus.tetra;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

import se.mickelus.tetra.blocks.scroll.ScrollItem;
import se.mickelus.tetra.data.DataManager;
import se.mickelus.tetra.data.DataStore;
import se.mickelus.tetra.effect.ItemEffect;
import se.mickelus.tetra.module.ModuleRegistry;
import se.mickelus.tetra.module.data.MaterialData;
import se.mickelus.tetra.module.data.MaterialVariantData;
import se.mickelus.tetra.module.data.ModuleData;
import se.mickelus.tetra.module.data.UniqueVariantData;
import se.mickelus.tetra.module.data.VariantData;
import se.mickelus.tetra.module.schematic.OutcomeMaterial;

/**
 * Loads {@code data/<ns>/materials/**.json} into {@link DataManager#materialData} (id
 * {@code <ns>:<path under materials/ without .json>}) and {@code data/<ns>/modules/**.json} into
 * {@link DataManager#moduleData} (module key = path under modules/ without .json, e.g.
 * {@code slashblade/katana_blade}), then calls {@link ModuleRegistry#setupModules()}.
 * <p>
 * The JSON form is the data classes' fields by name; absent fields keep their defaults:
 * <ul>
 * <li>material: {@code key, category, primary, secondary, tertiary, durability, magicCapacity,
 * integrityCost, integrityGain, toolLevel, toolEfficiency, attributes, effects, features, material
 * {items: [item ids]}} (the item it is made of).</li>
 * <li>module: {@code slot, variants} (its key comes from the path).</li>
 * <li>variant: {@code key, category, glyph {textureX, textureY}, models, namePriority,
 * prefixPriority, tags, rarity ("COMMON"...), attributes, effects, aspects {levelMap},
 * durability, magicCapacity}. A variant with {@code materials} (ids; one ending in {@code /}
 * names a folder) is a {@link MaterialVariantData} and may have {@code extract
 * {primaryAttributes, secondaryAttributes, tertiaryAttributes}}; any other is a
 * {@link UniqueVariantData}.</li>
 * <li>attributes: {@code {"minecraft:generic.attack_damage": 3.0}}, each an ADDITION modifier of an
 * attribute in {@code ForgeRegistries.ATTRIBUTES}.</li>
 * <li>effects: {@code {"levelMap": {"stun": 2}, "efficiencyMap": {"stun": 0.5}}}, keys are
 * {@link ItemEffect} keys.</li>
 * </ul>
 */
@Mod("tetra")
public class TetraMod {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(TetraMod.class);
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ResourceLocation.class, (JsonDeserializer<ResourceLocation>)
                    (json, type, context) -> new ResourceLocation(json.getAsString()))
            .registerTypeAdapter(ItemEffect.class, (JsonDeserializer<ItemEffect>)
                    (json, type, context) -> ItemEffect.get(json.getAsString()))
            .registerTypeAdapter(new TypeToken<Multimap<Attribute, AttributeModifier>>() {}.getType(),
                    (JsonDeserializer<Multimap<Attribute, AttributeModifier>>) TetraMod::attributes)
            .registerTypeAdapter(OutcomeMaterial.class, (JsonDeserializer<OutcomeMaterial>) (json, type, context) -> {
                Item[] items = json.getAsJsonObject().getAsJsonArray("items").asList().stream()
                        .map(id -> ForgeRegistries.ITEMS.getValue(new ResourceLocation(id.getAsString())))
                        .filter(java.util.Objects::nonNull).toArray(Item[]::new);
                return new OutcomeMaterial(new ItemPredicate(java.util.Set.of(items)), 1, items);
            })
            .registerTypeAdapter(VariantData.class, (JsonDeserializer<VariantData>) (json, type, context) ->
                    context.deserialize(json, json.getAsJsonObject().has("materials")
                            ? MaterialVariantData.class : UniqueVariantData.class))
            .create();

    public TetraMod() {
        MinecraftForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> event.addListener(TetraMod::load));
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, "tetra");
        items.register("scroll_rolled", () -> ScrollItem.instance);
        items.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    /** Replaces the loaded materials and modules with those of the manager, and rebuilds the modules. */
    public static void load(ResourceManager manager) {
        DataManager.instance.materialData.replace(read(manager, DataManager.instance.materialData, MaterialData.class));
        Map<ResourceLocation, ModuleData> modules = read(manager, DataManager.instance.moduleData, ModuleData.class);
        modules.forEach((id, data) -> data.key = id.m_135815_());
        DataManager.instance.moduleData.replace(modules);
        ModuleRegistry.instance.setupModules();
    }

    private static <V> Map<ResourceLocation, V> read(ResourceManager manager, DataStore<V> store, Class<V> type) {
        String folder = store.getDirectory();
        Map<ResourceLocation, V> result = new LinkedHashMap<>();
        manager.m_214159_(folder, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.m_215508_()) {
                V value = GSON.fromJson(reader, type);
                if (value != null) result.put(id, value);
            } catch (Exception e) {
                LOGGER.error("Couldn't load {} {}", folder, id, e);
            }
        });
        return result;
    }

    private static Multimap<Attribute, AttributeModifier> attributes(JsonElement json, java.lang.reflect.Type type,
            JsonDeserializationContext context) {
        Multimap<Attribute, AttributeModifier> result = ArrayListMultimap.create();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(entry.getKey()));
            if (attribute == null) throw new JsonParseException("Unknown attribute " + entry.getKey());
            result.put(attribute, new AttributeModifier("tetra", entry.getValue().getAsDouble(),
                    AttributeModifier.Operation.ADDITION));
        }
        return result;
    }
}
