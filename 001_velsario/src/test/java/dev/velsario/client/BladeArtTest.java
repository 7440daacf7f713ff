package dev.velsario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.blaze3d.platform.NativeImage;

import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A modular blade drawn on the launcher's client with its baked material textures, and the export's bake of the same art. */
class BladeArtTest {
    static final String IRON_KATANA = "{\"slashblade/blade\":\"slashblade/katana_blade\",\"slashblade/katana_blade_material\":\"katana_blade/iron\","
            + "\"slashblade/saya\":\"slashblade/basic_saya\",\"slashblade/basic_saya_material\":\"basic_saya/iron\"}";
    static final ResourceLocation KATANA = new ResourceLocation("blade_tetra", "model/modular/alpha9/katana_basic_simple_stable.obj");
    static Played played;

    @BeforeAll
    static void boot() throws Exception {
        played = new Played();
        run("give blade_tetra:modular_slashblade 1 " + IRON_KATANA);
        run("tick");
    }

    static String run(String line) {
        return played.run(line);
    }

    /** The texture a frame line drew, as "drawn: &lt;type&gt; &lt;texture&gt; x&lt;count&gt;". */
    static ResourceLocation drawn(String frame, String kind, int count) {
        Matcher line = Pattern.compile("drawn: entity_cutout (blade_tetra:dynamic/" + kind + "\\S*) x" + count).matcher(frame);
        assertTrue(line.find(), frame);
        return new ResourceLocation(line.group(1));
    }

    static NativeImage registered(ResourceLocation texture) {
        return ((DynamicTexture) Minecraft.m_91087_().m_91097_().get(texture)).pixels();
    }

    static ItemStack blade(String tag) throws Exception {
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
        assertEquals(256, world.m_84982_());
        // The steel is painted in iron's tones, and the icon carries its extra light.
        int steel = world.m_84985_(40, 20);
        assertNotEquals(icon.m_84985_(40, 20), steel);
        assertTrue(Math.abs((steel >> 16 & 255) - (steel & 255)) < 24, Integer.toHexString(steel));
    }

    @Test
    void theExportTakesTheSameAtlasAndItsObjFromTheModel() throws Exception {
        String frame = run("frame");
        NativeImage world = registered(drawn(frame, "material/world_iron\\.iron", 48));
        NativeImage icon = registered(drawn(frame, "material/icon_iron\\.iron", 48));
        StaticBladeArt.Bake bake = StaticBladeArt.bake(blade(IRON_KATANA), KATANA, Minecraft.m_91087_().m_91098_());
        try (NativeImage atlas = NativeImage.m_85058_(new ByteArrayInputStream(bake.texture()))) {
            assertEquals(List.of(256, 512), List.of(atlas.m_84982_(), atlas.m_85084_()));
            for (int y = 0; y < 256; y += 5) for (int x = 0; x < 256; x += 5) {
                assertEquals(world.m_84985_(x, y), atlas.m_84985_(x, y));
                assertEquals(icon.m_84985_(x, y), atlas.m_84985_(x, y + 256));
            }
        }
        WavefrontObject obj = new WavefrontObject("export", new ByteArrayInputStream(bake.model()));
        assertEquals(List.of("blade", "blade_damaged", "blade_fragment", "sheath", "item_blade", "item_bladens", "item_damaged"),
                obj.groupObjects.stream().map(group -> group.name).toList());
        for (GroupObject group : obj.groupObjects) for (var face : group.faces) for (TextureCoordinate uv : face.textureCoordinates)
            assertTrue(group.name.startsWith("item_") ? uv.v >= .5F : uv.v <= .5F, group.name);
    }

    @Test
    void materialsAndTheGuardProfileChangeTheBake() throws Exception {
        var resources = Minecraft.m_91087_().m_91098_();
        String amethyst = IRON_KATANA.replace("katana_blade/iron", "katana_blade/amethyst");
        String square = IRON_KATANA.replace("}", ",\"slashblade/tsuba:blade_tetra/assembly/tsuba/square\":1}");
        try (NativeImage iron = atlas(IRON_KATANA); NativeImage gem = atlas(amethyst); NativeImage squared = atlas(square)) {
            assertNotEquals(iron.m_84985_(40, 20), gem.m_84985_(40, 20));
            assertEquals(iron.m_84985_(10, 90), gem.m_84985_(10, 90));
            // The guard's painted corner lies outside the round outline but inside the square one.
            assertNotEquals(iron.m_84985_(111, 123), squared.m_84985_(111, 123));
        }
        String round = new String(StaticBladeArt.bake(blade(IRON_KATANA), KATANA, resources).model(), StandardCharsets.UTF_8);
        String shaped = new String(StaticBladeArt.bake(blade(square), KATANA, resources).model(), StandardCharsets.UTF_8);
        assertNotEquals(round, shaped);
    }

    static NativeImage atlas(String tag) throws Exception {
        return NativeImage.m_85058_(new ByteArrayInputStream(MaterialTextureManager.bakeCombinedAtlas(blade(tag), Minecraft.m_91087_().m_91098_())));
    }

    @Test
    void aClientReloadReleasesTheBakedTexturesAndBakesAgain() {
        ResourceLocation before = drawn(run("frame"), "material/world_iron\\.iron", 48);
        run("reload");
        assertNull(Minecraft.m_91087_().m_91097_().get(before));
        ResourceLocation after = drawn(run("frame"), "material/world_iron\\.iron", 48);
        assertNotEquals(before, after);
        registered(after);
    }
}
