// Stand-in for the modular-tool mod's start: its workbench block, scroll and hammer items, its stun effect and
// the hit effects of modular items; on every data reload it reads the materials, modules, schematics and
// crafting effects of every mod's data/.
package se.mickelus.tetra;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import se.mickelus.tetra.blocks.scroll.ScrollItem;
import se.mickelus.tetra.craftingeffect.CraftingEffectRegistry;
import se.mickelus.tetra.data.DataManager;
import se.mickelus.tetra.effect.ItemEffect;
import se.mickelus.tetra.effect.ItemEffectHandler;
import se.mickelus.tetra.items.modular.impl.ModularDoubleHeadedItem;
import se.mickelus.tetra.module.ModuleRegistry;
import se.mickelus.tetra.module.SchematicRegistry;
import se.mickelus.tetra.module.data.MaterialData;
import se.mickelus.tetra.module.data.MaterialVariantData;
import se.mickelus.tetra.module.data.ModuleData;
import se.mickelus.tetra.module.data.UniqueVariantData;
import se.mickelus.tetra.module.data.VariantData;
import se.mickelus.tetra.module.schematic.ConfigSchematic;
import se.mickelus.tetra.module.schematic.MaterialOutcomeDefinition;
import se.mickelus.tetra.module.schematic.OutcomeDefinition;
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
 * {@link ItemEffect} keys; a variant's tools: {@code {"levelMap": {"hammer_dig": 3}}}.</li>
 * <li>schematic ({@code data/<ns>/schematics/**.json}, key = path without .json): {@code slots,
 * materialSlotCount, requirement, outcomes}; a requirement {@code {"type": "tetra:locked"}} makes it
 * a {@link ConfigSchematic} only what unlocks its key offers. An outcome: {@code material {items},
 * moduleKey, moduleVariant, improvements, requiredTools {"hammer_dig": 3}}; one with {@code materials}
 * (ids or folders) instead of {@code material} is a {@link MaterialOutcomeDefinition}.</li>
 * <li>crafting effect ({@code data/<ns>/crafting_effects/**.json}): {@code requirement {type}} (a
 * condition type registered with {@link CraftingEffectRegistry}) and {@code outcomes}, of which
 * {@code {"type": "tetra:apply_improvements", "improvements": {...}}} applies.</li>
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
            .registerTypeAdapter(ToolAction.class, (JsonDeserializer<ToolAction>)
                    (json, type, context) -> ToolAction.get(json.getAsString()))
            .registerTypeAdapter(new TypeToken<Multimap<Attribute, AttributeModifier>>() {}.getType(),
                    (JsonDeserializer<Multimap<Attribute, AttributeModifier>>) TetraMod::attributes)
            .registerTypeAdapter(OutcomeMaterial.class, (JsonDeserializer<OutcomeMaterial>) (json, type, context) -> {
                Item[] items = json.getAsJsonObject().getAsJsonArray("items").asList().stream()
                        .map(id -> ForgeRegistries.ITEMS.getValue(new ResourceLocation(id.getAsString())))
                        .filter(java.util.Objects::nonNull).toArray(Item[]::new);
                // The count is always 1 in this stub and only an items list is read, while Tetra's
                // material JSON can also give a count and an item tag.
                return new OutcomeMaterial(new ItemPredicate(java.util.Set.of(items)), 1, items);
            })
            .registerTypeAdapter(VariantData.class, (JsonDeserializer<VariantData>) (json, type, context) ->
                    context.deserialize(json, json.getAsJsonObject().has("materials")
                            ? MaterialVariantData.class : UniqueVariantData.class))
            .create();

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "tetra");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tetra");
    /** The workbench, where modular items are worked on. */
    public static final RegistryObject<Block> WORKBENCH = BLOCKS.register("basic_workbench",
            () -> new Block(BlockBehaviour.Properties.m_284310_()));

    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "tetra");
    /** Stun: a stunned entity can't move. */
    public static final RegistryObject<MobEffect> STUN = EFFECTS.register("stun", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xFFFFFF) {}
            .m_19472_(Attributes.f_22279_, "b4c8ef07-00d0-4c1a-86df-b51998b5e94e", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));

    static {
        ITEMS.register("basic_workbench", () -> new BlockItem(WORKBENCH.get(), new Item.Properties()));
        ITEMS.register("scroll_rolled", () -> ScrollItem.instance);
        ITEMS.register("modular_double", ModularDoubleHeadedItem::new);
    }

    public TetraMod() {
        BLOCKS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        EFFECTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        // This stub reads all data through this one reload listener, whereas Tetra gives each data
        // folder its own reload listener.
        MinecraftForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> event.addListener(TetraMod::load));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, ItemEffectHandler::onLivingDamage);
    }

    /**
     * Replaces the loaded materials and modules with those of the manager, and rebuilds the modules;
     * registers the schematics read (replacing those of the same key) and replaces the crafting effects.
     */
    public static void load(ResourceManager manager) {
        DataManager.instance.materialData.replace(read(manager, DataManager.instance.materialData.getDirectory(), MaterialData.class));
        Map<ResourceLocation, ModuleData> modules = read(manager, DataManager.instance.moduleData.getDirectory(), ModuleData.class);
        modules.forEach((id, data) -> data.key = id.m_135815_());
        DataManager.instance.moduleData.replace(modules);
        ModuleRegistry.instance.setupModules();
        read(manager, "schematics", JsonObject.class).forEach((id, json) -> {
            List<OutcomeDefinition> outcomes = new ArrayList<>();
            for (JsonElement outcome : json.getAsJsonArray("outcomes")) {
                outcomes.add(GSON.fromJson(outcome, outcome.getAsJsonObject().has("materials")
                        ? MaterialOutcomeDefinition.class : OutcomeDefinition.class));
            }
            // Only a requirement of type tetra:locked has an effect in this stub, and any other
            // type leaves the schematic unrestricted, whereas Tetra evaluates each requirement
            // type it knows.
            boolean locked = json.has("requirement")
                    && json.getAsJsonObject("requirement").get("type").getAsString().equals("tetra:locked");
            SchematicRegistry.instance.registerSchematic(new ConfigSchematic(id.m_135815_(),
                    GSON.fromJson(json.get("slots"), String[].class),
                    json.has("materialSlotCount") ? json.get("materialSlotCount").getAsInt() : 0,
                    locked, outcomes.toArray(OutcomeDefinition[]::new)));
        });
        Map<ResourceLocation, CraftingEffectRegistry.CraftingEffect> effects = new LinkedHashMap<>();
        read(manager, "crafting_effects", JsonObject.class).forEach((id, json) -> {
            Map<String, Integer> improvements = new LinkedHashMap<>();
            for (JsonElement outcome : json.getAsJsonArray("outcomes")) {
                // Only tetra:apply_improvements outcomes are read in this stub, and other outcome
                // types in the file are skipped, whereas Tetra also carries them out.
                if (outcome.getAsJsonObject().get("type").getAsString().equals("tetra:apply_improvements"))
                    outcome.getAsJsonObject().getAsJsonObject("improvements").entrySet()
                            .forEach(entry -> improvements.put(entry.getKey(), entry.getValue().getAsInt()));
            }
            effects.put(id, new CraftingEffectRegistry.CraftingEffect(json.has("requirement")
                    ? json.getAsJsonObject("requirement").get("type").getAsString() : null, improvements));
        });
        CraftingEffectRegistry.setEffects(effects);
    }

    private static <V> Map<ResourceLocation, V> read(ResourceManager manager, String folder, Class<V> type) {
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
