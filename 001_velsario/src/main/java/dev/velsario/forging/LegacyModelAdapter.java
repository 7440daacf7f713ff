/*
 * Looks up per-model layout hints: resolve checks a fixed map keyed by model location and falls
 * back to STANDARD. The compact constructor copies the three group lists, so later changes to a
 * caller's lists don't reach an adapter.
 */
package dev.velsario.forging;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Tells how a named blade's OBJ is laid out: the axis its blade runs along, whether the tip points
 * the negative way, which groups hold blade, hilt and saya, and, when known, the guard's centre
 * in model units. STANDARD is the blade mod's own layout; its axis and direction are left to be
 * measured from the mesh.
 */
public record LegacyModelAdapter(
        Axis axis,
        boolean reversed,
        List<String> bladeGroups,
        List<String> hiltGroups,
        List<String> sayaGroups,
        Vector3fc tsubaCenter) {

    public enum Axis { X, Y, Z }

    /** Blade and hilt share "blade", the saya is "sheath". */
    public static final LegacyModelAdapter STANDARD = new LegacyModelAdapter(
            Axis.X, false, List.of("blade"), List.of(), List.of("sheath"), null);

    /**
     * This mod's own kinds' models are authored with the blade up +Y, the hilt in its own group
     * and the guard centred on the origin.
     */
    private static final LegacyModelAdapter OWN = new LegacyModelAdapter(
            Axis.Y, false, List.of("blade"), List.of("hilt"), List.of("sheath"), new Vector3f());

    /**
     * Only the black fox model is listed, but WHITE_FOX shares that model, so both fox kinds
     * resolve to OWN. Map.of throws if two keys are equal, so each listed model must be distinct.
     */
    private static final Map<ResourceLocation, LegacyModelAdapter> ADAPTERS = Map.of(
            LegacyImprintKind.BLACK_FOX.model(), OWN,
            LegacyImprintKind.WOODEN_PUPPET.model(), OWN);

    public LegacyModelAdapter {
        // List.copyOf rejects null lists or elements and keeps callers from changing an adapter's
        // groups afterwards.
        bladeGroups = List.copyOf(bladeGroups);
        hiltGroups = List.copyOf(hiltGroups);
        sayaGroups = List.copyOf(sayaGroups);
    }

    /** The adapter for a model, STANDARD for any model not listed. */
    public static LegacyModelAdapter resolve(ResourceLocation model) {
        // Lookup uses ResourceLocation equality, so any location with the same namespace and path
        // finds the entry.
        return ADAPTERS.getOrDefault(model, STANDARD);
    }
}
