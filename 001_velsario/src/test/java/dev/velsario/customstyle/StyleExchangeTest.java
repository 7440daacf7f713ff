package dev.velsario.customstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import dev.velsario.Play;
import dev.velsario.TestGame;
import dev.velsario.customstyle.CustomStyleDependencyResolver.FormatStatus;
import dev.velsario.customstyle.CustomStyleDependencyResolver.Status;

import launcher.Game;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Style codes: exporting a draft or a scroll, importing one with its overwrite question, and reading codes. */
class StyleExchangeTest {
    static final CustomStyleSpec GALE = new CustomStyleSpec("Gale",
            List.of(new ResourceLocation("slashblade", "combo_b1"), new ResourceLocation("slashblade", "upperslash")));

    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot(null);
        Minecraft.m_91087_().m_91152_(null);
    }

    static String run(String... lines) {
        return Play.run(game, lines);
    }

    /** The text of the open screen's first field. */
    static String field() {
        String screen = run("screen");
        return screen.substring(screen.indexOf("field 0: ") + 9, screen.indexOf('\n', screen.indexOf("field 0: ")))
                .replaceAll("^\\w+\\[|]$", "");
    }

    @Test
    void aScrollsCodeImportsIntoTheDraftAndAnotherCodeAsksBeforeReplacingIt() {
        game.server(() -> {
            game.player().m_8061_(EquipmentSlot.OFFHAND, CustomStyleScrolls.create(GALE));
            return null;
        });
        run("give blade_tetra:style_recorder", "crouch on", "use", "click Export", "click From held scroll");
        String code = field();
        assertEquals(GALE, CustomStyleDependencyResolver.preview(code).style());
        run("click Copy code");
        assertEquals(code, Minecraft.m_91087_().f_91068_.m_90876_());
        // An empty draft has no code of its own.
        assertTrue(run("click From draft", "screen").contains("button: From draft (inactive)"));
        run("click Back", "click Import", "type 0 " + code);
        assertTrue(run("screen").contains("button: Import into draft (inactive)"));
        run("click Preview", "click Import into draft");
        assertEquals(List.of("1. Rapid Cut I", "2. Upper Slash"), StyleEditorTest.rows(game));
        String other = CustomStyleDependencyResolver.encode(new CustomStyleSpec("Stone", List.of(new ResourceLocation("slashblade", "combo_a4"))));
        run("click Import", "type 0 " + other, "click Preview", "click Import into draft");
        assertTrue(run("screen").contains("screen: ConfirmScreen"));
        run("click gui.yes");
        assertEquals(List.of("1. Fourth Cut"), StyleEditorTest.rows(game));
        run("click Export", "click From draft");
        assertEquals(other, field());
        run("click Back", "click x", "crouch off");
    }

    static String code(String json) {
        return "BTS1:" + Base64.getUrlEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void codesAreCheckedAgainstTheModsAndMovesOfThisGame() throws Exception {
        assertEquals(FormatStatus.MALFORMED, CustomStyleDependencyResolver.preview("hello").formatStatus());
        assertEquals(FormatStatus.MALFORMED, CustomStyleDependencyResolver.preview("BTS1:%%").formatStatus());
        assertEquals(FormatStatus.UNSUPPORTED_VERSION, CustomStyleDependencyResolver.preview("BTS2:e30").formatStatus());
        assertEquals(FormatStatus.INVALID_NAME, CustomStyleDependencyResolver.preview(code("{\"name\":\" \",\"actions\":[\"slashblade:combo_a1\"]}")).formatStatus());
        assertEquals(FormatStatus.INVALID_ACTIONS, CustomStyleDependencyResolver.preview(code("{\"name\":\"A\",\"actions\":[]}")).formatStatus());
        assertEquals(FormatStatus.INVALID_ACTIONS, CustomStyleDependencyResolver.preview(code("{\"name\":\"A\",\"actions\":[\"Bad Id\"]}")).formatStatus());
        var preview = CustomStyleDependencyResolver.preview(code("{\"name\":\"A\",\"actions\":[\"slashblade:combo_a1\","
                + "\"slashblade:judgement_cut\",\"othermod:spin\"],\"mods\":{\"slashblade\":\"1.0.0\",\"othermod\":\"2.0\"}}"));
        assertEquals(List.of(Status.VERSION_DIFFERS, Status.UNKNOWN_ACTION, Status.MISSING_MOD),
                preview.actions().stream().map(CustomStyleDependencyResolver.Info::status).toList());
        assertEquals("1.0.0", preview.actions().get(0).requiredVersion());
        assertEquals(List.of("othermod"), preview.missingDeclaredMods());
        assertFalse(preview.allowed());
        assertTrue(CustomStyleDependencyResolver.preview(code("{\"name\":\"A\",\"actions\":[\"slashblade:combo_a1\"],"
                + "\"mods\":{\"slashblade\":\"1.0.0\"}}")).allowed());
        // Blades and scrolls hold 1 to 6 actions under a valid name.
        assertNull(CustomStyleSpec.decode(TagParser.m_129359_("{name:\"A\",actions:[\"a:b\",\"a:b\",\"a:b\",\"a:b\",\"a:b\",\"a:b\",\"a:b\"]}")));
        assertNull(CustomStyleSpec.decode(new CustomStyleSpec("A\u0007", GALE.actions()).encode()));
        assertEquals(GALE, CustomStyleSpec.decode(GALE.encode()));
    }
}
