/*
 * Opens a written-book stack in the book screen after re-wrapping its pages through
 * SmithingBookPagination, which splits long pages into several screen pages.
 */
package dev.velsario.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SmithingJournalClient {
   public static void open(ItemStack stack) {
      Minecraft minecraft = Minecraft.m_91087_();
      BookViewScreen.BookAccess base = new BookViewScreen.WrittenBookAccess(stack);
      List<FormattedText> logicalPages = new ArrayList<>();
      // Every logical page is read up front, so the screen serves a fixed list of precomputed
      // pages.
      for (int page = 0; page < base.m_5732_(); page++) {
         logicalPages.add(base.m_98310_(page));
      }
      List<FormattedText> pages = SmithingBookPagination.paginate(logicalPages, minecraft.f_91062_.m_92865_());
      // Both the page count and the page lookup come from the paginated list, so page indexes
      // refer to wrapped pages rather than the stack's own pages.
      minecraft.m_91152_(new BookViewScreen(new BookViewScreen.BookAccess() {
         public int m_5732_() {
            return pages.size();
         }

         public FormattedText m_7303_(int page) {
            return pages.get(page);
         }
      }));
   }

   private SmithingJournalClient() {
   }
}
