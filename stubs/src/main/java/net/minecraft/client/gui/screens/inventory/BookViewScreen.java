// Stand-in for Minecraft's BookViewScreen: shows a book page by page.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;

public class BookViewScreen extends Screen {
    private final BookAccess book;
    private int page;

    public BookViewScreen(BookAccess book) {
        super(Component.m_237119_());
        this.book = book;
    }

    public BookAccess book() { return book; }
    public int page() { return page; }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, 196, 200, 20).m_253136_());
        // Minecraft hides the back button on the first page and the forward button on the last;
        // here both stay visible, and pressing them clamps the page instead.
        m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> page = Math.max(0, page - 1))
                .m_252987_(f_96543_ / 2 - 116, 159, 23, 13).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"),
                        button -> page = Math.min(Math.max(0, book.m_5732_() - 1), page + 1))
                .m_252987_(f_96543_ / 2 + 93, 159, 23, 13).m_253136_());
    }

    public interface BookAccess {
        /** getPageCount */
        int m_5732_();
        /** getPageRaw */
        FormattedText m_7303_(int page);
        /** getPage: the page, or empty text past the end. */
        default FormattedText m_98310_(int page) { return page >= 0 && page < m_5732_() ? m_7303_(page) : FormattedText.f_130760_; }
    }

    /** A written book's pages, from the stack's "pages" tag. */
    public static class WrittenBookAccess implements BookAccess {
        private final ListTag pages;

        public WrittenBookAccess(ItemStack stack) {
            pages = stack.m_41783_() != null && stack.m_41783_().m_128425_("pages", 9)
                    ? stack.m_41783_().m_128437_("pages", 8) : new ListTag();
        }

        @Override public int m_5732_() { return pages.size(); }
        /**
         * Each page is shown as its raw string, while Minecraft first parses it as JSON text and
         * uses the raw string only when that fails.
         */
        @Override public FormattedText m_7303_(int page) { return FormattedText.m_130775_(pages.m_128778_(page)); }
    }
}
