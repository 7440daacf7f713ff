/*
 * Boots one game holding a sealed add-on and an unsealed named blade, then runs /bladeseal give
 * through the server's command dispatcher. Each test checks both the returned count and the
 * player's messages. Both tests share the game booted in @BeforeAll.
 */
package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.google.gson.JsonArray;

import launcher.Game;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PortableBladeCommandsTest {
    static Game game;

    @BeforeAll
    static void boot() {
        Path addon = Addons.folder();
        // Even an empty profile makes bt_export_cmd a sealed blade that the command can give.
        Addons.blade(addon, "bt_export_cmd", Addons.profile("bt_export_runtime:rengeki_root",
                new JsonArray(), new JsonArray(), null, null));
        // A named blade without a sealed profile is no sealed blade.
        Addons.write(addon.resolve("data/plain/slashblade/named_blades/sealed_blade.json"), "{\"name\":\"plain:sealed_blade\"}");
        game = Addons.boot(addon);
    }

    /**
     * Executes on the server thread and returns the command's result: the number of players given
     * a blade, or 0 when the command is refused.
     */
    private int run(CommandSourceStack source, String command) {
        return game.server(() -> game.server().m_129892_().m_230957_(source, command));
    }

    @Test
    void givesTheSealedBladeToEachTarget() {
        ServerPlayer player = game.player();
        // @a matches the single test player, so the result is 1.
        assertEquals(1, run(player.m_20203_(), "/bladeseal give @a bt_export_cmd:sealed_blade"));
        ItemStack given = player.m_150109_().m_8020_(0);
        assertEquals("item.bt_export_cmd.sealed_blade",
                given.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().getTranslationKey());
        assertTrue(player.messages.contains("Gave bt_export_cmd:sealed_blade to 1 player(s)"));
    }

    @Test
    void refusesUnknownBladesAndPlayersWithoutPermission() {
        ServerPlayer player = game.player();
        // plain has a named-blade definition but no sealed profile, so it is refused just like a
        // namespace with no files at all.
        assertEquals(0, run(player.m_20203_(), "/bladeseal give @s plain:sealed_blade"));
        assertTrue(player.messages.contains("[error] No sealed blade named plain:sealed_blade"));
        assertEquals(0, run(player.m_20203_(), "/bladeseal give @s bt_export_none:sealed_blade"));
        assertTrue(player.messages.contains("[error] No sealed blade named bt_export_none:sealed_blade"));
        // A source created with 0 as its third argument is refused with a result of 0. No message
        // is checked for this case.
        assertEquals(0, run(new CommandSourceStack(player, player.m_284548_(), 0),
                "/bladeseal give @s bt_export_cmd:sealed_blade"));
    }
}
