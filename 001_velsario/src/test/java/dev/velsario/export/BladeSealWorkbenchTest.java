/*
 * Walks one workbench through its life in a booted game. The bench is placed and opened, refuses a
 * plain slashblade but takes a modular one, and shows the held blade through its renderer. It then
 * turns away a second player and drops the blade when broken. Every step uses the Play verbs
 * except the second player's use, which calls the block's m_6227_ on the server thread with a hit
 * on the bench's top face.
 */
package dev.velsario.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import dev.velsario.Play;
import dev.velsario.TestGame;

import launcher.Game;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Blade Sealing Workbench as players use it: placed, used, loaded, drawn and broken. */
class BladeSealWorkbenchTest {
    @Test
    void itTakesOnlyAModularBladeLocksToItsDepositorDrawsItAndDropsItWhenBroken() throws IOException {
        Game game = TestGame.boot(null);
        Play.run(game, "give blade_tetra:blade_sealing_workbench");
        // The place verb's output must be exactly CONSUME.
        assertEquals("place CONSUME", Play.run(game, "place 1 0 1").strip());
        Play.run(game, "use 1 0 1");
        assertInstanceOf(BladeSealWorkbenchScreen.class, Minecraft.m_91087_().f_91080_);
        Play.run(game, "give slashblade:slashblade");
        // The plain slashblade in slot 0 must be refused.
        assertTrue(Play.run(game, "slot 0").startsWith("slot 0 refuses"));
        // Slot 0 is overwritten through m_6836_, so the modular blade given next is the one the
        // slot verb offers.
        game.server(() -> { game.player().m_150109_().m_6836_(0, ItemStack.f_41583_); return null; });
        Play.run(game, "give blade_tetra:modular_slashblade 1 {\"slashblade/blade\":\"slashblade/katana_blade\","
                + "\"slashblade/katana_blade_material\":\"katana_blade/iron\"}");
        Play.run(game, "tick");
        assertTrue(Play.run(game, "slot 0").startsWith("put 1 blade_tetra:modular_slashblade"));
        // The client's copy of the bench holds the blade, and its renderer draws blade and sheath.
        assertTrue(Play.run(game, "frame").strip().matches("drawn: slashblade_blend blade_tetra:dynamic/material/world_iron\\S* x\\d+"));

        // The second player is built on the server thread and never gets a client, so its messages
        // list is the only reply that can be checked.
        ServerPlayer other = game.server(() -> {
            ServerPlayer player = new ServerPlayer(game.player().m_284548_(), "Other", 0);
            BlockPos pos = new BlockPos(1, 0, 1);
            BlockState state = player.m_9236_().m_8055_(pos);
            state.m_60734_().m_6227_(state, player.m_9236_(), pos, player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(new Vec3(1.5, 1, 1.5), Direction.UP, pos, false));
            return player;
        });
        assertEquals("[action bar] Another player's blade rests on this workbench", other.messages.get(0));
        // Besides the message, the refusal must leave f_36096_ as the very same object as
        // f_36095_.
        assertSame(other.f_36095_, other.f_36096_);

        assertEquals("broke blade_tetra:blade_sealing_workbench", Play.run(game, "break 1 0 1").strip());
        // Breaking the bench must drop the blade as an item entity.
        assertTrue(Play.run(game, "entities").contains("ItemEntity[1 blade_tetra:modular_slashblade"));
    }
}
