/*
 * Puts a written book with one long page and one short page into the player's inventory, uses it
 * through the play commands, and reads the pages of the screen that opens. The long page is
 * rewrapped so that each 19-character word takes a line of its own, fourteen lines to a page. That
 * turns two stored pages into four shown ones.
 */
package dev.velsario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.IntStream;

import dev.velsario.Play;
import dev.velsario.TestGame;

import launcher.Game;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** A written journal opens as a book whose pages are rewrapped to the font. */
class SmithingJournalTest {
    @Test
    void usingAJournalOpensItPaginated() throws Exception {
        Game game = TestGame.boot(null);
        ItemStack journal = new ItemStack(Items.f_42615_);
        ListTag pages = new ListTag();
        // 30 lines of 19 characters: at 114 pixels a line holds one, so 14 + 14 + 2 lines; then a short page.
        pages.add(StringTag.m_129297_(String.join(" ", IntStream.range(0, 30).mapToObj(i -> "line%02d-of-the-smith".formatted(i)).toList())));
        pages.add(StringTag.m_129297_("the end"));
        // The pages are stored as a list of string tags under the stack's tag.
        journal.m_41784_().m_128365_("pages", pages);
        game.server(() -> game.player().m_150109_().m_36054_(journal));
        // The client must see the new stack before the use command can open it.
        game.syncClient();
        Play.run(game, "use");
        // The screen now open on the client is a book view, whose accessor gives the rewrapped
        // pages.
        BookViewScreen.BookAccess book = ((BookViewScreen) Minecraft.m_91087_().f_91080_).book();
        assertEquals(4, book.m_5732_());
        List<String> first = book.m_98310_(0).getString().lines().toList();
        assertEquals(List.of(14, "line00-of-the-smith", "line13-of-the-smith"), List.of(first.size(), first.get(0), first.get(13)));
        // The third page holds the last two lines, 28 and 29.
        assertEquals("line28-of-the-smith\nline29-of-the-smith", book.m_98310_(2).getString());
        assertEquals("the end", book.m_98310_(3).getString());
    }
}
