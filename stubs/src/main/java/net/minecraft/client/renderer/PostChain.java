// Stand-in for Minecraft's PostChain: reads the post-effect JSON and each pass's program JSON
// for their uniforms; processing draws nothing and only counts.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    /** passes */
    private final List<PostPass> f_110009_ = new ArrayList<>();
    private final RenderTarget screenTarget;
    private int width;
    private int height;
    private int processed;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget,
                     ResourceLocation id) throws IOException {
        this.screenTarget = screenTarget;
        this.width = screenTarget.f_83915_;
        this.height = screenTarget.f_83916_;
        JsonObject chain = readJson(resources, id);
        JsonArray passes = chain.has("passes") ? chain.getAsJsonArray("passes") : new JsonArray();
        for (JsonElement element : passes) {
            JsonObject pass = element.getAsJsonObject();
            String name = pass.get("name").getAsString();
            ResourceLocation program = new ResourceLocation(name);
            Map<String, Uniform> uniforms = new LinkedHashMap<>();
            ResourceLocation programFile = new ResourceLocation(program.m_135827_(),
                    "shaders/program/" + program.m_135815_() + ".json");
            // A missing program file is skipped, so the pass keeps only its own uniforms; the game
            // fails to load the effect instead.
            if (resources.m_213713_(programFile).isPresent()) {
                readUniforms(readJson(resources, programFile), uniforms);
            }
            // Pass uniforms overwrite same-named program uniforms, and unknown names are added;
            // the game throws when a pass names a uniform its program lacks.
            readUniforms(pass, uniforms);
            f_110009_.add(new PostPass(new EffectInstance(name, uniforms)));
        }
    }

    private static JsonObject readJson(ResourceManager resources, ResourceLocation id) throws IOException {
        Optional<Resource> resource = resources.m_213713_(id);
        if (resource.isEmpty()) throw new FileNotFoundException(id.toString());
        try (Reader reader = resource.get().m_215508_()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException failure) {
            throw new IOException("Invalid JSON in " + id, failure);
        }
    }

    private static void readUniforms(JsonObject json, Map<String, Uniform> into) {
        if (!json.has("uniforms")) return;
        for (JsonElement element : json.getAsJsonArray("uniforms")) {
            JsonObject uniform = element.getAsJsonObject();
            JsonArray values = uniform.has("values") ? uniform.getAsJsonArray("values") : new JsonArray();
            float[] floats = new float[values.size()];
            for (int i = 0; i < floats.length; i++) floats[i] = values.get(i).getAsFloat();
            // Sizes values from the array alone, ignoring the type and count that the game checks
            // them against.
            into.put(uniform.get("name").getAsString(), new Uniform(uniform.get("name").getAsString(), floats));
        }
    }

    /** resize */
    public void m_110025_(int width, int height) {
        // Only records the size; the game also resizes the chain's render targets.
        this.width = width;
        this.height = height;
    }

    /** process: one frame of the chain. */
    public void m_110023_(float partialTick) { processed++; }

    public int width() { return width; }
    public int height() { return height; }
    public int processed() { return processed; }
    public RenderTarget screenTarget() { return screenTarget; }

    @Override
    public void close() {
        f_110009_.forEach(PostPass::close);
        f_110009_.clear();
    }
}
