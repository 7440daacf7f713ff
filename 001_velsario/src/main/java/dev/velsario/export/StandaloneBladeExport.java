/*
 * Checks a blade snapshot for features a standalone export cannot carry, then writes the blade as
 * an archive with its dependencies and resource evidence. checkCombat gathers every unsupported
 * feature into one list and throws once, then rejects a custom model position or a missing Slash
 * Art. Both write overloads go through the longer one, which calls checkCombat before anything
 * else. That method resolves evidence for each named part, collects the required mod namespaces as
 * versioned dependencies, builds the native blade definition and hands it all to
 * BladeExportArchive.
 */
package dev.velsario.export;

import dev.velsario.combat.NativeFusionEngine;
import dev.velsario.combat.SealedFusionSources;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mods.flammpfeil.slashblade.client.renderer.CarryType;
import mods.flammpfeil.slashblade.init.DefaultResources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
final class StandaloneBladeExport {
    /**
     * Rejected only on the fusion path, where it is listed as needing a replay context that a
     * fused Slash Art lacks.
     */
    private static final ResourceLocation TREASURE_BARRAGE =
            ResourceLocation.parse("recasting:treasure_barrage");

    /**
     * A broken blade fails alone and at once, while other problems are collected so the message
     * names all of them together. The last line builds the battle profile's capabilities for the
     * resolved combo root, so an unknown style fails here too.
     */
    static void checkCombat(BladeExportSnapshot snapshot) {
        if (snapshot.broken()) throw new IllegalArgumentException("Repair the blade before exporting");
        var unsupported = new ArrayList<String>();
        snapshot.inscriptions().forEach(value -> unsupported.add("soul " + value.name()));
        if (snapshot.forgedArt() != null) unsupported.add("forged Slash Art " + snapshot.forgedArt().core());
        if (snapshot.traditions().shoshin()) unsupported.add("Shoshin");
        if (snapshot.traditions().bairen()) unsupported.add("Bairen");
        if (snapshot.traditions().bansho()) unsupported.add("Bansho");
        if (snapshot.traditions().nbtSage()) unsupported.add("NBT Sage");
        if (snapshot.componentEffects().unsupported()) unsupported.add("boundary forging technique");
        // Only STANDARD reads snapshot.combo(); the other styles map to fixed roots in combo(), so
        // a source-only combo matters only here.
        if ("STANDARD".equals(snapshot.style()) && isSourceOnly(snapshot.combo())) {
            unsupported.add("source-only combo root " + snapshot.combo());
        }
        if (usesFusion(snapshot)) {
            if (snapshot.specialEffects().contains(TREASURE_BARRAGE)) {
                unsupported.add(TREASURE_BARRAGE + " needs Recasting's delayed replay context for a fused slash art");
            }
            var fusion = snapshot.fusion();
            // A fusion art with no confirmed pair is reported as a message instead of failing
            // later when write reads both sources.
            if (fusion == null) {
                unsupported.add("programmatic fusion needs a confirmed source pair");
            } else {
                checkFusionSource("A", fusion.releaseAbility(), unsupported);
                checkFusionSource("B", fusion.responseAbility(), unsupported);
            }
        } else if (snapshot.slashArt() != null && isSourceOnly(snapshot.slashArt())) {
            unsupported.add(snapshot.slashArt().toString());
        }
        snapshot.specialEffects().stream()
                .filter(StandaloneBladeExport::isSourceOnly)
                .forEach(effect -> unsupported.add(effect.toString()));
        if (!unsupported.isEmpty()) {
            throw new IllegalArgumentException("Unsupported export abilities: " + String.join(", ", unsupported));
        }
        // Any adjust value other than this Vec3 constant counts as a custom model position and is
        // refused.
        if (!Vec3.f_82478_.equals(snapshot.adjust())) {
            throw new IllegalArgumentException("This blade uses a custom model position");
        }
        if (snapshot.slashArt() == null) {
            throw new IllegalArgumentException("Missing Slash Art identifier");
        }
        ExportBattleProfile.from(snapshot).capabilities(combo(snapshot));
    }

    /**
     * True only when the Slash Art equals SOURCE_DISPATCHER; a null art gives false.
     */
    static boolean usesFusion(BladeExportSnapshot snapshot) {
        return SealedFusionSources.SOURCE_DISPATCHER.equals(snapshot.slashArt());
    }

    /**
     * Each source gets at most one message, from the first failed check in this order: fixed
     * incompatibility, provider mod not loaded, then absence from the native fusion registry.
     */
    private static void checkFusionSource(String slot, ResourceLocation id, List<String> unsupported) {
        var label = "fusion " + slot + " " + id;
        var fixedReason = SealedFusionSources.incompatibility(id);
        if (fixedReason != null) {
            unsupported.add(label + " " + fixedReason);
        } else if (!ModList.get().isLoaded(id.m_135827_())) {
            unsupported.add(label + " has no installed provider matching namespace " + id.m_135827_());
        } else if (!NativeFusionEngine.available(id)) {
            unsupported.add(label + " is missing from the SlashBlade registry");
        }
    }

    /**
     * Source-only means the namespace is blade_tetra or tetra, whatever the path.
     */
    private static boolean isSourceOnly(net.minecraft.resources.ResourceLocation id) {
        return java.util.Set.of("blade_tetra", "tetra").contains(id.m_135827_());
    }

    /**
     * Exports with the default SlashBlade model and texture, both proven against the slashblade
     * owner, and no per-slot overrides.
     */
    static Path write(
            Path gameDirectory, ResourceManager resources,
            BladeExportSnapshot snapshot, BladeExportArchive.Metadata metadata
    ) throws IOException {
        var model = DefaultResources.resourceDefaultModel;
        var texture = DefaultResources.resourceDefaultTexture;
        var appearance = List.of(
                ExportResourceEvidence.reference(resources, model, "slashblade"),
                ExportResourceEvidence.reference(resources, texture, "slashblade"));
        return write(gameDirectory, resources, snapshot, metadata,
                new BladeExportArt(model, texture, appearance, Map.of()));
    }

    static Path write(
            Path gameDirectory, ResourceManager resources,
            BladeExportSnapshot snapshot, BladeExportArchive.Metadata metadata, BladeExportArt artwork
    ) throws IOException {
        checkCombat(snapshot);
        var named = new ArrayList<BladeExportArchive.Fitting>();
        for (var source : snapshot.namedParts()) {
            // A backplate may come from supplied artwork instead of a named blade, so only that
            // slot may lack its blade, model or texture source.
            var pictureReplacement = "backplate".equals(source.slot()) &&
                    artwork.namedInputs().containsKey("backplate");
            if (!pictureReplacement && (source.namedBlade() == null || source.declaredModel() == null
                    || source.declaredTexture() == null)) {
                throw new IOException("Missing named blade source for " + source.slot() + ": " + source.sourceId());
            }
            // Artwork overrides for a slot replace the declared model and texture pair.
            List<ResourceLocation> requested = artwork.namedInputs().get(source.slot());
            if (requested == null) {
                requested = List.of(source.declaredModel(), source.declaredTexture());
            }
            var evidence = new ArrayList<ExportResourceEvidence>();
            for (var path : requested) {
                // Evidence already supplied in the artwork is reused by id. Otherwise it is
                // resolved here, and the IOException is wrapped because orElseGet cannot throw a
                // checked exception.
                var selected = artwork.inputs().stream()
                        .filter(input -> input.id().equals(path)).findFirst();
                evidence.add(selected.orElseGet(() -> {
                    try { return reference(resources, source, path); }
                    catch (IOException error) {
                        throw new IllegalArgumentException("Missing source proof for " + path, error);
                    }
                }));
            }
            named.add(new BladeExportArchive.Fitting(source, evidence));
        }
        // The TreeSet removes duplicate namespaces and keeps the dependency list in sorted order.
        var required = new java.util.TreeSet<String>();
        required.add("slashblade");
        if (usesFusion(snapshot)) {
            required.add(snapshot.fusion().releaseAbility().m_135827_());
            required.add(snapshot.fusion().responseAbility().m_135827_());
        } else {
            required.add(snapshot.slashArt().m_135827_());
        }
        artwork.inputs().stream().filter(input -> !input.embedded())
                .map(ExportResourceEvidence::ownerModId).forEach(required::add);
        snapshot.specialEffects().forEach(effect -> required.add(effect.m_135827_()));
        snapshot.attributes().forEach(value -> required.add(value.id().m_135827_()));
        // minecraft and forge are dropped; every remaining id must be a loaded mod, or version()
        // throws.
        required.removeAll(Set.of("minecraft", "forge"));
        var dependencies = required.stream()
                .map(id -> new BladeExportArchive.Dependency(id, version(id)))
                .toList();
        // A fusion blade is written with DISPATCHER in place of the art id. CarryType.valueOf
        // throws if the carry type name is unknown.
        var definition = new NativeBladeExport(
                snapshot.attack(), snapshot.durability(), combo(snapshot),
                usesFusion(snapshot) ? SealedFusionSources.DISPATCHER : snapshot.slashArt(),
                snapshot.specialEffects(), snapshot.enchantments(),
                artwork.model(), artwork.texture(), snapshot.color(),
                snapshot.colorInverse(), CarryType.valueOf(snapshot.carryType()),
                snapshot.bewitched(), snapshot.sealed(), snapshot.unbreakable());
        // A logo is generated from the artwork only when the metadata has none and there are
        // assets to draw from.
        var published = metadata.logo().length == 0 && !artwork.assets().isEmpty()
                ? metadata.withLogo(BladeExportLogo.from(artwork)) : metadata;
        var evidence = new ArrayList<>(artwork.inputs());
        // The logo evidence entry depends on the incoming metadata having logo bytes, and is
        // hashed from those bytes.
        if (metadata.logo().length > 0) evidence.add(new ExportResourceEvidence(
                ResourceLocation.fromNamespaceAndPath(metadata.modId(), "blade-studio-logo.png"),
                "local-file", "bt_export_artwork", "1", BladeExportArchive.hash(metadata.logo()),
                "Local artwork; rights must be verified by its user", true));
        // The archive is stamped with the installed blade_tetra version, and the battle profile is
        // built again from the same snapshot.
        return BladeExportArchive.write(
                gameDirectory, published, version("blade_tetra"), definition,
                dependencies, named, evidence, artwork.assets(),
                ExportBattleProfile.from(snapshot));
    }

    /**
     * Maps the sword style to a combo root; any style not listed throws, which is how checkCombat
     * rejects it.
     */
    private static ResourceLocation combo(BladeExportSnapshot snapshot) {
        return switch (snapshot.style()) {
            case "STANDARD" -> snapshot.combo();
            case "IAIDO" -> ExportBattleProfile.IAIDO_ROOT;
            case "RENGEKI" -> ExportBattleProfile.RENGEKI_ROOT;
            case "DANGAKU" -> ExportBattleProfile.DANGAKU_ROOT;
            case "CUSTOM" -> ExportBattleProfile.CUSTOM_ROOT;
            default -> throw new IllegalArgumentException("This sword style is still being ported: " + snapshot.style());
        };
    }

    /**
     * Tries the named blade's namespace as owner first, then the resource's own. For blade a:x and
     * resource b:y, owner a is tried, then b; if both are a, the first failure is rethrown.
     */
    private static ExportResourceEvidence reference(
            ResourceManager resources, NamedPartProvenance fitting, ResourceLocation resource
    ) throws IOException {
        var owner = fitting.namedBlade().m_135827_();
        try { return ExportResourceEvidence.reference(resources, resource, owner); }
        catch (IOException unavailable) {
            if (owner.equals(resource.m_135827_())) throw unavailable;
            return ExportResourceEvidence.reference(resources, resource, resource.m_135827_());
        }
    }

    /**
     * Reads the loaded mod's version string, failing with a missing-dependency message when the
     * mod is absent.
     */
    private static String version(String modId) {
        return ModList.get().getModContainerById(modId)
                .orElseThrow(() -> new IllegalArgumentException("Missing dependency: " + modId))
                .getModInfo().getVersion().toString();
    }

    private StandaloneBladeExport() {
    }
}
