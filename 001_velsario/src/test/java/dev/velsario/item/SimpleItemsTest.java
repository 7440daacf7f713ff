/*
 * Checks the tooltip lines and use result of two lore items against a booted game. tooltip turns
 * the lines that m_41651_ builds for the client player with TooltipFlag.f_256752_ into plain
 * strings, so they compare against literal lists with the item name first.
 */
package dev.velsario.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import dev.velsario.TestGame;
import dev.velsario.registry.ModItems;

import launcher.Game;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SimpleItemsTest {
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        // One game is booted for the whole class, since tooltip reads its client player.
        game = TestGame.boot(null);
    }

    private static List<String> tooltip(ItemStack stack) {
        return stack.m_41651_(game.clientPlayer(), TooltipFlag.f_256752_).stream().map(Component::getString).toList();
    }

    @Test
    void theSealAndTheScrollShowTheirNamesAndLines() {
        assertEquals(List.of("Dead Thought Soul Seal", "A seal left by a blade that no longer thinks.",
                "Its soul went quiet long before its steel.", "It stands for every blade that was never awakened.",
                "It has no use but to be kept."), tooltip(new ItemStack(ModItems.DEAD_THOUGHT_SEAL.get())));
        ItemStack scroll = new ItemStack(ModItems.LEGACY_IMPRINT_SCROLL.get());
        assertEquals(List.of("Legacy Imprint Scroll", "A retired forging technique", "Only the memory of the imprint remains."),
                tooltip(scroll));
        // Using the scroll through m_6225_ with a main-hand UseOnContext must give PASS, so the
        // scroll does nothing when used.
        assertEquals(InteractionResult.PASS, scroll.m_41720_().m_6225_(
                new UseOnContext(game.player(), InteractionHand.MAIN_HAND, scroll)));
    }
}
