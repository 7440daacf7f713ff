/*
 * Resolves a slash art id to a registered art and runs it for a player only after the fusion
 * compatibility checks pass, yielding a Selection when the art produces a registered, non-neutral
 * combo. While the art runs, a per-thread record ties it to the blade state, so code reached from
 * inside doArts can ask sourceArt which art is acting for that state.
 */
package dev.velsario.combat;

import dev.velsario.compat.fusion.RecastingFusionCompatibility;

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
    // Art currently executing on behalf of a blade state, scoped per thread.
    private static final ThreadLocal<Source> SOURCE = new ThreadLocal<>();

    /**
     * Null for a null id, the NONE art, either dispatcher id, the forged art id or any id the art
     * registry lacks; every other id resolves to its registered art.
     */
    static SlashArts registeredArt(ResourceLocation id) {
        return id == null
                || id.equals(SlashArtsRegistry.NONE.getId())
                || id.equals(SealedFusionSources.DISPATCHER)
                || id.equals(SealedFusionSources.SOURCE_DISPATCHER)
                || id.equals(FORGED_ART)
                || !SlashArtsRegistry.REGISTRY.get().containsKey(id)
                ? null
                : SlashArtsRegistry.REGISTRY.get().getValue(id);
    }

    /**
     * Null if the art fails to resolve, cannot be selected, is not ready, or yields no usable
     * combo.
     */
    static Selection select(
            ResourceLocation id, SlashArts.ArtsType type,
            ServerPlayer player, ISlashBladeState state
    ) {
        SlashArts art = registeredArt(id);
        if (art == null || !RecastingFusionCompatibility.canSelect(id)
                || !RecastingFusionCompatibility.ready(id, art, player)) return null;
        // Runs doArts inside withSource, so sourceArt(state) returns this art for the whole call,
        // including the retry.
        return withSource(state, art, () -> {
            ResourceLocation combo = art.doArts(type, player);
            SlashArts.ArtsType effective = type;
            // A super cast that falls back to the Judgement Cut ending is retried as a regular success,
            // unless the art itself is Judgement Cut.
            if (type == SlashArts.ArtsType.Super
                    && ComboStateRegistry.JUDGEMENT_CUT_END.getId().equals(combo)
                    && !SlashArtsRegistry.JUDGEMENT_CUT.getId().equals(id)) {
                effective = SlashArts.ArtsType.Success;
                combo = art.doArts(effective, player);
            }
            // The Selection keeps the effective type, so a retried Super cast is recorded as
            // Success; NONE, STANDBY or an unregistered combo yields null.
            return neutral(combo) || registeredCombo(combo) == null
                    ? null
                    : new Selection(id, art, combo, effective);
        });
    }

    static ComboState registeredCombo(ResourceLocation id) {
        return id == null || !ComboStateRegistry.REGISTRY.get().containsKey(id)
                ? null
                : ComboStateRegistry.REGISTRY.get().getValue(id);
    }

    static boolean neutral(ResourceLocation id) {
        return ComboStateRegistry.NONE.getId().equals(id)
                || ComboStateRegistry.STANDBY.getId().equals(id);
    }

    /**
     * Compares state by reference: returns the art only while withSource runs for this exact state
     * object on this thread, else null.
     */
    static SlashArts sourceArt(ISlashBladeState state) {
        Source source = SOURCE.get();
        return source == null || source.state() != state ? null : source.art();
    }

    static <T> T withSource(ISlashBladeState state, SlashArts art, Supplier<T> action) {
        // Keeping the previous source lets calls nest; finally restores it even when the action
        // throws, and removes the entry instead of storing null when there was none.
        Source previous = SOURCE.get();
        SOURCE.set(new Source(state, art));
        try {
            return action.get();
        } finally {
            if (previous == null) SOURCE.remove();
            else SOURCE.set(previous);
        }
    }

    private FusionSourceExecution() {
    }

    record Selection(
            ResourceLocation id, SlashArts art,
            ResourceLocation combo, SlashArts.ArtsType type
    ) {
    }

    private record Source(ISlashBladeState state, SlashArts art) {
    }
}
