/*
 * Loads and validates the per-model JSON settings that tell the legacy renderer how to read a
 * named blade's OBJ model, then exposes each setting through a typed accessor. load reads a base
 * settings file for the model and a variant file for the kind's name, and lets variant keys
 * override base keys. Each file is read with a 32 KiB cap and fully validated on its own; a
 * missing, oversized or invalid file is logged and counts as empty. The accessors return a
 * fallback when a key is absent, and throw IllegalArgumentException when a value is malformed.
 */
package dev.velsario.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import dev.velsario.forging.LegacyCalibrationProfile;
import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.LegacyModelAdapter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3f;

/**
 * json holds the merged settings; legacy supplies the axis and reversal defaults whenever it is
 * not LegacyModelAdapter.STANDARD.
 */
record LegacyModelRules(JsonObject json, LegacyModelAdapter legacy) {
    /**
     * With empty settings every accessor returns its fallback, and explicitAxis and reversed
     * return null because the adapter is STANDARD.
     */
    static final LegacyModelRules AUTOMATIC = new LegacyModelRules(
            new JsonObject(), LegacyModelAdapter.STANDARD);

    /**
     * The variant path nests under the base path, one directory per part of the kind's name. The
     * base file is read first and the variant entries are then added over it, so the variant wins
     * on shared keys: base unit_scale 2 with variant unit_scale 0.5 yields 0.5.
     */
    static LegacyModelRules load(ResourceManager resources, LegacyImprintKind kind) {
        ResourceLocation model = kind.model();
        LegacyModelAdapter legacy = LegacyModelAdapter.resolve(model);
        String base = "velsario/legacy_models/" + model.m_135815_();
        JsonObject settings = read(resources,
                new ResourceLocation(model.m_135827_(), base + ".json"), legacy);
        JsonObject variant = read(resources, new ResourceLocation(model.m_135827_(),
                base + "/" + kind.name().m_135827_()
                        + "/" + kind.name().m_135815_() + ".json"), legacy);
        variant.entrySet()
                .forEach(entry -> settings.add(entry.getKey(), entry.getValue()));
        return new LegacyModelRules(settings, legacy);
    }

    private static JsonObject read(ResourceManager resources,
            ResourceLocation location, LegacyModelAdapter legacy) {
        // An absent resource skips straight to the empty object, and no warning is logged.
        Optional<Resource> resource = resources.m_213713_(location);
        if (resource.isPresent()) {
            try (InputStream reader = resource.get().m_215507_()) {
                // Reading one byte past the limit detects an oversized file without reading all of
                // it: 32769 bytes back means the file is larger than 32768.
                byte[] bytes = reader.readNBytes(32768 + 1);
                if (bytes.length > 32768) {
                    throw new IllegalArgumentException("adapter exceeds 32 KiB");
                }
                JsonObject json = JsonParser.parseString(new String(bytes,
                        StandardCharsets.UTF_8)).getAsJsonObject();
                // Validation runs on a throwaway record, so a single bad field throws and the
                // whole file is dropped rather than kept in part.
                new LegacyModelRules(json, legacy).validate();
                return json;
            } catch (Exception failure) {
                LogUtils.getLogger().warn("Ignoring named model settings {}: {}",
                        location, failure.getMessage());
            }
        }
        return new JsonObject();
    }

    private void validate() {
        // Exercise every known field so bad configuration is rejected on load.
        axis("axis", null);
        axis("width_axis", null);
        geometryModel(null);
        unitScale();
        if (json.has("reversed") && !json.getAsJsonPrimitive("reversed").isBoolean()) {
            throw new IllegalArgumentException("reversed must be boolean");
        }
        if (json.has("split_hilt") && !json.getAsJsonPrimitive("split_hilt").isBoolean()) {
            throw new IllegalArgumentException("split_hilt must be boolean");
        }
        // For each of the three parts this checks the anchor, direction, transform, fit and both
        // group lists. It also checks 5 states × 2 group kinds, which is 10 state-specific group
        // keys per part.
        for (String part : List.of("blade", "hilt", "saya")) {
            point(part + "_anchor"); point(part + "_direction");
            adjustment(part, null); preserveShape(part);
            groups(part + "_groups", List.of());
            groups(part + "_luminous_groups", List.of());
            for (String state : List.of("item_blade", "item_bladens", "item_damaged",
                    "blade_damaged", "blade_fragment")) {
                groups(state + "_" + part + "_groups", List.of());
                groups(state + "_" + part + "_luminous_groups", List.of());
            }
        }
    }

    /**
     * A null parse result or a path that does not end in .obj is rejected. The fallback is
     * returned only when the key is absent, never when it is invalid.
     */
    ResourceLocation geometryModel(ResourceLocation fallback) {
        if (!json.has("geometry_model")) return fallback;
        ResourceLocation location = ResourceLocation.m_135820_(
                json.get("geometry_model").getAsString());
        if (location == null || !location.m_135815_().endsWith(".obj")) {
            throw new IllegalArgumentException("geometry_model must identify an OBJ");
        }
        return location;
    }

    /**
     * The default is 1. number first rejects non-finite values and magnitudes above 100000, then
     * this narrows the range to [0.0001, 10000], so 0 or 20000 throws.
     */
    float unitScale() {
        float scale = number(json, "unit_scale", 1F);
        if (scale < .0001F || scale > 10000F) {
            throw new IllegalArgumentException("invalid unit_scale");
        }
        return scale;
    }

    /**
     * A null result means no axis was configured. A non-STANDARD adapter's own axis fills in when
     * the JSON sets none.
     */
    LegacyModelAdapter.Axis explicitAxis() {
        return axis("axis", legacy == LegacyModelAdapter.STANDARD
                ? null : legacy.axis());
    }

    /**
     * The value is upper-cased with Locale.ROOT before valueOf, so lowercase names match; an
     * unknown name throws IllegalArgumentException.
     */
    LegacyModelAdapter.Axis axis(String key, LegacyModelAdapter.Axis fallback) {
        return json.has(key)
                ? LegacyModelAdapter.Axis.valueOf(
                json.get(key).getAsString().toUpperCase(Locale.ROOT))
                : fallback;
    }

    /**
     * This is a tri-state: an explicit JSON boolean wins, null means undecided under the STANDARD
     * adapter, and otherwise the adapter's value is boxed.
     */
    Boolean reversed() {
        if (json.has("reversed")) return json.get("reversed").getAsBoolean();
        return legacy == LegacyModelAdapter.STANDARD
                ? null : (Boolean) legacy.reversed();
    }

    /**
     * The list allows at most 32 entries, and each must be a non-blank JSON string of at most 128
     * characters. Duplicates are dropped and first-seen order is kept, so ["a","b","a"] gives [a,
     * b]; the result is immutable.
     */
    List<String> groups(String key, List<String> fallback) {
        if (!json.has(key)) return fallback;
        JsonArray list = json.getAsJsonArray(key);
        if (list.size() > 32) throw new IllegalArgumentException("too many groups: " + key);
        List<String> names = new ArrayList<>();
        for (JsonElement value : list) {
            String name = value.getAsString();
            if (name.isBlank() || name.length() > 128 || !value.getAsJsonPrimitive().isString()) {
                throw new IllegalArgumentException("invalid group: " + key);
            }
            if (!names.contains(name)) names.add(name);
        }
        return List.copyOf(names);
    }

    /**
     * Hilt splitting is on unless split_hilt is present and false.
     */
    boolean splitHilt() {
        return !json.has("split_hilt") || json.get("split_hilt").getAsBoolean();
    }

    /**
     * Returns null when the key is absent; when present, the value must be exactly three finite
     * coordinates.
     */
    Vector3f point(String key) {
        if (!json.has(key)) return null;
        JsonArray values = json.getAsJsonArray(key);
        if (values.size() != 3) {
            throw new IllegalArgumentException("expected three coordinates: " + key);
        }
        return new Vector3f(finite(values.get(0).getAsFloat()),
                finite(values.get(1).getAsFloat()), finite(values.get(2).getAsFloat()));
    }

    /**
     * When <part>_fit is absent, only the hilt preserves its shape by default. Any value other
     * than "preserve" or "proportional" throws.
     */
    boolean preserveShape(String part) {
        String key = part + "_fit";
        if (!json.has(key)) return part.equals("hilt");
        return switch (json.get(key).getAsString()) {
            case "preserve" -> true;
            case "proportional" -> false;
            default -> throw new IllegalArgumentException("unknown fit: " + key);
        };
    }

    /**
     * Missing fields default to scale 1, offsets 0, rotation 0, length 1 and width 1 before
     * normalized is applied.
     */
    LegacyCalibrationProfile.PartTransform adjustment(
            String part, LegacyCalibrationProfile.PartTransform fallback) {
        String key = part + "_transform";
        if (!json.has(key)) return fallback;
        JsonObject values = json.getAsJsonObject(key);
        return new LegacyCalibrationProfile.PartTransform(
                number(values, "scale", 1F), number(values, "offset_x", 0F),
                number(values, "offset_y", 0F), number(values, "rotation", 0F),
                number(values, "length", 1F), number(values, "width", 1F)).normalized();
    }

    private static float number(JsonObject values, String key, float fallback) {
        return values.has(key) ? finite(values.get(key).getAsFloat()) : fallback;
    }

    /**
     * Rejects NaN, the infinities and any magnitude above 100000, so every number read from
     * settings is bounded.
     */
    private static float finite(float value) {
        if (!Float.isFinite(value) || Math.abs(value) > 100_000F) {
            throw new IllegalArgumentException("invalid number");
        }
        return value;
    }
}
