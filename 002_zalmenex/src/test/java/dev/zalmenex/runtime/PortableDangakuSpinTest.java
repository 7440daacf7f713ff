/*
 * Boots a sealed blade rooted at dangaku_root and checks the spin it enters while the left key is
 * held. The spin adds a slowing modifier under SLOW, cancels attacks, and moves to a recovery
 * combo on release. The second test posts logout, dimension-change, clone and server-stopped
 * events, and checks that each one clears the modifier. All tests share the game, blade, launcher
 * and its output buffer.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Function;

import com.google.gson.JsonArray;

import launcher.Game;
import launcher.Launcher;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PortableDangakuSpinTest {
    /**
     * The id under which the spin's slowing modifier is looked up on the player's attribute.
     */
    static final UUID SLOW = UUID.fromString("7ab2a9ba-4910-4682-a209-5ef56f6c684a");
    static Game game;
    static ItemStack blade;
    /**
     * Collects launcher output across all tests, so checks on it use contains rather than exact
     * text.
     */
    static ByteArrayOutputStream output = new ByteArrayOutputStream();
    static Launcher launcher;

    @BeforeAll
    static void boot() {
        Path addon = Addons.folder();
        Addons.blade(addon, "bt_export_spin", Addons.profile("bt_export_runtime:dangaku_root",
                new JsonArray(), new JsonArray(), null, null));
        game = Addons.boot(addon);
        blade = Addons.stack(game, "bt_export_spin");
        Addons.hold(game, blade);
        launcher = new Launcher(game, new PrintStream(output, true));
    }

    private AttributeModifier slow() {
        // Returns null when no modifier with SLOW is present, which assertNull reads as the spin
        // having ended.
        return game.player().m_21051_(Attributes.f_22279_).m_22111_(SLOW);
    }

    private void startSpin() {
        game.server(() -> {
            // The combo is reset to NONE first, so each start begins from rest even if an earlier
            // test left the spin running.
            blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().setComboSeq(ComboStateRegistry.NONE.getId());
            return null;
        });
        launcher.run("key l_down down");
        launcher.run("tick 7");
        assertEquals("bt_export_runtime:dangaku_spin", Addons.combo(blade));
    }

    @Test
    void holdingLeftSpinsSlowlyCancelsAttacksAndRecoversOnRelease() {
        startSpin();
        assertEquals(-0.25, slow().m_22218_());
        Mob mob = game.server(() -> {
            Mob zombie = Launcher.ZOMBIE.m_20615_(game.player().m_9236_());
            zombie.m_6034_(0, 0, 1);
            game.player().m_9236_().m_7967_(zombie);
            return zombie;
        });
        launcher.run("attack");
        assertEquals(true, output.toString().contains("attack cancelled, no swing"));
        // A direct attack on the mob is blocked too: its health stays at 20.
        game.server(() -> { game.player().m_5706_(mob); return null; });
        assertEquals(20F, mob.m_21223_());

        launcher.run("key l_down up");
        // After the release, thirteen ticks reach the recovery combo and the slowing modifier is
        // removed.
        launcher.run("tick 13");
        assertEquals("bt_export_runtime:dangaku_spin_recovery", Addons.combo(blade));
        assertNull(slow());
    }

    @Test
    void theHoldAndTheSlowAreClearedOnLogoutDimensionCloneAndStop() {
        ServerPlayer player = game.player();
        // Clone is built with the same player on both sides, and ServerStoppedEvent with the
        // running server.
        for (Function<ServerPlayer, Event> event : java.util.List.<Function<ServerPlayer, Event>>of(
                PlayerEvent.PlayerLoggedOutEvent::new, PlayerEvent.PlayerChangedDimensionEvent::new,
                p -> new PlayerEvent.Clone(p, p, false), p -> new ServerStoppedEvent(game.server()))) {
            startSpin();
            // Each event is posted while the spin is running. The key is released afterwards so
            // the next iteration starts the spin fresh.
            game.server(() -> MinecraftForge.EVENT_BUS.post(event.apply(player)));
            assertNull(slow());
            launcher.run("key l_down up");
        }
    }
}
