/*
 * Boots without blade_tetra, holds a blade whose profile carries the judgement-cut fusion, and
 * drives it through launcher commands while a Forge listener records each released art. A charge
 * of 20 must print a release line and, within 40 ticks, record judgement_cut twice, once per
 * fusion art; a later charge of 40 appends judgement_cut_end twice.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import launcher.Game;
import launcher.Launcher;

import mods.flammpfeil.slashblade.event.SlashBladeEvent;

import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/** Without blade_tetra, the runtime's own fusion mixins release a sealed blade's fusion in play. */
class PortableFusionReleaseTest {
    @Test
    void aSealedFusionBladeReleasesItsReleaseArtThenItsResponseArtAndOnAFullChargeTheirSuperMoves() {
        Path addon = Addons.folder();
        JsonObject fusion = Addons.judgementCuts();
        Addons.blade(addon, "bt_export_pair", Addons.profile("bt_export_runtime:rengeki_root", new JsonArray(),
                new JsonArray(), null, fusion));
        Game game = Addons.boot(addon);
        List<String> releases = new ArrayList<>();
        // Records m_135815_ of each combo state, compared below with bare names such as
        // judgement_cut; the listener is never removed from the global bus.
        MinecraftForge.EVENT_BUS.addListener((SlashBladeEvent.PerformSlashArtEvent event) -> releases.add(event.getComboState().m_135815_()));
        Addons.hold(game, Addons.stack(game, "bt_export_pair"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on so out already holds the launcher's printed lines when the assertion
        // reads it.
        Launcher launcher = new Launcher(game, new PrintStream(out, true));
        launcher.run("charge 20");
        assertTrue(out.toString().contains("released slashblade:judgement_cut"), out.toString());
        launcher.run("tick 40");
        assertEquals(List.of("judgement_cut", "judgement_cut"), releases);
        // A full charge releases through releaseSSA, as the super moves of both arts.
        launcher.run("charge 40");
        launcher.run("tick 40");
        assertEquals(List.of("judgement_cut", "judgement_cut", "judgement_cut_end", "judgement_cut_end"), releases);
    }
}
