/*
 * Captures, for a blade item stack, one provenance record per fitting slot: blade, saya, tsuba
 * and, when it has a source id, backplate. Each record says which imprint source the slot came
 * from and, when the imprint kind resolves, its named blade, model and texture; capture collects
 * the records through add, which prefers the resolved kind and otherwise falls back to the bare
 * source id.
 */
package dev.velsario.export;

import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.NamedBackplate;
import dev.velsario.forging.NamedLegacyImprintStorage;
import dev.velsario.forging.NamedLegacyParts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record NamedPartProvenance(
        String slot,
        String sourceId,
        ResourceLocation namedBlade,
        ResourceLocation declaredModel,
        ResourceLocation declaredTexture) {

    /**
     * Slots are appended in the fixed order blade, saya, tsuba, backplate, and the returned list
     * is an unmodifiable copy.
     */
    static List<NamedPartProvenance> capture(ItemStack blade) {
        NamedLegacyParts fittings = NamedLegacyParts.fromStack(blade);
        List<NamedPartProvenance> sources = new ArrayList<>(4);
        add(sources, "blade", NamedLegacyImprintStorage.sourceId(blade, "blade"),
                NamedLegacyParts.bladeFromStack(blade));
        add(sources, "saya", NamedLegacyImprintStorage.sourceId(blade, "saya"), fittings.saya());
        add(sources, "tsuba", NamedLegacyImprintStorage.sourceId(blade, "tsuba"), fittings.tsuba());
        String backplateSource = NamedBackplate.sourceId(blade);
        // The backplate slot is skipped entirely when it has no source id, whatever
        // NamedBackplate.source would return.
        if (backplateSource != null) {
            add(sources, "backplate", backplateSource, NamedBackplate.source(blade));
        }
        return List.copyOf(sources);
    }

    private static void add(
            List<NamedPartProvenance> sources,
            String slot,
            String sourceId,
            LegacyImprintKind kind) {
        // A resolved kind wins over the passed sourceId, since the record takes kind.id() instead;
        // with neither, the slot is left out, so the list holds zero to four entries.
        if (kind != null) {
            sources.add(new NamedPartProvenance(
                    slot, kind.id(), kind.name(), kind.model(), kind.texture()));
        } else if (sourceId != null) {
            sources.add(new NamedPartProvenance(slot, sourceId, null, null, null));
        }
    }
}
