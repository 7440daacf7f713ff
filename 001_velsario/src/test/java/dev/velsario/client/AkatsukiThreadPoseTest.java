/*
 * Boots its own game, holds an awakened Akatsuki blade, and moves the server's blade into the
 * blood thread's thrust and then into piercing end. The client player's animation layer must be
 * active during the thrust and inactive after it.
 */
package dev.velsario.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.velsario.SoulKit;
import dev.velsario.TestGame;
import dev.velsario.easteregg.AkatsukiThreadCombos;
import dev.velsario.easteregg.SoulLegacyState.Legacy;

import launcher.Game;
import launcher.Launcher;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The blood thread's thrust poses the player through the player-animation library, when that mod is loaded. */
class AkatsukiThreadPoseTest {
    @Test
    void theThrustPosesTheClientsPlayerWhileTheBladeStaysInIt() throws IOException {
        // The game is booted inside the test, so no other test shares its player or pose layer.
        Game game = TestGame.boot(null);
        Launcher launcher = SoulKit.quiet(game);
        SoulKit.hold(game, SoulKit.blade("katana_blade", true, Legacy.AKATSUKI));
        launcher.run("tick");
        // This uses the class's own enter, which does the same steps as SoulKit.enter.
        enter(game, launcher, AkatsukiThreadCombos.THRUST_ID);
        AnimationStack pose = PlayerAnimationAccess.getPlayerAnimLayer(game.clientPlayer());
        assertTrue(pose.isActive());
        // Moving the blade on to PIERCING_END must clear the pose once the tick has passed.
        enter(game, launcher, ComboStateRegistry.PIERCING_END.getId());
        assertFalse(pose.isActive(), "the pose ends with the thrust");
    }

    /** The server's blade enters the move as the blade state's combo update does; a tick carries it to the client. */
    static void enter(Game game, Launcher launcher, ResourceLocation move) {
        game.server(() -> {
            game.player().m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().updateComboSeq(game.player(), move);
            return null;
        });
        launcher.run("tick");
    }
}
