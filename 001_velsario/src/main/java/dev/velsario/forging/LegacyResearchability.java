/*
 * Matches a stack's blade-state translation key against the catalog's current kinds and returns
 * the first match, or the shared negative result.
 */
package dev.velsario.forging;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.world.item.ItemStack;

/**
 * Whether a blade is a named blade whose imprint can be studied: its blade state must carry the
 * translation key of a catalog kind, as a blade built from that named-blade entry does.
 */
public final class LegacyResearchability {
    /** kind is null exactly when researchable is false. */
    public record Result(boolean researchable, LegacyImprintKind kind) {}

    /**
     * One shared instance serves every negative answer.
     */
    private static final Result NONE = new Result(false, null);

    public static Result inspect(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return NONE;
        // A stack without the blade-state capability, or a state with a null key, ends here as
        // NONE.
        String key = stack.getCapability(ItemSlashBlade.BLADESTATE).map(state -> state.getTranslationKey()).orElse(null);
        if (key == null) return NONE;
        // values() rebuilds the catalog on each call, and own kinds come first, so they win when
        // two kinds share a key.
        return NamedLegacyCatalog.values().stream().filter(kind -> kind.translationKey().equals(key)).findFirst()
                .map(kind -> new Result(true, kind)).orElse(NONE);
    }

    private LegacyResearchability() {}
}
