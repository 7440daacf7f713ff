/*
 * Builds a read-only map from every blade component to its render support verdict for a kind, in
 * enum declaration order.
 */
package dev.velsario.client;

import dev.velsario.forging.LegacyImprintKind;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reports, per blade component, how well a named blade's model can be rendered.
 */
public final class LegacyResearchabilityClient {
    record Result(Map<LegacySourceMesh.Component, LegacyRenderSources.Support> parts) {}

    static Result inspect(LegacyImprintKind kind) {
        // A failed load still yields a Source, so every component gets that Source's failure
        // verdict rather than being left out.
        var source = LegacyRenderSources.resolve(kind);
        var parts = new EnumMap<LegacySourceMesh.Component, LegacyRenderSources.Support>(
                LegacySourceMesh.Component.class);
        for (var part : LegacySourceMesh.Component.values()) {
            parts.put(part, source.support(part));
        }
        return new Result(Collections.unmodifiableMap(parts));
    }

    private LegacyResearchabilityClient() {}
}
