/*
 * Each of the plan's two ability ids becomes a term. An id the fusion handler reports as
 * unavailable becomes a placeholder, an id with a `slash_art` translation key on this client
 * becomes that translation, and any other id falls back to its raw text. Translation lookup uses
 * the client's language, so this class stays on the client side.
 */
package dev.velsario.client;

import dev.velsario.combat.ProgrammaticFusionHandler;
import dev.velsario.combat.ProgrammaticFusionPlan;

import net.minecraft.Util;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds fusion display names from the release and response slash arts,
 * in that order, through a localized format.
 */
public final class ProgrammaticFusionNameGrammar {
    public static Component name(ProgrammaticFusionPlan plan) {
        return Component.m_237110_("name.blade_tetra.fusion.format",
                term(plan.releaseAbility()), term(plan.responseAbility()));
    }

    private static Component term(ResourceLocation id) {
        if (!ProgrammaticFusionHandler.available(id)) {
            return Component.m_237115_("name.blade_tetra.fusion.unavailable");
        }
        // The key is built from the `slash_art` prefix and the id; if the current language has no
        // entry for it, the id's raw string is shown instead.
        String key = Util.m_137492_("slash_art", id);
        return I18n.m_118936_(key) ? Component.m_237115_(key) : Component.m_237113_(id.toString());
    }

    private ProgrammaticFusionNameGrammar() {}
}
