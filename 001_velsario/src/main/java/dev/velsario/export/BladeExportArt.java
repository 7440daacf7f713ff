/*
 * Prepares a sealed blade's artwork for export. `check` rejects snapshots the exporter cannot
 * handle, and `bake` runs that check before reading any resource. `bake` then picks one of three
 * bakers, routing every resource lookup through an `ExportArtResources` tracker whose collected
 * inputs become the evidence list. It stores the baked OBJ and PNG under fixed paths in the
 * caller's namespace. A custom backplate image, when one is produced, adds a frame model and a
 * portrait texture, and `requiresResourceNotice` later reads the gathered evidence.
 */
package dev.velsario.export;

import dev.velsario.client.NamedBladeExportAssembler;
import dev.velsario.client.SaltyFishExportArt;
import dev.velsario.client.StaticBladeArt;
import dev.velsario.forging.NamedBackplate;
import dev.velsario.item.SaltyFishParts;
import dev.velsario.visual.MaterialAppearance;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

/** Resolves and bakes a sealed blade's actual player-facing artwork. */
record BladeExportArt(
        ResourceLocation model,
        ResourceLocation texture,
        List<ExportResourceEvidence> inputs,
        Map<ResourceLocation, byte[]> assets,
        Map<String, List<ResourceLocation>> namedInputs) {

    /**
     * Records built this way carry no per-slot named inputs.
     */
    BladeExportArt(ResourceLocation model, ResourceLocation texture,
            List<ExportResourceEvidence> inputs, Map<ResourceLocation, byte[]> assets) {
        this(model, texture, inputs, assets, Map.of());
    }

    /**
     * Delegates with `CustomBackplateImage.Selection.original()` as the backplate selection.
     */
    static BladeExportArt bake(String namespace, BladeExportSnapshot snapshot,
            ItemStack blade, ResourceManager resources) throws IOException {
        return bake(namespace, snapshot, blade, resources,
                CustomBackplateImage.Selection.original());
    }

    static BladeExportArt bake(String namespace, BladeExportSnapshot snapshot,
            ItemStack blade, ResourceManager resources,
            CustomBackplateImage.Selection customArt) throws IOException {
        // Validation runs before the tracker exists, so an unsupported blade fails without
        // touching any resources.
        check(snapshot, blade);
        ResourceLocation source = snapshot.model();
        ExportArtResources tracked = new ExportArtResources(resources);
        // From here on the bakers and `CustomBackplateImage.bake` see only the tracker, so their
        // lookups can end up in `tracked.inputs()`.
        resources = tracked;
        byte[] bakedModel;
        byte[] bakedTexture;
        Map<String, List<ResourceLocation>> fittingInputs = Map.of();
        // Salty Fish parts take precedence over any named parts in the snapshot.
        if (fishAssembly(blade)) {
            SaltyFishExportArt.Bake bake = SaltyFishExportArt.bake(blade, source, resources);
            bakedModel = bake.model();
            bakedTexture = bake.texture();
            for (ResourceLocation input : bake.sources()) tracked.include(input);
            fittingInputs = bake.namedInputs();
            for (List<ResourceLocation> ids : fittingInputs.values()) {
                for (ResourceLocation id : ids) tracked.include(id);
            }
        } else if (!snapshot.namedParts().stream()
                .allMatch(part -> part.slot().equals("backplate"))) {
            NamedBladeExportAssembler.Bake assembly =
                    NamedBladeExportAssembler.bake(blade, source, resources);
            bakedModel = assembly.model();
            bakedTexture = assembly.texture();
            fittingInputs = assembly.selectedInputs();
            // Slots may share a source id, and the set records each one once while keeping
            // first-seen order.
            LinkedHashSet<ResourceLocation> inputIds = new LinkedHashSet<>();
            for (List<ResourceLocation> ids : fittingInputs.values()) inputIds.addAll(ids);
            for (ResourceLocation id : inputIds) tracked.include(id);
        } else {
            StaticBladeArt.Bake bake = StaticBladeArt.bake(blade, source, resources);
            bakedModel = bake.model();
            bakedTexture = bake.texture();
        }
        ResourceLocation outputModel = ResourceLocation.fromNamespaceAndPath(
                namespace, "model/sealed_blade.obj");
        ResourceLocation outputTexture = ResourceLocation.fromNamespaceAndPath(
                namespace, "model/sealed_blade.png");
        LinkedHashMap<ResourceLocation, byte[]> outputs = new LinkedHashMap<>();
        outputs.put(outputModel, bakedModel);
        outputs.put(outputTexture, bakedTexture);
        // A null result adds no frame, no portrait and no backplate evidence.
        var backplateArt = CustomBackplateImage.bake(namespace, customArt, blade, resources);
        var mutableNamedInputs = new LinkedHashMap<String, List<ResourceLocation>>(fittingInputs);
        if (backplateArt != null) {
            // The rodai_netherite texture is recorded as an input only outside REPLACE mode, only
            // when the blade has no named backplate source, and only when the lookup reports it
            // present.
            if (customArt.mode() != CustomBackplateImage.Mode.REPLACE
                    && NamedBackplate.sourceId(blade) == null) {
                ResourceLocation tint = ResourceLocation.fromNamespaceAndPath(
                        "slashblade", "model/rodai_netherite.png");
                if (resources.m_213713_(tint).isPresent()) tracked.include(tint);
            }
            ResourceLocation frameSource = ResourceLocation.parse(
                    "blade_tetra:model/util/durability_filled.obj");
            ResourceLocation portraitTexture = ResourceLocation.fromNamespaceAndPath(
                    namespace, "model/sealed_backplate.png");
            ResourceLocation frameOutput = ResourceLocation.fromNamespaceAndPath(
                    namespace, "model/sealed_backplate_frame.obj");
            // The frame OBJ is copied unchanged. The stream is closed by try-with-resources, and a
            // read failure propagates as IOException.
            try (InputStream frame = resources.m_215593_(frameSource).m_215507_()) {
                outputs.put(frameOutput, frame.readAllBytes());
            }
            outputs.put(portraitTexture, backplateArt.png());
            NamedPartProvenance backplate = snapshot.namedParts().stream()
                    .filter(part -> "backplate".equals(part.slot()))
                    .findFirst().orElse(null);
            // The portrait replaces the "backplate" entry only when the snapshot lists a backplate
            // part, and no such key is added otherwise.
            if (backplate != null) {
                mutableNamedInputs.put("backplate", List.of(portraitTexture));
            }
        }
        ArrayList<ExportResourceEvidence> evidence =
                new ArrayList<>(tracked.inputs());
        // The backplate image's own evidence goes after every tracked resource input.
        if (backplateArt != null) evidence.add(backplateArt.evidence());
        return new BladeExportArt(outputModel, outputTexture,
                List.copyOf(evidence), Map.copyOf(outputs),
                Map.copyOf(mutableNamedInputs));
    }

    static void check(BladeExportSnapshot snapshot, ItemStack blade) {
        ResourceLocation source = snapshot.model();
        // The model id must pair blade_tetra with a path like model/modular/alpha9/katana_01.obj.
        // Uppercase letters, subfolders or another extension throw.
        if (!"blade_tetra".equals(source.m_135827_())
                || !source.m_135815_().matches("model/modular/alpha9/[a-z0-9_]+\\.obj")) {
            throw new IllegalArgumentException("No static exporter for model " + source);
        }
        MaterialAppearance appearance = MaterialAppearance.fromStack(blade);
        // Banner patterns on the saya skin are refused whenever the saya comes from a Salty Fish
        // part or a named saya part.
        if (appearance.sayaSkin().patternCount() > 0 && (SaltyFishParts.saya(blade) != null
                || snapshot.namedParts().stream()
                .anyMatch(part -> "saya".equals(part.slot())))) {
            throw new IllegalArgumentException("Banner patterns require a modular saya atlas in sealed blades");
        }
        // Every named part except the backplate needs its named blade, declared model and declared
        // texture. The first gap throws with that part's source id.
        for (NamedPartProvenance part : snapshot.namedParts()) {
            if (!"backplate".equals(part.slot()) && (part.namedBlade() == null
                    || part.declaredModel() == null || part.declaredTexture() == null)) {
                throw new IllegalArgumentException("Missing named source: " + part.sourceId());
            }
        }
    }

    private static boolean fishAssembly(ItemStack blade) {
        return SaltyFishParts.blade(blade) != null
                || SaltyFishParts.saya(blade) != null
                || SaltyFishParts.salvagedGuard(blade) != null;
    }

    /**
     * A notice is needed when the metadata carries a non-empty logo or any input was embedded from
     * an external source.
     */
    boolean requiresResourceNotice(BladeExportArchive.Metadata metadata) {
        return metadata.logo().length > 0
                || inputs.stream().anyMatch(ExportResourceEvidence::externalEmbedding);
    }
}
