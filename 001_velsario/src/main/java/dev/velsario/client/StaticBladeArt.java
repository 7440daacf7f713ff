/*
 * Bakes a held blade into standalone OBJ bytes plus a combined texture atlas. It loads the base
 * model and builds two guard-adjusted variants for the stack's tsuba profile, a world one and an
 * inventory one targeting item_blade. Non-icon groups come from the world variant and icon groups
 * from the inventory variant, and half remaps each into its own part of the shared texture, V 0 to
 * 0.5 for world groups and 0.5 to 1 for icons. It throws IOException when the blade, sheath or
 * item_blade group is missing.
 */
package dev.velsario.client;

import dev.velsario.visual.MaterialAppearance;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

public final class StaticBladeArt {
    public record Bake(byte[] model, byte[] texture) {
    }

    public static Bake bake(ItemStack stack, ResourceLocation modelId,
                            ResourceManager resources) throws IOException {
        var appearance = MaterialAppearance.fromStack(stack);
        WavefrontObject base;
        // try-with-resources closes the model stream even when parsing throws.
        try (var input = resources.m_215593_(modelId).m_215507_()) {
            base = new WavefrontObject(modelId.toString(), input);
        }
        var world = ForgedGuardModel.forProfile(base, appearance.tsubaProfile());
        var items = ForgedGuardModel.forProfile(InventoryBladeModel.forTarget(base, "item_blade"),
                appearance.tsubaProfile());
        // LinkedHashMap keeps groups in insertion order for serialization; a name added in the
        // world pass would be replaced by the icon pass.
        var groups = new LinkedHashMap<String, List<Face>>();
        for (var group : world.groupObjects) {
            // Empty groups are dropped, so a group present only without faces counts as missing in
            // the check below.
            if (!InventoryBladeModel.isIcon(group.name) && !group.faces.isEmpty()) {
                groups.put(group.name, half(group.faces, 0.0f));
            }
        }
        for (var group : items.groupObjects) {
            if (InventoryBladeModel.isIcon(group.name) && !group.faces.isEmpty()) {
                groups.put(group.name, half(group.faces, 0.5f));
            }
        }
        if (!groups.containsKey("blade") || !groups.containsKey("sheath")
                || !groups.containsKey("item_blade")) {
            throw new IOException("Blade model does not provide the required native render groups: " + modelId);
        }
        byte[] obj = RuntimeWavefrontViewFactory.serialize(groups).getBytes(StandardCharsets.UTF_8);
        return new Bake(obj, MaterialTextureManager.bakeCombinedAtlas(stack, resources));
    }

    /**
     * Copies each face but reuses the source's vertex, normal and face normal objects; only
     * texture coordinates are rebuilt, with v scaled: v 0.4 becomes 0.2 at offset 0 and 0.7 at
     * offset 0.5.
     */
    private static List<Face> half(List<Face> faces, float offset) {
        var result = new ArrayList<Face>(faces.size());
        for (var source : faces) {
            var copy = new Face();
            copy.vertices = source.vertices;
            copy.vertexNormals = source.vertexNormals;
            copy.faceNormal = source.faceNormal;
            if (source.textureCoordinates != null) {
                copy.textureCoordinates = new TextureCoordinate[source.textureCoordinates.length];
                for (int i = 0; i < source.textureCoordinates.length; i++) {
                    var uv = source.textureCoordinates[i];
                    // Null coordinate arrays and null entries stay null in the copy.
                    if (uv != null) {
                        copy.textureCoordinates[i] = new TextureCoordinate(uv.u, uv.v * 0.5f + offset);
                    }
                }
            }
            result.add(copy);
        }
        return result;
    }

    private StaticBladeArt() {
    }
}
