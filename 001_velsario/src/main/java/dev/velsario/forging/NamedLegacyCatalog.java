/*
 * Builds imprint kinds on demand from two sources: the fixed own kinds and the current server's
 * named-blade definition registry. Both get and values reach the registry through definitions(),
 * which gives null when no server is running. Both also turn a data entry into a kind through
 * kind(), which copies the entry's render and property values and adds the generic material and
 * the default calibration profile. Nothing is cached, so two calls may return different instances
 * for the same id.
 */
package dev.velsario.forging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.registry.slashblade.PropertiesDefinition;
import mods.flammpfeil.slashblade.registry.slashblade.RenderDefinition;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Every kind a part can be imprinted from: this mod's three own kinds, then one kind per entry of
 * the blade mod's named-blade data registry ("slashblade:named_blades") of the running server,
 * keyed by the entry's id. Kinds are built on each call, so a data reload shows at once. Without a
 * server only the own kinds are known.
 */
public final class NamedLegacyCatalog {
    /**
     * This order is both the order get checks and the order values() lists first.
     */
    private static final List<LegacyImprintKind> OWN =
            List.of(LegacyImprintKind.BLACK_FOX, LegacyImprintKind.WHITE_FOX, LegacyImprintKind.WOODEN_PUPPET);

    /**
     * Throws IllegalArgumentException for an id that names no kind. An own kind wins over a data
     * entry with the same id.
     */
    public static LegacyImprintKind get(String id) {
        for (LegacyImprintKind kind : OWN) {
            if (kind.id().equals(id)) return kind;
        }
        // An id that does not parse gives a null key, which ends in the same
        // IllegalArgumentException as an unknown id.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        Registry<SlashBladeDefinition> definitions = definitions();
        // Without a server, or for an id not in the registry, definition stays null.
        SlashBladeDefinition definition = key == null || definitions == null ? null : definitions.m_7745_(key);
        if (definition == null) throw new IllegalArgumentException("Unknown named blade: " + id);
        return kind(key, definition);
    }

    /** The own kinds first, then the data entries sorted by id. */
    public static Collection<LegacyImprintKind> values() {
        List<LegacyImprintKind> kinds = new ArrayList<>(OWN);
        Registry<SlashBladeDefinition> definitions = definitions();
        if (definitions != null) {
            // Keys are sorted by ResourceLocation order. Entries whose full "namespace:path" text
            // equals an own id are dropped, which keeps values() consistent with get's rule that
            // the own kind wins.
            definitions.m_6566_().stream().sorted()
                    .filter(key -> OWN.stream().noneMatch(kind -> kind.id().equals(key.toString())))
                    .forEach(key -> kinds.add(kind(key, definitions.m_7745_(key))));
        }
        // Callers receive an unmodifiable copy, so they cannot change the list.
        return List.copyOf(kinds);
    }

    private static Registry<SlashBladeDefinition> definitions() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // No running server gives null, which both callers treat as having no data entries.
        return server == null ? null : server.m_206579_().m_175515_(SlashBladeDefinition.REGISTRY_KEY);
    }

    /**
     * A definition without a model or texture falls back to the blade mod's default ones, which
     * is what the blade mod draws for it.
     */
    private static LegacyImprintKind kind(ResourceLocation key, SlashBladeDefinition definition) {
        RenderDefinition render = definition.renderDefinition();
        PropertiesDefinition properties = definition.stateDefinition();
        // The kind's id is the full key text, so an entry keyed "ns:path" gets the id "ns:path".
        return new LegacyImprintKind(key.toString(), definition.name(),
                render.modelName() != null ? render.modelName() : DefaultResources.resourceDefaultModel,
                render.textureName() != null ? render.textureName() : DefaultResources.resourceDefaultTexture,
                NamedLegacyImprintStorage.GENERIC, LegacyCalibrationProfile.DEFAULT,
                properties.baseAttackModifier(), properties.maxDamage(), properties.slashArtsType(),
                properties.specialEffects());
    }

    private NamedLegacyCatalog() {}
}
