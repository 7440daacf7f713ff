/*
 * Parses blade_export JSON resources into immutable profiles holding attribute modifiers, custom
 * moves, component effects and an optional fusion pair, keyed by blade translation key.
 * serverListener and clientListener share one parser but publish into separate volatile maps, and
 * forBlade picks the map by the requested side. Each reload builds a complete new map and swaps it
 * in at once, so readers see either the old set or the new one, never a mix. read validates every
 * field and cross-checks the declared capability manifest against the data it actually read,
 * throwing on the first problem.
 */
package dev.zalmenex.runtime;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.SlashBladeItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Immutable blade profiles loaded from data, kept separately per logical side;
 * server and client profiles are never merged.
 */
final class PortableProfiles {
    /**
     * Replaced as a whole on each reload with an immutable copy; volatile makes the new map
     * visible to other threads without locking.
     */
    private static volatile Map<String, Profile> serverProfiles = Map.of();
    private static volatile Map<String, Profile> clientProfiles = Map.of();

    private PortableProfiles() {}
    record Modifier(Attribute attribute, AttributeModifier modifier) {}
    record Move(ResourceLocation action, int minimumTicks) {}
    record Profile(List<Modifier> modifiers, List<Move> moves,
        PortableComponentEffects.Effects effects, NativeFusionEngine.Pair fusion) {}

    /**
     * Broken blades get no profile, so their modifiers stop applying. The side is SERVER on a
     * server-group thread or a dedicated server, and CLIENT otherwise.
     */
    static Profile forAttributes(ItemStack stack) {
        boolean broken = stack.getCapability(ItemSlashBlade.BLADESTATE)
            .map(ISlashBladeState::isBroken).orElse(false);
        if (broken) return null;
        return forBlade(stack, Thread.currentThread().getThreadGroup() == SidedThreadGroups.SERVER
            || FMLEnvironment.dist.isDedicatedServer() ? LogicalSide.SERVER : LogicalSide.CLIENT);
    }
    /**
     * Returns null for non-SlashBlade items, for stacks without blade state, and for blades whose
     * translation key has no loaded profile.
     */
    static Profile forBlade(ItemStack stack, LogicalSide side) {
        if (!stack.m_150930_(SlashBladeItems.SLASHBLADE.get())) return null;
        Map<String, Profile> source = side.isClient() ? clientProfiles : serverProfiles;
        ISlashBladeState state = stack.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        return state == null ? null : source.get(state.getTranslationKey());
    }
    /**
     * Only checks server profiles. The key is built the same way the reload listener builds it, so
     * the two must change together.
     */
    static boolean hasSealedBlade(ResourceLocation registryId) {
        // Sealed blades are keyed by their item translation key.
        return serverProfiles.containsKey("item." + registryId.m_135827_() + "." + registryId.m_135815_());
    }
    static SimpleJsonResourceReloadListener serverListener() {
        return listener(profiles -> serverProfiles = profiles);
    }
    static SimpleJsonResourceReloadListener clientListener() {
        return listener(profiles -> clientProfiles = profiles);
    }
    /**
     * Both listeners scan the same blade_export folder. Only the publisher differs, so the parsing
     * rules cannot drift between sides.
     */
    private static SimpleJsonResourceReloadListener listener(Consumer<Map<String, Profile>> publisher) {
        return new SimpleJsonResourceReloadListener(new Gson(), "blade_export") {
            @Override protected void m_5787_(Map<ResourceLocation, JsonElement> resources,
                                           net.minecraft.server.packs.resources.ResourceManager manager,
                                           net.minecraft.util.profiling.ProfilerFiller profiler) {
                Map<String, Profile> next = new HashMap<>();
                // Any invalid profile throws out of this loop before publisher runs, so the
                // previously published map stays in place instead of being replaced by a partial
                // one.
                resources.forEach((id, element) -> {
                    // Both checks must pass, and the second part must equal sealed_blade exactly.
                    // Each qualifying namespace therefore yields one key of the form
                    // item.<namespace>.sealed_blade, the form hasSealedBlade looks up.
                    if (!id.m_135827_().startsWith("bt_export_")
                        || !id.m_135815_().equals("sealed_blade")) return;
                    next.put("item." + id.m_135827_() + "." + id.m_135815_(),
                        read(id, element.getAsJsonObject()));
                });
                publisher.accept(Map.copyOf(next));
            }
        };
    }
    /**
     * The source is first checked for a stated incompatibility, whose text is appended to the
     * error message. It is then checked for presence in the SlashBlade registry, and the error
     * names the source's provider.
     */
    private static void checkFusionSource(ResourceLocation blade, ResourceLocation source) {
        String problem = SealedFusionSources.incompatibility(source);
        if (problem != null)
            throw new IllegalArgumentException("Fusion source " + source + " for " + blade + " " + problem);
        if (!NativeFusionEngine.available(source))
            throw new IllegalArgumentException("Fusion source " + source + " for " + blade
                + " is missing from the SlashBlade registry. Check provider " + source.m_135827_());
    }
    private static Profile read(ResourceLocation sourceId, JsonObject root) {
        // Only schema 1 is accepted; any other number rejects the whole profile.
        if (root.get("schema").getAsInt() != 1)
            throw new IllegalArgumentException("Unsupported blade profile schema: " + sourceId);
        JsonArray attributes = root.getAsJsonArray("attributes");
        // At most 64 modifiers; a 65th rejects the profile.
        if (attributes.size() > 64)
            throw new IllegalArgumentException("Too many modifiers: " + sourceId);
        List<Modifier> modifiers = new ArrayList<>();
        // Keyed by attribute id plus modifier UUID, so one UUID may be reused on different
        // attributes but not twice on the same one.
        var seen = new HashSet<Map.Entry<ResourceLocation, UUID>>();
        for (var element : attributes) {
            JsonObject object = element.getAsJsonObject();
            ResourceLocation attributeId = ResourceLocation.parse(object.get("id").getAsString());
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(attributeId);
            double amount = object.get("amount").getAsDouble();
            UUID modifierId = UUID.fromString(object.get("modifierId").getAsString());
            // Unknown attributes, NaN or infinite amounts and repeated pairs all fail here. The
            // amount and UUID were already parsed above, so a malformed UUID fails earlier with
            // its own exception.
            if (attribute == null || !Double.isFinite(amount) || !seen.add(Map.entry(attributeId, modifierId)))
                throw new IllegalArgumentException("Invalid portable attribute: " + attributeId);
            AttributeModifier.Operation operation =
                AttributeModifier.Operation.valueOf(object.get("operation").getAsString());
            modifiers.add(new Modifier(attribute,
                new AttributeModifier(modifierId, "Sealed blade", amount, operation)));
        }
        List<Move> moves = new ArrayList<>();
        JsonArray moveArray = root.getAsJsonArray("moves");
        // At most six moves. Each must name an action known to PortableCombos and a minimum delay
        // from 1 to 40 ticks inclusive.
        if (moveArray.size() > 6)
            throw new IllegalArgumentException("Too many custom moves: " + sourceId);
        for (var element : moveArray) {
            JsonObject object = element.getAsJsonObject();
            ResourceLocation action = ResourceLocation.parse(object.get("action").getAsString());
            int delay = object.get("minimumTicks").getAsInt();
            if (!PortableCombos.hasMove(action) || delay < 1 || delay > 40)
                throw new IllegalArgumentException("Unsupported portable action: " + action);
            moves.add(new Move(action, delay));
        }
        JsonObject effectObject = root.getAsJsonObject("effects");
        // An effects object flagged unsupported is rejected outright. A missing effects object is
        // allowed and means no effects.
        if (effectObject != null && effectObject.has("unsupported")
            && effectObject.get("unsupported").getAsBoolean())
            throw new IllegalArgumentException("Exported sword contains an explicitly unsupported effect: " + sourceId);
        PortableComponentEffects.Effects effects = effects(effectObject);
        NativeFusionEngine.Pair fusion = null;
        // Both fusion abilities must pass checkFusionSource before the pair is stored. Without a
        // fusion section the profile's fusion stays null.
        if (root.has("fusion")) {
            JsonObject fusionSources = root.getAsJsonObject("fusion");
            ResourceLocation releaseAbility = ResourceLocation.parse(fusionSources.get("releaseAbility").getAsString());
            ResourceLocation responseAbility = ResourceLocation.parse(fusionSources.get("responseAbility").getAsString());
            checkFusionSource(sourceId, releaseAbility);
            checkFusionSource(sourceId, responseAbility);
            fusion = new NativeFusionEngine.Pair(releaseAbility, responseAbility);
        }
        JsonArray capabilities = root.getAsJsonArray("capabilities");
        // The manifest and comboRoot are both required, even for blades that declare nothing else.
        if (capabilities == null || !root.has("comboRoot"))
            throw new IllegalArgumentException("Missing versioned portable capability manifest: " + sourceId);
        List<String> actual = new ArrayList<>();
        for (var capability : capabilities) {
            String value = capability.getAsString();
            // Every entry must be known to the catalog before the manifest is compared.
            PortableCapabilityCatalog.requireKnown(value);
            actual.add(value);
        }
        // The expected manifest is derived from what was actually parsed. For example, one
        // modifier, two moves, a drawBonus of 0.2 and no fusion mark modifiers as present, pass 2
        // as the move count and set the draw flag.
        List<String> expected = PortableCapabilityCatalog.forShape(
            root.get("comboRoot").getAsString(), !modifiers.isEmpty(), moves.size(),
            effects.drawBonus() > 0D, effects.spiritBonus() > 0D, effects.heavyPommel(),
            effects.rankDivisor() > 0, effects.guardReduction() > 0, effects.precisionHabaki(),
            effects.reinforcedHabaki(), effects.saltyFish(), fusion != null);
        // List.equals is order-sensitive, so the declared capabilities must match the derived list
        // element for element, in the same order and with no extras.
        if (!actual.equals(expected))
            throw new IllegalArgumentException("Portable capability manifest disagrees with actual blade data: "
                + sourceId + " (declared=" + actual + ", expected=" + expected + ")");
        return new Profile(List.copyOf(modifiers), List.copyOf(moves), effects, fusion);
    }
    /** Reads the effect values, rejecting any outside their bounds. */
    private static PortableComponentEffects.Effects effects(JsonObject object) {
        // A null object gives Effects.NONE. Otherwise every key except the three habaki and fish
        // flags is required, and those three default to false when absent.
        if (object == null) return PortableComponentEffects.Effects.NONE;
        return new PortableComponentEffects.Effects(
            factor(object.get("drawBonus").getAsDouble()), factor(object.get("spiritBonus").getAsDouble()),
            bounded(object.get("spiritTicks").getAsInt(), 200), object.get("heavyPommel").getAsBoolean(),
            bounded(object.get("rankDivisor").getAsInt(), 1000),
            (float) factor(object.get("guardReduction").getAsDouble()),
            bounded(object.get("guardDurability").getAsInt(), 32),
            object.has("precisionHabaki") && object.get("precisionHabaki").getAsBoolean(),
            object.has("reinforcedHabaki") && object.get("reinforcedHabaki").getAsBoolean(),
            object.has("saltyFish") && object.get("saltyFish").getAsBoolean());
    }
    /**
     * Accepts finite values in [0, 1): 0.0 and 0.25 pass, while 1.0 and -0.1 throw.
     */
    private static double factor(double value) {
        if (!Double.isFinite(value) || value < 0D || value >= 1D)
            throw new IllegalArgumentException("Invalid sealed blade effect factor: " + value);
        return value;
    }
    /**
     * Inclusive range from 0 to maximum. With maximum 200 for spiritTicks, 200 passes and 201
     * throws.
     */
    private static int bounded(int value, int maximum) {
        if (value < 0 || value > maximum)
            throw new IllegalArgumentException("Invalid sealed blade effect value");
        return value;
    }
}
