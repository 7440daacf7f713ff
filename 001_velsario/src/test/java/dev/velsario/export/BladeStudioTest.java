package dev.velsario.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import dev.velsario.TestGame;
import dev.velsario.config.GameplayConfig;

import launcher.Game;
import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The studio, the seal and the add-on it writes, driven through the launcher's verbs. */
class BladeStudioTest {
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Game game;
    static Launcher launcher;
    static Path gameDir;

    @BeforeAll
    static void boot() throws IOException {
        // An add-on that takes the id bt_export_taken.
        Path taken = Files.createTempDirectory("taken");
        Files.createDirectories(taken.resolve("META-INF"));
        Files.writeString(taken.resolve("META-INF/mods.toml"), "[[mods]]\nmodId=\"bt_export_taken\"\nversion=\"1.0.0\"\n");
        game = TestGame.boot(null, taken);
        launcher = new Launcher(game, new PrintStream(OUT, true));
        gameDir = Minecraft.m_91087_().f_91069_.toPath();
    }

    static String run(String line) {
        OUT.reset();
        launcher.run(line);
        return OUT.toString();
    }

    static Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    /** A fresh workbench holding an iron katana with the extra tag entries, its menu open. */
    static void bench(String extra) {
        run("break 1 0 1");
        game.server(() -> { game.player().m_150109_().m_6836_(0, ItemStack.f_41583_); return null; });
        run("give blade_tetra:blade_sealing_workbench");
        run("place 1 0 1");
        run("use 1 0 1");
        run("give blade_tetra:modular_slashblade 1 {\"slashblade/blade\":\"slashblade/katana_blade\","
                + "\"slashblade/katana_blade_material\":\"katana_blade/iron\"" + extra + "}");
        run("tick");
        run("slot 0");
        run("tick");
    }

    static BladeSealScreen studio() {
        bench("");
        run("click Blade Studio");
        return assertInstanceOf(BladeSealScreen.class, screen());
    }

    @Test
    void theStudioAutosavesItsDraftSavesAndOpensProjectsAndPreviewsTheExport() throws IOException {
        BladeSealScreen studio = studio();
        assertTrue(run("screen").contains(": Blade name = Iron Katana"));
        run("type Blade name=Moonlit Edge");
        run("click Advanced");
        run("click Add-on");
        run("type Add-on id=moonlit");
        run("tick 20");
        try (var drafts = Files.list(gameDir.resolve("blade-studio/drafts"))) {
            assertTrue(drafts.anyMatch(file -> {
                try {
                    BladeStudioProject draft = BladeStudioProject.loadDraft(file);
                    return List.of("moonlit", "Moonlit Edge").equals(List.of(draft.addon(), draft.bladeName()));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
        run("click Project");
        run("click Save project");
        assertEquals("Project moonlit saved", studio.exportStatus().getString());
        run("click Add-on");
        run("type Version=2.0.0");
        run("click Project");
        run("click Open project");
        run("click gui.yes");
        assertEquals("Project moonlit opened", studio.exportStatus().getString());
        run("click Add-on");
        assertTrue(run("screen").contains(": Version = 1.0.0"));

        run("click Blade");
        run("click Preview");
        BladeStudioPreviewScreen preview = assertInstanceOf(BladeStudioPreviewScreen.class, screen());
        run("tick");
        GuiGraphics graphics = new GuiGraphics(640, 360);
        preview.m_88315_(graphics, 0, 0, 0F);
        // The baked export and its portrait beside the original blade in its own baked material texture.
        var drawn = graphics.m_280091_().counts().keySet();
        assertTrue(drawn.contains("slashblade_blend blade_tetra:studio/preview_atlas")
                && drawn.stream().anyMatch(k -> k.startsWith("slashblade_blend blade_tetra:dynamic/material/world_")), drawn.toString());
        assertTrue(graphics.drawn().contains("blit blade_tetra:studio/preview_portrait"));
        run("click gui.back");
        assertEquals(studio, screen());
    }

    @Test
    void sealingWritesTheAddonJarWhichWorksBesideTheRuntime() throws Exception {
        studio();
        run("type Blade name=Moonlit Edge");
        run("click Advanced");
        run("click Add-on");
        run("type Add-on id=sealed");
        run("click Seal and export");
        assertInstanceOf(BladeInscriptionScreen.class, screen());
        Path jar;
        try (var exports = Files.list(gameDir.resolve("blade-exports"))) {
            jar = exports.filter(file -> file.getFileName().toString().startsWith("bt_export_sealed-")).findFirst().orElseThrow();
        }
        assertTrue(jar.getFileName().toString().matches("bt_export_sealed-1\\.0\\.0-[0-9a-f-]{36}\\.jar"));
        assertEquals("Sealed add-on written: " + jar.toAbsolutePath().normalize(), game.clientPlayer().messages.get(game.clientPlayer().messages.size() - 1));
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            Set<String> names = new TreeSet<>();
            zip.stream().forEach(entry -> names.add(entry.getName()));
            String ns = "bt_export_sealed";
            assertEquals(new TreeSet<>(Set.of("META-INF/mods.toml", "pack.mcmeta", "blade-studio-logo.png", "blade-export.json",
                    "data/" + ns + "/slashblade/named_blades/sealed_blade.json", "assets/" + ns + "/lang/en_us.json",
                    "assets/" + ns + "/lang/zh_cn.json", "assets/" + ns + "/model/sealed_blade.obj", "assets/" + ns + "/model/sealed_blade.png",
                    "assets/" + ns + "/model/sealed_backplate.png", "assets/" + ns + "/model/sealed_backplate_frame.obj",
                    "META-INF/jarjar/bt-export-runtime-1.8.3.jar", "META-INF/jarjar/metadata.json",
                    "data/" + ns + "/blade_export/sealed_blade.json", "assets/" + ns + "/blade_export/sealed_blade.json",
                    "BLADE-TETRA-ASSET-LICENSE.txt")), names);
            JsonObject hashes = JsonParser.parseString(new String(zip.getInputStream(zip.getEntry("blade-export.json")).readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("sha256");
            assertEquals(names.size() - 1, hashes.size());
            for (String name : hashes.keySet()) {
                assertEquals(BladeExportArchive.hash(zip.getInputStream(zip.getEntry(name)).readAllBytes()), hashes.get(name).getAsString());
            }
        }

        // A launcher with the runtime and the jar named on its command line gives and runs the sealed blade.
        Process other = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dlauncher.gameDir=" + Files.createTempDirectory("player"), "-cp", System.getProperty("java.class.path"),
                "launcher.Launcher", jar.toString()).redirectErrorStream(true).start();
        other.getOutputStream().write(String.join("\n", "/bladeseal give @s bt_export_sealed:sealed_blade", "tooltip",
                "key l_click down", "attack", "state", "quit", "").getBytes(StandardCharsets.UTF_8));
        other.getOutputStream().close();
        String output = new String(other.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, other.waitFor());
        assertTrue(output.contains("chat: Gave bt_export_sealed:sealed_blade to 1 player(s)"), output);
        assertTrue(output.contains("tooltip: Moonlit Edge"), output);
        // The profile's combo root (the katana's iaido) and the blade's attack come with it.
        assertTrue(output.contains("baseAttackModifier:4.0f,comboRoot:\"bt_export_runtime:iaido_root\""), output);
        assertTrue(output.contains("comboSeq:\"bt_export_runtime:iaido_draw\""), output);
    }

    @Test
    void theServerAndTheStudioRefuseWhatMayNotBeSealed() {
        // Sealing disabled, then reserved to operators: the studio stays shut and chat says why.
        bench("");
        GameplayConfig.ENABLE_BLADE_SEALING.set(false);
        run("click Blade Studio");
        GameplayConfig.ENABLE_BLADE_SEALING.set(true);
        GameplayConfig.BLADE_SEALING_OPERATORS_ONLY.set(true);
        game.player().setPermissionLevel(0);
        run("click Blade Studio");
        game.player().setPermissionLevel(4);
        GameplayConfig.BLADE_SEALING_OPERATORS_ONLY.set(false);
        assertInstanceOf(BladeSealWorkbenchScreen.class, screen());
        assertEquals(2, game.player().messages.stream().filter("You may not seal blades on this server"::equals).count());

        // Awakening progress is left out of the seal only once the player accepts it.
        bench(",blade_tetra_kyouka_bond:1b");
        run("click Blade Studio");
        BladeSealScreen studio = assertInstanceOf(BladeSealScreen.class, screen());
        assertTrue(run("screen").contains("button: Seal and export (inactive)"));
        run("click I accept losing the awakening");
        run("click Advanced");
        run("click Add-on");
        for (String[] refused : new String[][]{{"taken", "1.0.0", "Cannot seal: An add-on with this id is already loaded"},
                {"Bad", "1.0.0", "Cannot seal: Invalid exported add-on metadata"},
                {"fine", "1.0", "Cannot seal: Invalid exported add-on metadata"}}) {
            run("type Add-on id=" + refused[0]);
            run("type Version=" + refused[1]);
            run("click Seal and export");
            assertEquals(refused[2], studio.exportStatus().getString());
        }
        // The blade changed on the workbench after the preview: the server refuses the seal.
        run("type Version=1.0.0");
        game.server(() -> { ((BladeSealWorkbench.WorkbenchMenu) game.player().f_36096_).blade().m_41784_().m_128379_("changed", true); return null; });
        run("click Seal and export");
        assertEquals("The blade changed since the preview", studio.exportStatus().getString());

        // A draft older than its lifetime of 3600 ticks is refused.
        screen().m_7379_();
        run("click Blade Studio");
        studio = assertInstanceOf(BladeSealScreen.class, screen());
        run("click I accept losing the awakening");
        game.server(() -> { for (int i = 0; i <= 3600; i++) game.server().countTick(); return null; });
        run("click Seal and export");
        assertEquals("The preview expired; open the studio again", studio.exportStatus().getString());
    }
}
