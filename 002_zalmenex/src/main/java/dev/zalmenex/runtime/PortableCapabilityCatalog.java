/*
 * Catalogues the capability ids a sealed blade can require and, from a blade's shape, derives the
 * sorted list of ids it needs. Each Feature pairs an id with a payload path, a side tag and the
 * runtime version that first offered it. The static block indexes features by id and fails class
 * loading on a duplicate. forShape validates the combo root and move count, then collects NATIVE
 * plus one id per matching flag into a TreeSet, so the result is alphabetical and free of repeats.
 * The two shorter overloads pass false for the trailing saltyFish and fusion flags.
 */
package dev.zalmenex.runtime;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class PortableCapabilityCatalog {
    /**
     * Side tag exposed through side(); nothing in this class branches on it.
     */
    public enum Side {
        BOTH,
        SERVER
    }

    public enum Feature {
        /**
         * NATIVE is the only id in the slashblade namespace, and forShape adds it to every result.
         */
        NATIVE("slashblade:native_blade_v1", "named_blade", Side.BOTH, "1.0.0"),
        IAIDO("bt_export_runtime:iaido_v1", "combo.iaido", Side.BOTH, "1.1.0"),
        RENGEKI("bt_export_runtime:rengeki_v1", "combo.rengeki", Side.BOTH, "1.1.0"),
        DANGAKU("bt_export_runtime:dangaku_v1", "combo.dangaku", Side.BOTH, "1.1.0"),
        CUSTOM("bt_export_runtime:custom_combo_v1", "moves", Side.BOTH, "1.1.0"),
        ATTRIBUTES("bt_export_runtime:mainhand_attributes_v1", "attributes", Side.BOTH, "1.1.0"),
        QUICKDRAW("bt_export_runtime:quickdraw_saya_v1", "effects.drawBonus", Side.SERVER, "1.1.0"),
        SPIRIT("bt_export_runtime:spirit_saya_v1", "effects.spiritBonus", Side.SERVER, "1.1.0"),
        HEAVY("bt_export_runtime:heavy_kashira_v1", "effects.heavyPommel", Side.SERVER, "1.1.0"),
        STABLE("bt_export_runtime:stable_tsuka_v1", "effects.rankDivisor", Side.SERVER, "1.1.0"),
        GUARD("bt_export_runtime:guard_tsuba_v1", "effects.guardReduction", Side.SERVER, "1.1.0"),
        /**
         * PRECISION and REINFORCED are mutually exclusive: forShape throws when both flags are
         * set.
         */
        PRECISION("bt_export_runtime:precision_habaki_v1", "effects.precisionHabaki", Side.SERVER, "1.2.0"),
        REINFORCED("bt_export_runtime:reinforced_habaki_v1", "effects.reinforcedHabaki", Side.SERVER, "1.3.0"),
        SALTY_FISH("bt_export_runtime:salty_fish_feedback_v1", "effects.saltyFish", Side.SERVER, "1.6.0"),
        FUSION("bt_export_runtime:ordered_native_fusion_v1", "fusion", Side.SERVER, "1.7.0");

        private final String id;
        private final String payload;
        private final Side side;
        /**
         * Version kept as written; it is never parsed or compared here.
         */
        private final String sinceRuntime;

        Feature(String id, String payload, Side side, String sinceRuntime) {
            this.id = id;
            this.payload = payload;
            this.side = side;
            this.sinceRuntime = sinceRuntime;
        }

        public String id() { return id; }
        public String payload() { return payload; }
        public Side side() { return side; }
        public String sinceRuntime() { return sinceRuntime; }
    }

    /**
     * Read-only index from id to feature, built once at class load.
     */
    private static final Map<String, Feature> FEATURES;

    static {
        Map<String, Feature> all = new HashMap<>();
        for (Feature feature : Feature.values()) {
            // putIfAbsent returns the earlier feature when an id repeats, which aborts
            // initialisation and leaves the class unusable.
            if (all.putIfAbsent(feature.id(), feature) != null) {
                throw new ExceptionInInitializerError("Duplicate portable capability: " + feature.id());
            }
        }
        FEATURES = Collections.unmodifiableMap(all);
    }

    /**
     * Strict lookup: returns the feature for an exact id or throws IllegalArgumentException, never
     * null.
     */
    public static Feature requireKnown(String id) {
        Feature feature = FEATURES.get(id);
        if (feature == null) throw new IllegalArgumentException("Unknown standalone capability " + id);
        return feature;
    }

    public static List<String> forShape(
            String comboRoot,
            boolean hasAttributes,
            int moveCount,
            boolean quickdraw,
            boolean spirit,
            boolean heavy,
            boolean stable,
            boolean guard,
            boolean precision,
            boolean reinforced) {
        return forShape(comboRoot, hasAttributes, moveCount, quickdraw, spirit, heavy, stable,
                guard, precision, reinforced, false);
    }

    public static List<String> forShape(
            String comboRoot,
            boolean hasAttributes,
            int moveCount,
            boolean quickdraw,
            boolean spirit,
            boolean heavy,
            boolean stable,
            boolean guard,
            boolean precision,
            boolean reinforced,
            boolean saltyFish) {
        return forShape(comboRoot, hasAttributes, moveCount, quickdraw, spirit, heavy, stable,
                guard, precision, reinforced, saltyFish, false);
    }

    public static List<String> forShape(
            String comboRoot,
            boolean hasAttributes,
            int moveCount,
            boolean quickdraw,
            boolean spirit,
            boolean heavy,
            boolean stable,
            boolean guard,
            boolean precision,
            boolean reinforced,
            boolean saltyFish,
            boolean fusion) {
        // Null or blank roots and move counts outside 0 to 6 are rejected before any feature is
        // collected.
        if (comboRoot == null || comboRoot.isBlank() || moveCount < 0 || moveCount > 6) {
            throw new IllegalArgumentException("Invalid portable combo contract");
        }
        if (precision && reinforced) {
            throw new IllegalArgumentException("A sealed blade cannot have two habaki variants");
        }
        TreeSet<String> features = new TreeSet<>();
        features.add(Feature.NATIVE.id());
        // Each of the four known runtime roots adds its combo id. A root in any other namespace
        // passes through and adds nothing, but an unrecognised root inside bt_export_runtime: is
        // rejected.
        switch (comboRoot) {
            case "bt_export_runtime:iaido_root" -> features.add(Feature.IAIDO.id());
            case "bt_export_runtime:rengeki_root" -> features.add(Feature.RENGEKI.id());
            case "bt_export_runtime:dangaku_root" -> features.add(Feature.DANGAKU.id());
            case "bt_export_runtime:custom_root" -> {
                // The custom root needs at least one move; e.g. custom_root with moveCount 3 adds
                // bt_export_runtime:custom_combo_v1.
                if (moveCount == 0) throw new IllegalArgumentException("Empty custom sword cannot be sealed");
                features.add(Feature.CUSTOM.id());
            }
            default -> {
                if (comboRoot.startsWith("bt_export_runtime:")) {
                    throw new IllegalArgumentException("Unknown portable combo root " + comboRoot);
                }
            }
        }
        // Moves pair only with the custom root, so iaido_root with moveCount 2 throws here even
        // though the switch accepted the root.
        if (!comboRoot.equals("bt_export_runtime:custom_root") && moveCount != 0) {
            throw new IllegalArgumentException("Portable moves require the custom combo root");
        }
        if (hasAttributes) features.add(Feature.ATTRIBUTES.id());
        if (quickdraw) features.add(Feature.QUICKDRAW.id());
        if (spirit) features.add(Feature.SPIRIT.id());
        if (heavy) features.add(Feature.HEAVY.id());
        if (stable) features.add(Feature.STABLE.id());
        if (guard) features.add(Feature.GUARD.id());
        if (precision) features.add(Feature.PRECISION.id());
        if (reinforced) features.add(Feature.REINFORCED.id());
        if (saltyFish) features.add(Feature.SALTY_FISH.id());
        if (fusion) features.add(Feature.FUSION.id());
        // Immutable copy in TreeSet order; e.g. iaido_root with hasAttributes gives
        // bt_export_runtime:iaido_v1, bt_export_runtime:mainhand_attributes_v1,
        // slashblade:native_blade_v1.
        return List.copyOf(features);
    }

    private PortableCapabilityCatalog() {}
}
