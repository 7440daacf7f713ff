/*
 * Lets the player export a custom style code, either from the current draft or from a scroll, or
 * paste a code to preview and import it, with the server doing the actual work. Each button calls
 * request, which marks the screen pending, stamps a fresh id and sends the mode, the draft hash
 * taken at construction and the current text. The server's reply arrives through the static
 * accept, which applies it only to the open exchange screen whose id matches. The pending flag,
 * cleared by a reply or a 100-tick timeout, disables every action through refresh, and lines()
 * builds the scrollable status list that rendering and wheel scrolling share.
 */
package dev.velsario.client;

import dev.velsario.customstyle.CustomStyleDependencyResolver;
import dev.velsario.customstyle.StyleRecordingSession;
import dev.velsario.network.CustomStyleExchangePacket;
import dev.velsario.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** One screen serves both export and import; each action is sent to the server as a request. */
public final class CustomStyleExchangeScreen extends Screen {
    private final Screen parent;
    /**
     * hasDraft is true when the draft snapshot holds at least one action; it enables draft export
     * and makes import ask before overwriting.
     */
    private final boolean exporting, hasDraft;
    /**
     * Hash of the draft as it was when the screen opened, sent with every request.
     */
    private final int expectedDraft;
    private MultiLineEditBox codeBox;
    private Button previewButton, confirmButton, draftButton, scrollButton, copyButton;
    private CustomStyleDependencyResolver.Preview preview;
    private String text = "", error = "", requestedCode = "";
    /**
     * firstLine is the index of the top visible status line; pendingTicks counts ticks since the
     * last request.
     */
    private int left, top, panelHeight, listTop, listBottom, firstLine, pendingTicks;
    private boolean pending;
    private int requestId;
    /**
     * Static, so ids keep increasing across screen instances and a reply to an older screen's
     * request cannot match a newer screen.
     */
    private static int sequence;

    CustomStyleExchangeScreen(Screen parent, boolean exporting, StyleRecordingSession.Snapshot draft) {
        super(label(exporting ? "export" : "import"));
        this.parent = parent;
        this.exporting = exporting;
        this.hasDraft = !draft.actions().isEmpty();
        this.expectedDraft = draft.hashCode();
    }

    private static Component label(String key) { return Component.m_237115_("screen.blade_tetra.exchange." + key); }

    @Override
    protected void m_7856_() {
        // The panel is 300 wide and at most 300 tall, keeping 4 pixels above and below; a 240-high
        // window gives panelHeight 232 and top 4.
        panelHeight = Math.min(f_96544_ - 8, 300);
        left = (f_96543_ - 300) / 2;
        top = (f_96544_ - panelHeight) / 2;
        codeBox = m_142416_(new MultiLineEditBox(f_96547_, left + 12, top + 30, 276, 43, label("code"), label("code")));
        codeBox.m_239313_(4096);
        codeBox.m_240159_(text);
        // When importing, any edit drops the old preview and error, so confirm stays disabled
        // until a new preview arrives.
        codeBox.m_239273_(value -> { text = value; if (!exporting) { preview = null; error = ""; refresh(); } });
        if (exporting) {
            draftButton = button(12, 90, 132, "draft", b -> request(CustomStyleExchangePacket.Mode.EXPORT_DRAFT));
            scrollButton = button(156, 90, 132, "scroll", b -> request(CustomStyleExchangePacket.Mode.EXPORT_SCROLL));
        } else previewButton = button(12, 90, 276, "preview", b -> request(CustomStyleExchangePacket.Mode.PREVIEW));
        listTop = top + 116;
        listBottom = top + panelHeight - 38;
        button(12, panelHeight - 28, 72, "back", b -> m_7379_());
        if (exporting) copyButton = button(92, panelHeight - 28, 196, "copy", b ->
                f_96541_.f_91068_.m_90911_(text));
        else confirmButton = button(92, panelHeight - 28, 196, "confirm", b -> {
            // The confirmation callback shows this screen again before sending, and a refusal just
            // returns without a request.
            if (hasDraft) f_96541_.m_91152_(new ConfirmScreen(yes -> {
                f_96541_.m_91152_(this);
                if (yes) request(CustomStyleExchangePacket.Mode.IMPORT);
            }, label("overwrite"), label("overwrite_detail")));
            else request(CustomStyleExchangePacket.Mode.IMPORT);
        });
        refresh();
    }

    private Button button(int x, int y, int w, String key, Button.OnPress press) {
        return m_142416_(new CustomStyleArt.ArtButton(left + x, top + y, w, label(key), null, press));
    }

    private void refresh() {
        // While a request is pending every action button is disabled; otherwise each button needs
        // its own input: text, an allowed preview, or a draft.
        if (previewButton != null) previewButton.f_93623_ = !pending && !text.isBlank();
        if (confirmButton != null) confirmButton.f_93623_ = !pending && preview != null && preview.allowed();
        if (copyButton != null) copyButton.f_93623_ = !pending && !text.isEmpty();
        if (draftButton != null) draftButton.f_93623_ = !pending && hasDraft;
        if (scrollButton != null) scrollButton.f_93623_ = !pending;
    }

    private void request(CustomStyleExchangePacket.Mode mode) {
        if (pending) return; // Only one request is in flight at a time.
        pending = true;
        pendingTicks = 0;
        error = "";
        // Pre-increment makes the first id 1.
        requestId = ++sequence;
        refresh();
        // Remembered so a preview reply can be checked against the text as it was when sent.
        requestedCode = text;
        ModNetwork.CHANNEL.sendToServer(
                new CustomStyleExchangePacket.Request(requestId, mode, expectedDraft, text));
    }

    /**
     * A reply arriving after the timeout still matches requestId, because the id changes only on
     * the next request, so it is still applied.
     */
    public static void accept(CustomStyleExchangePacket.Reply packet) {
        if (!(Minecraft.m_91087_().f_91080_ instanceof CustomStyleExchangeScreen screen) ||
                screen.requestId != packet.requestId()) return;
        // Only preview replies are checked for staleness; export and import replies are always
        // applied.
        if (packet.mode() == CustomStyleExchangePacket.Mode.PREVIEW && !screen.text.equals(screen.requestedCode)) {
            screen.pending = false;
            screen.preview = null; // The code was edited after the preview was requested; the result is stale.
            screen.refresh();
            return;
        }
        screen.pending = false;
        screen.error = packet.error();
        screen.preview = packet.preview();
        screen.firstLine = 0;
        // An empty code leaves the text box as it is; a non-empty one replaces both the stored
        // text and the box contents.
        if (!packet.code().isEmpty()) {
            screen.text = packet.code();
            screen.codeBox.m_240159_(packet.code());
        }
        screen.refresh();
    }

    @Override
    public void m_86600_() {
        // 100 ticks is about five seconds at the normal 20 ticks per second.
        if (pending && ++pendingTicks >= 100) {
            pending = false;
            error = "timeout";
            refresh();
        }
    }

    /**
     * Order is pending notice, error, then preview; a preview without a style shows only its
     * format status.
     */
    private List<Component> lines() {
        List<Component> result = new ArrayList<>();
        if (pending) result.add(label("pending"));
        if (!error.isEmpty()) result.add(label(error));
        if (preview == null) return result;
        if (preview.style() == null) {
            result.add(Component.m_237115_("message.blade_tetra.style_exchange." +
                    preview.formatStatus().name().toLowerCase(Locale.ROOT)));
            return result;
        }
        result.add(Component.m_237113_(preview.style().name() + " · " + preview.actions().size() + "/6"));
        result.add(label(preview.allowed() ? "available" : "blocked"));
        int position = 1;
        for (var info : preview.actions()) {
            result.add(Component.m_237113_(position++ + ". ").m_7220_(CustomStyleEditorScreen.actionName(info.action())));
            // An empty provider shows the "unknown" label; otherwise the line reads provider, mod
            // id in brackets, installed version.
            result.add(Component.m_237113_("  " + (info.provider().isEmpty() ? label("unknown").getString()
                    : info.provider() + " [" + info.modId() + "] " + info.installedVersion())));
            result.add(Component.m_237115_("screen.blade_tetra.exchange.status." +
                    info.status().name().toLowerCase(Locale.ROOT)));
            if (!info.requiredVersion().isEmpty()) result.add(Component.m_237113_("  " + info.requiredVersion()));
        }
        for (String missing : preview.missingDeclaredMods())
            result.add(Component.m_237110_("screen.blade_tetra.exchange.missing", missing));
        return result;
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        if (x < left + 12 || x >= left + 288 || y < listTop || y >= listBottom) return super.m_6050_(x, y, delta);
        // Lines are 11 pixels apart; a 300-high panel gives 146 pixels, so 13 lines, and firstLine
        // is clamped to 0 through size minus 13.
        int capacity = (listBottom - listTop) / 11;
        // Each wheel notch moves two lines; a positive delta scrolls up by lowering firstLine.
        firstLine = Math.max(0, Math.min(Math.max(0, lines().size() - capacity),
                firstLine - (int) Math.signum(delta) * 2));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280411_(CustomStyleArt.texture("editor_panel"), left, top, 300, panelHeight,
                0, 0, 248, 220, 248, 220);
        g.m_280614_(f_96547_, f_96539_, left + 14, top + 12, 0x211D2A, false);
        List<Component> lines = lines();
        // Clipped to the list area; the loop also stops before a 9-pixel line would cross
        // listBottom.
        g.m_280588_(left + 10, listTop, left + 290, listBottom);
        for (int i = firstLine, y = listTop; i < lines.size() && y + 9 <= listBottom; i++, y += 11)
            g.m_280056_(f_96547_, CustomStyleArt.fit(lines.get(i), 270), left + 14, y, 0x211D2A, false);
        g.m_280618_();
        if (lines.size() * 11 > listBottom - listTop) {
            g.m_280056_(f_96547_, "↕", left + 286, listBottom - 10, 0x8A2F2F, false);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Lines wider than 270 pixels are cut short in the list, so hovering one shows it in full,
        // wrapped at 276.
        int index = firstLine + (mouseY - listTop) / 11;
        if (mouseX >= left + 12 && mouseX < left + 288 && mouseY >= listTop && mouseY < listBottom &&
                index >= 0 && index < lines.size() && f_96547_.m_92852_(lines.get(index)) > 270)
            g.m_280245_(f_96547_, f_96547_.m_92923_(lines.get(index), 276), mouseX, mouseY);
    }

    @Override public boolean m_7043_() { return false; }
    /**
     * Closing returns to the screen that opened this one.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
}
