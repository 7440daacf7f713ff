package dev.velsario.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Splits logical pages into book pages of wrapped lines. */
public final class SmithingBookPagination {
   /**
    * Example: 30 wrapped lines become pages of 14, 14 and 2 lines.
    */
   private static final int WIDTH = 114;
   private static final int LINES_PER_PAGE = 14;

   /** Wraps each page to {@code WIDTH} and splits it every {@code LINES_PER_PAGE} lines; an empty page stays one empty page. */
   public static List<FormattedText> paginate(List<FormattedText> pages, StringSplitter splitter) {
      List<FormattedText> result = new ArrayList<>();
      for (FormattedText page : pages) {
         List<FormattedText> lines = splitter.m_92414_(page, WIDTH, Style.f_131099_);
         if (lines.isEmpty()) {
            result.add(FormattedText.f_130760_);
         }
         for (int i = 0; i < lines.size(); i += LINES_PER_PAGE) {
            List<FormattedText> parts = new ArrayList<>();
            int end = Math.min(i + LINES_PER_PAGE, lines.size());
            for (int line = i; line < end; line++) {
               // Lines are joined by a newline between them, never before the first line.
               if (line > i) {
                  parts.add(FormattedText.m_130775_("\n"));
               }
               parts.add(lines.get(line));
            }
            result.add(FormattedText.m_130768_(parts));
         }
      }
      // The returned list is unmodifiable.
      return List.copyOf(result);
   }

   private SmithingBookPagination() {
   }
}
