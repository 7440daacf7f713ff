/*
 * Drives the sealing workbench's Blade Studio through the launcher's click and type verbs and
 * checks what sealing produces. That covers drafts and project files in the game directory, the
 * preview's draw calls, and the add-on jar in blade-exports with its entries, certificate and
 * hashes. One test runs the sealed jar in a second JVM to show it works beside the runtime; the
 * others cover a forged guard, named parts and every refusal. All tests share one booted game, so
 * bench() breaks and rebuilds the workbench each time, and each seal uses its own add-on id to
 * keep the exports apart.
 */
package dev.velsario.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import dev.velsario.Play;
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
    static Game game;
    static Path gameDir;

    @BeforeAll
    static void boot() throws IOException {
        // An add-on that takes the id bt_export_taken.
        Path taken = Files.createTempDirectory("taken");
        Files.createDirectories(taken.resolve("META-INF"));
        Files.writeString(taken.resolve("META-INF/mods.toml"), "[[mods]]\nmodId=\"bt_export_taken\"\nversion=\"1.0.0\"\n");
        game = TestGame.boot(null, taken);
        // Exports, drafts and projects are all looked up under this directory.
        gameDir = Minecraft.m_91087_().f_91069_.toPath();
    }

    static String run(String line) {
        return Play.run(game, line);
    }

    static Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    /**
     * Tag entries for an iron katana blade, the base most tests seal; bench() wraps them in
     * braces.
     */
    static final String KATANA = "\"slashblade/blade\":\"slashblade/katana_blade\",\"slashblade/katana_blade_material\":\"katana_blade/iron\"";
    /** A Saya of the Black Fox and a Tsuba of the Wooden Puppet, both from named ingots. */
    static final String NAMED_PAIR = "\"slashblade/saya\":\"slashblade/basic_saya\",\"slashblade/basic_saya_material\":\"basic_saya/named_blade_ingot\","
            + "blade_tetra_saya_source:\"blade_tetra:fox_black\",\"slashblade/tsuba\":\"slashblade/simple_tsuba\","
            + "\"slashblade/simple_tsuba_material\":\"simple_tsuba/named_blade_ingot\",blade_tetra_tsuba_source:\"blade_tetra:wooden_puppet\"";

    /**
     * A fresh workbench holding a modular blade with the tag entries, its menu open; the lines run before
     * it is put in (the blade is in slot 0).
     */
    static void bench(String tag, String... lines) {
        // The bench left by an earlier test is broken first; the verb's output is ignored.
        run("break 1 0 1");
        // Slot 0 is overwritten through m_6836_, so the blade given below is the one the slot 0
        // verb puts in.
        game.server(() -> { game.player().m_150109_().m_6836_(0, ItemStack.f_41583_); return null; });
        run("give blade_tetra:blade_sealing_workbench");
        run("place 1 0 1");
        run("use 1 0 1");
        run("give blade_tetra:modular_slashblade 1 {" + tag + "}");
        // The extra lines run after the give but before the blade goes into the bench, so work at
        // another bench can change it first.
        Play.run(game, lines);
        // One tick before the slot verb and one after let first the give, then the bench's new
        // contents, take effect.
        run("tick");
        run("slot 0");
        run("tick");
    }

    static BladeSealScreen studio() {
        bench(KATANA);
        run("click Blade Studio");
        return assertInstanceOf(BladeSealScreen.class, screen());
    }

    /** Seals the open studio's blade as bt_export_&lt;id&gt; and gives the jar written. */
    static Path seal(String id) throws IOException {
        run("click Advanced");
        run("click Add-on");
        // The typed id gets the bt_export_ prefix, so the id sealed gives the namespace
        // bt_export_sealed.
        run("type Add-on id=" + id);
        run("click Seal and export");
        try (var exports = Files.list(gameDir.resolve("blade-exports"))) {
            // Matching up to the dash keeps a short id from matching a longer one that begins with
            // it; a missing jar makes orElseThrow throw NoSuchElementException.
            return exports.filter(file -> file.getFileName().toString().startsWith("bt_export_" + id + "-")).findFirst().orElseThrow();
        }
    }

    static JsonObject certificate(ZipFile zip) throws IOException {
        return JsonParser.parseString(new String(zip.getInputStream(zip.getEntry("blade-export.json")).readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    void theStudioAutosavesItsDraftSavesAndOpensProjectsAndPreviewsTheExport() throws IOException {
        BladeSealScreen studio = studio();
        // The studio starts from the blade's own name.
        assertTrue(run("screen").contains(": Blade name = Iron Katana"));
        run("type Blade name=Moonlit Edge");
        run("click Advanced");
        run("click Add-on");
        run("type Add-on id=moonlit");
        // Twenty ticks give the autosave time to write a draft.
        run("tick 20");
        try (var drafts = Files.list(gameDir.resolve("blade-studio/drafts"))) {
            // Any draft in the folder may match; an IOException is rethrown unchecked because the
            // lambda cannot throw it.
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
        // The version changes only after saving, so opening the project must bring back the saved
        // 1.0.0; gui.yes answers the confirmation.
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
        // The preview is rendered once into a fresh 640 by 360 GuiGraphics, and its recorded draws
        // are inspected.
        GuiGraphics graphics = new GuiGraphics(640, 360);
        preview.m_88315_(graphics, 0, 0, 0F);
        // The baked export and its portrait beside the original blade in its own baked material texture.
        var drawn = graphics.m_280091_().counts().keySet();
        assertTrue(drawn.contains("slashblade_blend blade_tetra:studio/preview_atlas")
                && drawn.stream().anyMatch(k -> k.startsWith("slashblade_blend blade_tetra:dynamic/material/world_")), drawn.toString());
        assertTrue(graphics.drawn().contains("blit blade_tetra:studio/preview_portrait"));
        run("click gui.back");
        // Back must return the very same studio instance.
        assertEquals(studio, screen());
    }

    @Test
    void sealingWritesTheAddonJarWhichWorksBesideTheRuntime() throws Exception {
        // A custom-style blade with a reinforced habaki and an attuned Saya/Tsuba pair.
        bench("\"slashblade/blade\":\"slashblade/custom_blade\",\"slashblade/custom_blade_material\":\"custom_blade/iron\","
                + "blade_tetra_custom_style:{name:\"Gale\",actions:[\"slashblade:combo_b1\",\"slashblade:upperslash\"]},"
                + "\"slashblade/habaki\":\"slashblade/reinforced_habaki\",\"slashblade/reinforced_habaki_material\":\"reinforced_habaki/iron\","
                + NAMED_PAIR + ",blade_tetra_fused_pair:\"blade_tetra:fox_black->blade_tetra:wooden_puppet\","
                + "bladeState:{slashArts:\"blade_tetra:programmatic_fusion\"}");
        run("click Blade Studio");
        run("type Blade name=Moonlit Edge");
        Path jar = seal("sealed");
        assertInstanceOf(BladeInscriptionScreen.class, screen());
        // The jar is named after its namespace and version, followed by a 36-character id of hex
        // digits and dashes.
        assertTrue(jar.getFileName().toString().matches("bt_export_sealed-1\\.0\\.0-[0-9a-f-]{36}\\.jar"));
        // The newest chat line must name the jar's absolute, normalised path.
        assertEquals("Sealed add-on written: " + jar.toAbsolutePath().normalize(), game.clientPlayer().messages.get(game.clientPlayer().messages.size() - 1));
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            Set<String> names = new TreeSet<>();
            zip.stream().forEach(entry -> names.add(entry.getName()));
            String ns = "bt_export_sealed";
            // The archive must hold exactly these entries, including the nested runtime jar and
            // its metadata.
            assertEquals(new TreeSet<>(Set.of("META-INF/mods.toml", "pack.mcmeta", "blade-studio-logo.png", "blade-export.json",
                    "data/" + ns + "/slashblade/named_blades/sealed_blade.json", "assets/" + ns + "/lang/en_us.json",
                    "assets/" + ns + "/lang/zh_cn.json", "assets/" + ns + "/model/sealed_blade.obj", "assets/" + ns + "/model/sealed_blade.png",
                    "assets/" + ns + "/model/sealed_backplate.png", "assets/" + ns + "/model/sealed_backplate_frame.obj",
                    "META-INF/jarjar/bt-export-runtime-1.8.3.jar", "META-INF/jarjar/metadata.json",
                    "data/" + ns + "/blade_export/sealed_blade.json", "assets/" + ns + "/blade_export/sealed_blade.json",
                    "BLADE-TETRA-ASSET-LICENSE.txt")), names);
            JsonObject hashes = certificate(zip).getAsJsonObject("sha256");
            // The certificate hashes every entry except itself, hence one fewer than the names.
            assertEquals(names.size() - 1, hashes.size());
            for (String name : hashes.keySet()) {
                // Each recorded hash must match the one recomputed from the entry's bytes.
                assertEquals(BladeExportArchive.hash(zip.getInputStream(zip.getEntry(name)).readAllBytes()), hashes.get(name).getAsString());
            }
        }

        // A launcher with the runtime, its mixins and the jar named on its command line gives and runs the sealed blade.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).toList());
        command.addAll(List.of("-Dlauncher.gameDir=" + Files.createTempDirectory("player"), "-cp", System.getProperty("java.class.path"),
                "launcher.Launcher", jar.toString()));
        // Errors are merged into standard output, so one stream carries everything.
        Process other = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Commands go in one per line; the empty last element ends quit with a newline, and
        // closing the stream ends the input.
        other.getOutputStream().write(String.join("\n", "/bladeseal give @s bt_export_sealed:sealed_blade", "tooltip",
                "key l_click down", "attack", "tick", "entities", "state", "quit", "").getBytes(StandardCharsets.UTF_8));
        other.getOutputStream().close();
        // The output is read to the end before waitFor, so the child never blocks on a full pipe;
        // it must exit with 0.
        String output = new String(other.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, other.waitFor());
        assertTrue(output.contains("chat: Gave bt_export_sealed:sealed_blade to 1 player(s)"), output);
        assertTrue(output.contains("tooltip: Moonlit Edge"), output);
        // The sealed profile applies: its attributes (the named parts' attack through NamedMaterialVariantMixin),
        // its recorded moves, its reinforced habaki and its fusion.
        assertTrue(output.contains("held modifier: minecraft:generic.attack_damage Sealed blade 6.25"), output);
        assertTrue(output.contains("comboRoot:\"bt_export_runtime:custom_root\""), output);
        assertTrue(output.contains("comboSeq:\"bt_export_runtime:sequence_0_combo_b1\""), output);
        assertTrue(output.contains("data {bt_export_reinforced_slash:1b}"), output);
        assertTrue(output.contains("tooltip: SA: Judgement cut + Judgement cut"), output);
        // The durability and the art that the export wrote.
        assertTrue(output.contains("maxDamage:") && output.contains("ModelName:\"bt_export_sealed:model/sealed_blade.obj\"")
                && output.contains("TextureName:\"bt_export_sealed:model/sealed_blade.png\""), output);
    }

    @Test
    void aGuardTsubaForgedAtTheModularWorkbenchIsSealedAsItsCapabilityAndAFishBladesQuickdrawSayaSeals() throws Exception {
        Play.run(game, "give tetra:basic_workbench", "place 3 0 3", "bench 3 0 3");
        // At the Tetra bench, before the blade goes into the sealing bench, the blade and an iron
        // ingot are put in, guard_tsuba is picked for the tsuba slot, and the result is crafted
        // and taken.
        bench(KATANA, "bench put", "give minecraft:iron_ingot", "bench put", "bench pick slashblade/tsuba slashblade/guard_tsuba",
                "bench craft", "bench take");
        run("click Blade Studio");
        try (ZipFile zip = new ZipFile(seal("guard").toFile())) {
            String profile = new String(zip.getInputStream(zip.getEntry("data/bt_export_guard/blade_export/sealed_blade.json")).readAllBytes(),
                    StandardCharsets.UTF_8);
            // The profile must record the guard tsuba by its runtime capability id.
            assertTrue(profile.contains("\"bt_export_runtime:guard_tsuba_v1\""), profile);
        }
        // No model of its own: the fish blade's fish saya stands in for the quickdraw saya.
        bench("\"slashblade/blade\":\"slashblade/fish_blade_standard\",\"slashblade/fish_blade_standard_material\":\"fish_blade_standard/bone\"",
                "bench put", "give minecraft:iron_ingot", "bench put", "bench pick slashblade/saya slashblade/quickdraw_saya", "bench craft", "bench take");
        run("click Blade Studio");
        // For the quickdraw saya on the fish blade only a non-empty jar is required.
        assertTrue(Files.size(seal("quickfish")) > 0);
    }

    @Test
    void fishNamedPartAndNamedBackplateBladesSealTheirOwnArt() throws Exception {
        // The blade, its add-on id, the named fittings the certificate lists and a source its art was baked from.
        String[][] blades = {
                {"\"slashblade/blade\":\"slashblade/fish_blade_iaido\",\"slashblade/fish_blade_iaido_material\":\"fish_blade_iaido/bone\","
                        + "\"slashblade/saya\":\"slashblade/fish_saya\",\"slashblade/fish_saya_material\":\"fish_saya/salted_fish\"",
                        "fish", "[]", "blade_tetra:model/modular/salty_fish/fishbone.png"},
                {KATANA + "," + NAMED_PAIR, "parts", "[saya, tsuba]", "blade_tetra:model/legacy/fox_black.png"},
                {KATANA + ",\"slashblade/backplate\":\"slashblade/named_backplate\",blade_tetra_backplate_source:\"blade_tetra:wooden_puppet\"",
                        "plate", "[backplate]", "blade_tetra:model/legacy/wooden_puppet.png"}};
        for (String[] blade : blades) {
            bench(blade[0]);
            run("click Blade Studio");
            try (ZipFile zip = new ZipFile(seal(blade[1]).toFile())) {
                JsonObject certificate = certificate(zip);
                List<String> slots = new ArrayList<>(), inputs = new ArrayList<>();
                certificate.getAsJsonArray("namedFittings").forEach(f -> slots.add(f.getAsJsonObject().getAsJsonObject("source").get("slot").getAsString()));
                certificate.getAsJsonArray("appearanceInputs").forEach(i -> inputs.add(i.getAsJsonObject().get("id").getAsString()));
                // The list is compared as text, so both the order and the format ([saya, tsuba])
                // must match; the fish blade expects [].
                assertEquals(blade[2], slots.toString());
                assertTrue(inputs.contains(blade[3]), inputs.toString());
            }
        }
    }

    @Test
    void theServerAndTheStudioRefuseWhatMayNotBeSealed() {
        // Sealing disabled, then reserved to operators: the studio stays shut and chat says why.
        bench(KATANA);
        // The config values outlive the test, so each one is restored after use; a leftover false
        // would shut the studio for later tests in the shared game.
        GameplayConfig.ENABLE_BLADE_SEALING.set(false);
        run("click Blade Studio");
        GameplayConfig.ENABLE_BLADE_SEALING.set(true);
        GameplayConfig.BLADE_SEALING_OPERATORS_ONLY.set(true);
        game.player().setPermissionLevel(0);
        run("click Blade Studio");
        game.player().setPermissionLevel(4);
        GameplayConfig.BLADE_SEALING_OPERATORS_ONLY.set(false);
        // Both refusals leave the workbench screen open and send the same chat line, so it is
        // counted twice.
        assertInstanceOf(BladeSealWorkbenchScreen.class, screen());
        assertEquals(2, game.player().messages.stream().filter("You may not seal blades on this server"::equals).count());

        // An inscribed soul and awakening progress are left out of the seal only once the player accepts it.
        bench(KATANA + ",\"slashblade/inscription\":\"slashblade/awakened_soul_inscription\","
                + "\"slashblade/awakened_soul_inscription_souls\":[\"kyouka\"],blade_tetra_kyouka_unlocked:1b,blade_tetra_kyouka_bond:1b");
        run("click Blade Studio");
        BladeSealScreen studio = assertInstanceOf(BladeSealScreen.class, screen());
        run("click Advanced");
        // The preflight ran on the blade without its soul: nothing blocks, only the consent is missing.
        String shown = run("screen");
        // The kept summary is shown while the seal button stays inactive: consent is the only
        // thing missing.
        assertTrue(shown.contains("text: Kept: SlashBlade base state, style=IAIDO, 1 attributes")
                && shown.contains("button: Seal and export (inactive)"), shown);
        run("click I accept losing the awakening");
        run("click Add-on");
        // Three refusals in turn: an id the taken add-on already holds, an id with a capital, and
        // a two-part version.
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
        // The blade in the server's menu gets a changed tag after the preview was made.
        game.server(() -> { ((BladeSealWorkbench.WorkbenchMenu) game.player().f_36096_).blade().m_41784_().m_128379_("changed", true); return null; });
        run("click Seal and export");
        assertEquals("The blade changed since the preview", studio.exportStatus().getString());

        // A draft older than its lifetime of 3600 ticks is refused.
        screen().m_7379_();
        // After m_7379_ the workbench screen is back, and the studio is opened again with a new
        // preview.
        run("click Blade Studio");
        studio = assertInstanceOf(BladeSealScreen.class, screen());
        run("click I accept losing the awakening");
        // countTick runs 3601 times, with i from 0 to 3600 inclusive, one tick past the 3600-tick
        // lifetime.
        game.server(() -> { for (int i = 0; i <= 3600; i++) game.server().countTick(); return null; });
        run("click Seal and export");
        assertEquals("The preview expired; open the studio again", studio.exportStatus().getString());
    }
}
