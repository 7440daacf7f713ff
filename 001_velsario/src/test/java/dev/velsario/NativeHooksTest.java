/*
 * Checks blade behaviour through the game's own calls: how a blade stack is saved and read back,
 * how far a long custom blade's slash reaches, where a foe aims after Kyouka's trick-up, and that
 * a teleport strike ends Akatsuki's blood thread. One game is booted for the whole class with the
 * floating blade's models. Held items, spawned foes and the player's place therefore carry over
 * from one test to the next.
 */
package dev.velsario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velsario.customstyle.CustomBladeLength;
import dev.velsario.easteregg.AkatsukiBloodTendrils;
import dev.velsario.easteregg.SoulLegacyState.Legacy;
import dev.velsario.kyouka.KyoukaAfterimageEntity;
import dev.velsario.storage.BladeStackStorage;

import launcher.Game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The blade mod's and the game's own calls, as blade_tetra's mixins change them in play. */
class NativeHooksTest {
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot(null, SoulKit.models());
    }

    @Test
    void aSavedBladeIsStoredCompactAndReadBackWhole() {
        ItemStack blade = SoulKit.blade("katana_blade", true, Legacy.KYOUKA);
        CompoundTag saved = blade.m_41739_(new CompoundTag());
        // The failure message is the whole saved tag, so a failed check shows what was stored
        // instead of the key.
        assertTrue(saved.m_128469_("tag").m_128441_(BladeStackStorage.KEY), saved.toString());
        // The tag read back from the saved form must equal the stack's own tag, so the compact
        // form loses nothing.
        assertEquals(blade.m_41783_(), ItemStack.m_41712_(saved).m_41783_());
    }

    @Test
    void aLongCustomBladesSlashReachesFurther() {
        SoulKit.hold(game, SoulKit.blade("katana_blade", false));
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 6);
        Play.run(game, "attack");
        // The foe six blocks ahead still has 20 health after the plain katana's attack, which
        // places it beyond that blade's reach.
        assertEquals(20F, foe.m_21223_());
        // The LONG module id loses its "slashblade/" prefix because blade() adds the prefix back.
        SoulKit.hold(game, SoulKit.blade(CustomBladeLength.LONG.module().substring("slashblade/".length()), false));
        Play.run(game, "attack");
        assertTrue(foe.m_21223_() < 20F);
    }

    @Test
    void kyoukasTrickUpLeavesAnAfterimageThatDrawsTheFoesAimingAtThePlayer() {
        SoulKit.hold(game, SoulKit.blade("katana_blade", true, Legacy.KYOUKA));
        SoulKit.Foe foe = SoulKit.foe(game, 0, 0, 1.5);
        // The foe targets the player first, so a changed target after the key sequence can only
        // come from the afterimage.
        game.server(() -> { foe.m_6710_(game.player()); return null; });
        Play.run(game, "key sneak", "key jump", "key jump up", "key sneak up");
        assertInstanceOf(KyoukaAfterimageEntity.class, foe.m_5448_());
    }

    @Test
    void aTeleportStrikeBreaksAkatsukisBloodThread() {
        SoulKit.hold(game, SoulKit.blade("katana_blade", true, Legacy.AKATSUKI));
        SoulKit.orbit(game);
        // The blade locks onto the foe it hits (out of its slashes' reach); bound by its thread, the player can't swing.
        Play.run(game, "attack " + SoulKit.foe(game, 0, 0, -8).m_19879_());
        // releaseThread spawns its own foes two blocks ahead and fails this test unless the thread
        // is active before the strike.
        SoulKit.releaseThread(game, SoulKit.quiet(game));
        // The sprint key is pressed and released between the ground off and ground on lines, and
        // the thread must be gone afterwards.
        Play.run(game, "ground off", "key sprint", "key sprint up", "ground on");
        assertFalse(AkatsukiBloodTendrils.active(game.player()));
    }
}
