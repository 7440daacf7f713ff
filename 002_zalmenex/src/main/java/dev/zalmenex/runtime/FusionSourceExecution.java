/*
 * Looks up slash-art and combo ids in the SlashBlade registries and runs an art's doArts while
 * recording, per thread, which blade state and art are active. select filters the id through
 * registeredArt and RecastingFusionCompatibility, then calls doArts inside withSource. It returns
 * a Selection only when the resulting combo is registered and not neutral. During that call,
 * sourceArt returns the art for the same state.
 */
package dev.zalmenex.runtime;

import java.util.function.Supplier;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

final class FusionSourceExecution {
    private static final ResourceLocation FORGED_ART =
            ResourceLocation.parse("blade_tetra:forged_slash_art");
    /**
     * Holds one entry per thread; nested withSource calls save the outer entry and restore it
     * afterwards.
     */
    private static final ThreadLocal<Source> SOURCE = new ThreadLocal<>();

    private FusionSourceExecution() {}

    static SlashArts registeredArt(ResourceLocation id) {
        // Returns null for a null id, the NONE art, both dispatcher ids, the forged art id and any
        // id missing from the registry.
        if (id == null || id.equals(SlashArtsRegistry.NONE.getId())
                || id.equals(SealedFusionSources.DISPATCHER)
                || id.equals(SealedFusionSources.SOURCE_DISPATCHER)
                || id.equals(FORGED_ART)
                || !SlashArtsRegistry.REGISTRY.get().containsKey(id)) return null;
        return SlashArtsRegistry.REGISTRY.get().getValue(id);
    }

    static Selection select(ResourceLocation artId,
                            mods.flammpfeil.slashblade.slasharts.SlashArts.ArtsType type,
                            ServerPlayer player,
                            ISlashBladeState state) {
        SlashArts art = registeredArt(artId);
        // Null means nothing is selected: the art is unknown or excluded, compatibility rejects
        // it, or it is not ready for this player.
        if (art == null || !RecastingFusionCompatibility.canSelect(artId)
                || !RecastingFusionCompatibility.ready(artId, art, player)) return null;
        return withSource(state, art, () -> {
            ResourceLocation combo = art.doArts(type, player);
            // Tracks the type that actually produced the combo, so the Selection reports Success
            // when the fallback ran.
            mods.flammpfeil.slashblade.slasharts.SlashArts.ArtsType actual = type;
            // A super art that only yields the judgement cut finisher falls back to its success form.
            if (type == mods.flammpfeil.slashblade.slasharts.SlashArts.ArtsType.Super
                    && mods.flammpfeil.slashblade.registry.ComboStateRegistry.JUDGEMENT_CUT_END.getId().equals(combo)
                    && !SlashArtsRegistry.JUDGEMENT_CUT.getId().equals(artId)) {
                actual = mods.flammpfeil.slashblade.slasharts.SlashArts.ArtsType.Success;
                combo = art.doArts(actual, player);
            }
            // Returns null when the combo is NONE, STANDBY or not registered.
            return neutral(combo) || registeredCombo(combo) == null ? null
                    : new Selection(artId, art, combo, actual);
        });
    }

    static ComboState registeredCombo(ResourceLocation id) {
        return id != null && ComboStateRegistry.REGISTRY.get().containsKey(id)
                ? ComboStateRegistry.REGISTRY.get().getValue(id)
                : null;
    }

    static boolean neutral(ResourceLocation id) {
        return ComboStateRegistry.NONE.getId().equals(id)
                || ComboStateRegistry.STANDBY.getId().equals(id);
    }

    static SlashArts sourceArt(ISlashBladeState state) {
        Source source = SOURCE.get();
        // Compared by identity, so a different state object gets null even while an art is
        // running.
        return source != null && source.state == state ? source.art : null;
    }

    static <T> T withSource(ISlashBladeState state, SlashArts art, Supplier<T> action) {
        Source previous = SOURCE.get(); SOURCE.set(new Source(state, art));
        try { return action.get(); } finally {
            // Restoring the previous entry keeps an outer call's source valid after a nested call
            // ends, and removing it when there was none leaves no stale value on the thread.
            if (previous == null) SOURCE.remove(); else SOURCE.set(previous);
        }
    }

    record Selection(ResourceLocation id, SlashArts art, ResourceLocation combo,
                     mods.flammpfeil.slashblade.slasharts.SlashArts.ArtsType type) {}
    private record Source(ISlashBladeState state, SlashArts art) {}
}
