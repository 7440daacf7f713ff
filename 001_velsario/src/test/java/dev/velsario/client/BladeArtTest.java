/*
 * Checks how a modular blade is drawn on the launcher's client and how the export bakes the same
 * blade. Frame output names dynamic textures, which are fetched from the texture manager and
 * compared pixel by pixel with StaticBladeArt's atlas and exported OBJ. One game, booted with the
 * puppet add-on, is shared by every test. Boot puts an iron katana in slot 0. The last test gives
 * more blades and selects slot 0 again at its end. Helpers parse the frame text, build stacks from
 * NBT text, and collect vertex heights by drawing one group into a buffer that records y.
 */
package dev.velsario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.velsario.Play;
import dev.velsario.TestGame;
import dev.velsario.forging.LegacyImprintKind;

import launcher.Game;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A modular blade drawn on the launcher's client with its baked material textures, and the export's bake of the same art. */
class BladeArtTest {
    /**
     * NBT text for an iron katana blade with an iron basic saya. Other tests make variants by
     * string replacement, so the exact text of this constant matters.
     */
    static final String IRON_KATANA = "{\"slashblade/blade\":\"slashblade/katana_blade\",\"slashblade/katana_blade_material\":\"katana_blade/iron\","
            + "\"slashblade/saya\":\"slashblade/basic_saya\",\"slashblade/basic_saya_material\":\"basic_saya/iron\"}";
    /**
     * The katana model's resource path, used both for baking and for fetching the loaded mesh.
     */
    static final ResourceLocation KATANA = new ResourceLocation("blade_tetra", "model/modular/alpha9/katana_basic_simple_stable.obj");
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot(null, puppet());
        // This iron katana is the blade every plain "frame" line draws.
        run("give blade_tetra:modular_slashblade 1 " + IRON_KATANA);
        run("tick");
    }

    static String run(String line) {
        return Play.run(game, line);
    }

    /** The texture a frame line drew, as "drawn: &lt;type&gt; &lt;texture&gt; x&lt;count&gt;". */
    static ResourceLocation drawn(String frame, String kind, int count) {
        // kind is a regex fragment, so callers escape its dots, as in
        // "material/world_iron\\.iron". The draw count must match exactly, and the captured
        // texture id runs up to the next whitespace.
        Matcher line = Pattern.compile("drawn: entity_cutout (blade_tetra:dynamic/" + kind + "\\S*) x" + count).matcher(frame);
        // When nothing matches, the failure message is the whole frame.
        assertTrue(line.find(), frame);
        return new ResourceLocation(line.group(1));
    }

    static NativeImage registered(ResourceLocation texture) {
        // An absent texture gives null and fails on pixels(), and a texture of another class fails
        // the cast, so this doubles as a presence check.
        return ((DynamicTexture) Minecraft.m_91087_().m_91097_().get(texture)).pixels();
    }

    static ItemStack blade(String tag) throws Exception {
        // The stack is built from the tag and synced the same way SoulKit builds blades, so bakes
        // see the derived state.
        ItemStack stack = new ItemStack(dev.velsario.registry.ModItems.MODULAR_SLASHBLADE.get(), 1, TagParser.m_129359_(tag));
        ((dev.velsario.item.ModularSlashBladeItem) stack.m_41720_()).syncDerivedBladeState(stack);
        return stack;
    }

    @Test
    void aModularBladeIsDrawnWithItsBakedTexturesAndBackplate() {
        String frame = run("frame");
        // Blade and sheath groups in the world texture; the icon groups, added to the model, in the icon texture.
        NativeImage world = registered(drawn(frame, "material/world_iron\\.iron", 48));
        NativeImage icon = registered(drawn(frame, "material/icon_iron\\.iron", 48));
        registered(drawn(frame, "durability/material-backplate_iron\\.iron", 6));
        assertTrue(frame.contains("drawn: entity_cutout slashblade:textures/item/durability.png x6"), frame);
        // The world texture is 256 pixels wide, the same width as each half of the export atlas.
        assertEquals(256, world.m_84982_());
        // The steel is painted in iron's tones, and the icon carries its extra light.
        int steel = world.m_84985_(40, 20);
        assertNotEquals(icon.m_84985_(40, 20), steel);
        // Red and blue channels within 24 of each other mark a grey, iron-like tone. For example,
        // channels 0x8A and 0x90 differ by 6 and pass.
        assertTrue(Math.abs((steel >> 16 & 255) - (steel & 255)) < 24, Integer.toHexString(steel));
    }

    @Test
    void theExportTakesTheSameAtlasAndItsObjFromTheModel() throws Exception {
        String frame = run("frame");
        NativeImage world = registered(drawn(frame, "material/world_iron\\.iron", 48));
        NativeImage icon = registered(drawn(frame, "material/icon_iron\\.iron", 48));
        // The bake starts from a fresh stack rather than the held one, so equal pixels show that
        // both paths give the same result.
        StaticBladeArt.Bake bake = StaticBladeArt.bake(blade(IRON_KATANA), KATANA, Minecraft.m_91087_().m_91098_());
        try (NativeImage atlas = NativeImage.m_85058_(new ByteArrayInputStream(bake.texture()))) {
            // The atlas is 256 by 512, with the world texture in rows 0 to 255 and the icon
            // texture 256 rows below it.
            assertEquals(List.of(256, 512), List.of(atlas.m_84982_(), atlas.m_85084_()));
            // Pixels are sampled every 5 pixels on both axes, which gives 52 by 52 points from 0
            // to 255.
            for (int y = 0; y < 256; y += 5) for (int x = 0; x < 256; x += 5) {
                assertEquals(world.m_84985_(x, y), atlas.m_84985_(x, y));
                assertEquals(icon.m_84985_(x, y), atlas.m_84985_(x, y + 256));
            }
        }
        WavefrontObject obj = new WavefrontObject("export", new ByteArrayInputStream(bake.model()));
        // The groups must come in this order: the model's own groups, then the item_ icon groups.
        assertEquals(List.of("blade", "blade_damaged", "blade_fragment", "sheath", "item_blade", "item_bladens", "item_damaged"),
                obj.groupObjects.stream().map(group -> group.name).toList());
        // Item groups must use the icon half of the atlas (v of at least .5) and all other groups
        // the world half, matching the 256-row split.
        for (GroupObject group : obj.groupObjects) for (var face : group.faces) for (TextureCoordinate uv : face.textureCoordinates)
            assertTrue(group.name.startsWith("item_") ? uv.v >= .5F : uv.v <= .5F, group.name);
    }

    @Test
    void materialsAndTheGuardProfileChangeTheBake() throws Exception {
        var resources = Minecraft.m_91087_().m_91098_();
        String amethyst = IRON_KATANA.replace("katana_blade/iron", "katana_blade/amethyst");
        // The square variant adds a tsuba assembly key just before the closing brace.
        String square = IRON_KATANA.replace("}", ",\"slashblade/tsuba:blade_tetra/assembly/tsuba/square\":1}");
        try (NativeImage iron = atlas(IRON_KATANA); NativeImage gem = atlas(amethyst); NativeImage squared = atlas(square)) {
            // Changing the material changes the steel pixel, but (10, 90) must stay the same for
            // either material.
            assertNotEquals(iron.m_84985_(40, 20), gem.m_84985_(40, 20));
            assertEquals(iron.m_84985_(10, 90), gem.m_84985_(10, 90));
            // The guard's painted corner lies outside the round outline but inside the square one.
            assertNotEquals(iron.m_84985_(111, 123), squared.m_84985_(111, 123));
        }
        String round = new String(StaticBladeArt.bake(blade(IRON_KATANA), KATANA, resources).model(), StandardCharsets.UTF_8);
        String shaped = new String(StaticBladeArt.bake(blade(square), KATANA, resources).model(), StandardCharsets.UTF_8);
        // The square guard must change the exported OBJ text as well as the texture.
        assertNotEquals(round, shaped);
    }

    static NativeImage atlas(String tag) throws Exception {
        return NativeImage.m_85058_(new ByteArrayInputStream(MaterialTextureManager.bakeCombinedAtlas(blade(tag), Minecraft.m_91087_().m_91098_())));
    }

    @Test
    void aClientReloadReleasesTheBakedTexturesAndTheMeshesAndBakesAgain() {
        // The texture id is kept from before the reload; after the reload that id must be gone
        // from the manager and a different id drawn.
        ResourceLocation before = drawn(run("frame"), "material/world_iron\\.iron", 48);
        WavefrontObject katana = BladeModelManager.getInstance().getModel(KATANA);
        LegacyRenderSources.Source fox = LegacyRenderSources.resolve(LegacyImprintKind.BLACK_FOX);
        // Each supplier resolves one cached mesh. Two calls before the reload must give the same
        // object, and a call after it must give a new one.
        List<Supplier<Object>> meshes = List.of(() -> LegacyRenderSources.resolve(LegacyImprintKind.BLACK_FOX),
                () -> NamedBladeRenderPlan.mounted(fox, LegacySourceMesh.Component.BLADE, katana, "blade"),
                () -> DispersedBladeGeometry.hilt(katana, "blade"), () -> AwakeningBladeGeometry.remaining(katana, "blade", .5F));
        List<Object> kept = meshes.stream().map(Supplier::get).toList();
        for (int i = 0; i < kept.size(); i++) {
            assertNotNull(kept.get(i));
            assertSame(kept.get(i), meshes.get(i).get());
        }
        run("reload");
        assertNull(Minecraft.m_91087_().m_91097_().get(before));
        ResourceLocation after = drawn(run("frame"), "material/world_iron\\.iron", 48);
        assertNotEquals(before, after);
        registered(after);
        // Every cached mesh was dropped by the reload and built again.
        for (int i = 0; i < kept.size(); i++) assertNotSame(kept.get(i), meshes.get(i).get());
    }

    /** An add-on whose wooden puppet model is boxes along -y: a broad blade, its hilt, and a sheath too narrow for the blade. */
    static Path puppet() throws IOException {
        Path root = Files.createTempDirectory("puppet");
        // faces begins with four UVs at the corners of the upper-left quarter, and every face
        // shares them.
        StringBuilder obj = new StringBuilder(), faces = new StringBuilder("vt 0 0\nvt 0 .5\nvt .5 .5\nvt .5 0\n");
        int n = 0;
        // Each entry gives a group name, a half width x, a half depth z and an end on y. A
        // positive end runs from y 0, so "hilt 1.2 1.2 34" spans 0 to 34. A negative end runs from
        // y -2, so the blade spans -2 to -120.
        for (String box : List.of("blade 1.5 4.5 -120", "blade_damaged 1.5 4.5 -60", "hilt 1.2 1.2 34", "sheath 2 3.6 -124")) {
            String[] b = box.split(" ");
            float x = Float.parseFloat(b[1]), z = Float.parseFloat(b[2]), end = Float.parseFloat(b[3]), start = end > 0 ? 0 : -2;
            faces.append("g ").append(b[0]).append('\n');
            // Each of the four corners yields one vertex at start and one at end, eight vertices
            // per box.
            for (float[] c : new float[][]{{-x, -z}, {x, -z}, {x, z}, {-x, z}})
                obj.append("v %s %s %s\nv %s %s %s\n".formatted(c[0], start, c[1], c[0], end, c[1]));
            for (int i = 0; i < 4; i++)
                faces.append("f %d/1 %d/2 %d/3 %d/4\n".formatted(n + 2 * i + 1, n + 2 * i + 2, n + 2 * (i + 1) % 8 + 2, n + 2 * (i + 1) % 8 + 1));
            // n counts the vertices already written, so the next box's indices follow on from
            // them.
            n += 8;
        }
        Path folder = Files.createDirectories(root.resolve("assets/blade_tetra/model/legacy"));
        Files.writeString(folder.resolve("wooden_puppet.obj"), obj.append(faces));
        return root;
    }

    /** The heights at which the held blade's group is drawn in the texture, as the frame draws it. */
    static DoubleSummaryStatistics heights(String group, String texture) {
        ItemStack stack = game.clientPlayer().m_21205_();
        var state = stack.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
        List<Float> heights = new ArrayList<>();
        // Each vertex's y is recorded only when the texture of its render type, as a string,
        // matches the wanted one.
        MultiBufferSource buffers = type -> (x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz) -> {
            if (texture.equals(String.valueOf(type.texture()))) heights.add(y);
        };
        // Only the named group is drawn, using the blade state's model and texture.
        BladeRenderState.renderOverrided(stack, BladeModelManager.getInstance().getModel(state.getModel().orElseThrow()), group,
                state.getTexture().orElseThrow(), new PoseStack(), buffers, 0xF000F0, RenderType::m_110452_, false);
        return heights.stream().mapToDouble(Float::doubleValue).summaryStatistics();
    }

    @Test
    void namedPartsAreMountedWithTheirSheathRefittedAndSaltyFishPartsAreDrawn() {
        // Blade and saya take the puppet source and the tsuba takes fox_black, all with
        // named_blade_ingot materials.
        String named = "{\"slashblade/blade\":\"slashblade/katana_blade\",\"slashblade/katana_blade_material\":\"katana_blade/named_blade_ingot\","
                + "blade_tetra_blade_source:\"blade_tetra:wooden_puppet\",\"slashblade/saya\":\"slashblade/basic_saya\","
                + "\"slashblade/basic_saya_material\":\"basic_saya/named_blade_ingot\",blade_tetra_saya_source:\"blade_tetra:wooden_puppet\","
                + "\"slashblade/tsuba\":\"slashblade/simple_tsuba\",\"slashblade/simple_tsuba_material\":\"simple_tsuba/named_blade_ingot\","
                + "blade_tetra_tsuba_source:\"blade_tetra:fox_black\"}";
        run("give blade_tetra:modular_slashblade 1 " + named);
        run("give blade_tetra:modular_slashblade 1 {\"slashblade/blade\":\"slashblade/fish_blade_standard\",\"slashblade/saya\":\"slashblade/fish_saya_standard\"}");
        // The gives fill slots 1 and 2 after the iron katana in slot 0, so slot 1 is the named
        // blade.
        run("select 1");
        run("tick");
        String frame = run("frame");
        assertTrue(frame.contains("entity_cutout blade_tetra:model/legacy/fox_black.png") && frame.contains("blade_tetra:model/legacy/wooden_puppet.png"), frame);
        // No material-baked world texture is drawn, so the named parts replace the baked ones.
        assertTrue(!frame.contains("material/world_"), frame);
        // The puppet's own sheath, too narrow as it is, is widened around its blade.
        String puppet = "blade_tetra:model/legacy/wooden_puppet.png";
        DoubleSummaryStatistics blade = heights("blade", puppet), sheath = heights("sheath", puppet);
        // The sheath must reach past the blade at both ends in y.
        assertTrue(blade.getCount() > 0 && sheath.getMin() < blade.getMin() && sheath.getMax() > blade.getMax());
        // The built-in fox saya on a stock blade is drawn in the world too.
        run("give blade_tetra:modular_slashblade 1 " + IRON_KATANA.replace("basic_saya/iron\"",
                "basic_saya/named_blade_ingot\",blade_tetra_saya_source:\"blade_tetra:fox_black\""));
        // Slot 3 holds the stock katana with the fox saya.
        run("select 3");
        run("tick");
        assertTrue(heights("sheath", "blade_tetra:model/legacy/fox_black.png").getCount() > 0);
        // Slot 2 is the fish blade.
        run("select 2");
        run("tick");
        frame = run("frame");
        assertTrue(frame.contains("salty_fish/fishbone.png") && frame.contains("salty_fish/fish_saya_standard.png"), frame);
        // Fire Aspect cooks the fish of the saya.
        run("give blade_tetra:modular_slashblade 1 {\"slashblade/blade\":\"slashblade/fish_blade_standard\",\"slashblade/saya\":"
                + "\"slashblade/fish_saya_standard\",Enchantments:[{id:\"minecraft:fire_aspect\",lvl:1s}]}");
        run("select 4");
        run("tick");
        assertTrue(run("frame").contains("salty_fish/fish_saya_standard_cooked.png"));
        // Slot 0 is selected again so later frames draw the iron katana.
        run("select 0");
        run("tick");
    }
}
