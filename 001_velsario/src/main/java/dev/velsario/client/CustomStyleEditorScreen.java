/*
 * Edits a server-held draft made of a name and an ordered list of action ids. The server is
 * authoritative: each control calls send, which sets pending and disables input until a sync
 * packet arrives through accept. update then replaces the local copy and clears pending, while a
 * finished packet closes the screen instead. If no reply comes within 100 ticks, the tick handler
 * clears pending and shows a timeout. Layout is derived from the window height, and a fixed pool
 * of row buttons is reused by scrolling through firstRow.
 */
package dev.velsario.client;

import dev.velsario.customstyle.StyleRecordingSession;
import dev.velsario.network.CustomStyleDraftActionPacket;
import dev.velsario.network.CustomStyleDraftSyncPacket;
import dev.velsario.network.ModNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public final class CustomStyleEditorScreen extends Screen {
    /**
     * Also holds the typed name across a resize or the clear confirmation, since init refills the
     * name box from it.
     */
    private String draftName;
    private List<ResourceLocation> actions;
    /**
     * Snapshot of the last synced draft, handed to the exchange screen; it is built with the same
     * 6 that the status line shows.
     */
    private StyleRecordingSession.Snapshot serverDraft;
    /**
     * selected is -1 when nothing is selected; firstRow is the action index shown in the top row.
     */
    private int selected = -1, firstRow, visibleRows, left, top, listBottom, panelHeight;
    private EditBox nameBox;
    private Button moveUp, moveDown, remove, undo, clear, complete, rename;
    private final List<Button> rows = new ArrayList<>();
    /**
     * Action awaiting a server reply; while it is non-null, send and openExchange do nothing.
     */
    private CustomStyleDraftActionPacket.Action pending;
    private int pendingPosition, pendingTicks;
    private Component feedback;

    private static final int PANEL_WIDTH = 248, ROW_HEIGHT = 22, LIST_TOP = 61;

    private CustomStyleEditorScreen(CustomStyleDraftSyncPacket packet) {
        super(Component.m_237115_("screen.blade_tetra.custom_style.title"));
        draftName = packet.name();
        actions = packet.actions();
        serverDraft = new StyleRecordingSession.Snapshot(draftName, actions, 6);
    }

    /**
     * An open editor is updated in place, keeping its scroll and selection; otherwise a new editor
     * opens. A finished packet closes the screen only if an editor is showing.
     */
    public static void accept(CustomStyleDraftSyncPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (packet.finished()) {
            CustomStyleFeedback.compiled();
            if (mc.f_91080_ instanceof CustomStyleEditorScreen) mc.m_91152_(null);
            return;
        }
        if (mc.f_91080_ instanceof CustomStyleEditorScreen current) current.update(packet);
        else mc.m_91152_(new CustomStyleEditorScreen(packet));
    }

    private void update(CustomStyleDraftSyncPacket packet) {
        List<ResourceLocation> before = actions;
        draftName = packet.name();
        actions = packet.actions();
        serverDraft = new StyleRecordingSession.Snapshot(draftName, actions, 6);
        feedback = null;
        // The selection follows a move only if the server's list equals the old list with the swap
        // applied, e.g. [a,b,c] with MOVE_DOWN at 0 expects [b,a,c] and selects 1.
        if (pending == CustomStyleDraftActionPacket.Action.MOVE_UP
                || pending == CustomStyleDraftActionPacket.Action.MOVE_DOWN) {
            int target = pendingPosition + (pending == CustomStyleDraftActionPacket.Action.MOVE_UP ? -1 : 1);
            ArrayList<ResourceLocation> expected = new ArrayList<>(before);
            if (target >= 0 && target < expected.size()) {
                Collections.swap(expected, pendingPosition, target);
                if (actions.equals(expected)) {
                    selected = target;
                }
            }
        }
        // Finished packets never reach update, so any sync answering FINISH means the draft was
        // not completed.
        if (pending == CustomStyleDraftActionPacket.Action.FINISH) feedback =
                Component.m_237115_("screen.blade_tetra.custom_style.rejected");
        // A rename counts as failed when the server's name differs from the stripped typed text.
        if (pending == CustomStyleDraftActionPacket.Action.RENAME
                && !nameBox.m_94155_().strip().equals(draftName)) {
            feedback = Component.m_237115_("message.blade_tetra.style_exchange.invalid_name");
        }
        // Keeps the selection in range; an empty list gives -1.
        selected = Math.min(selected, actions.size() - 1);
        // The box is overwritten only after a rename or while it is unfocused, so a sync never
        // clobbers text being typed.
        if (pending == CustomStyleDraftActionPacket.Action.RENAME || !nameBox.m_93696_()) {
            nameBox.m_94144_(draftName);
        }
        pending = null;
        revealSelection();
        updateButtons();
    }

    @Override
    protected void m_7856_() {
        // Rows fill the height left after an 8px margin and the 165px of fixed panel parts,
        // clamped to 1–6, e.g. height 240 gives 67/22 = 3 rows and a panelHeight of 231.
        visibleRows = Math.max(1, Math.min(6, (f_96544_ - 8 - (LIST_TOP + 104)) / ROW_HEIGHT));
        panelHeight = LIST_TOP + 104 + visibleRows * ROW_HEIGHT;
        left = (f_96543_ - PANEL_WIDTH) / 2;
        top = Math.max(0, (f_96544_ - panelHeight) / 2);
        listBottom = top + LIST_TOP + visibleRows * ROW_HEIGHT;
        // init runs again on every resize, so the old row buttons are discarded before new ones
        // are added.
        rows.clear();
        nameBox = m_142416_(new EditBox(f_96547_, left + 15, top + 39, 163, 12,
                Component.m_237115_("screen.blade_tetra.custom_style.name")));
        nameBox.m_94182_(false);
        nameBox.m_94202_(0x211D2A);
        nameBox.m_94205_(0x735747);
        nameBox.m_94199_(48);
        nameBox.m_94144_(draftName);
        nameBox.m_94151_(value -> updateButtons());
        rename = button(184, 34, 52, "rename", null,
                btn -> send(CustomStyleDraftActionPacket.Action.RENAME, 0, nameBox.m_94155_()));
        for (int i = 0; i < visibleRows; i++) {
            // Each row keeps only its slot; the action index is worked out from firstRow at click
            // and draw time, so scrolling changes what a row shows.
            int slot = i;
            rows.add(m_142416_(new Button(left + 12, top + LIST_TOP + i * ROW_HEIGHT, 224,
                    ROW_HEIGHT, Component.m_237119_(), btn -> {
                        selected = firstRow + slot;
                        updateButtons();
                    }, Supplier::get) {
                @Override
                public void m_87963_(GuiGraphics g, int mx, int my, float delta) {
                    int index = firstRow + slot;
                    // Slots past the end of the list draw nothing.
                    if (index >= actions.size()) return;
                    g.m_280163_(CustomStyleArt.texture(index == selected ? "action_row_selected" : "action_row"),
                            m_252754_(), m_252907_(),
                            0.0F, 0.0F, 224, 22, 224, 22);
                    g.m_280056_(f_96547_, Integer.toString(index + 1), m_252754_() + 7, m_252907_() + 7,
                            0xF7EDDB, false);
                    g.m_280056_(f_96547_, CustomStyleArt.fit(actionName(actions.get(index)), 189),
                            m_252754_() + 27, m_252907_() + 7,
                            0x211D2A, false);
                    if (m_93696_()) g.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, 0xFF8A2F2F);
                }
            }));
        }
        // The tool, share and footer rows are placed from listBottom, so they move with
        // visibleRows.
        int toolY = listBottom - top + 4;
        moveUp = button(12, toolY, 44, "move_up", null,
                btn -> send(CustomStyleDraftActionPacket.Action.MOVE_UP, selected, ""));
        moveDown = button(60, toolY, 44, "move_down", null,
                btn -> send(CustomStyleDraftActionPacket.Action.MOVE_DOWN, selected, ""));
        remove = button(108, toolY, 128, "remove", "clear",
                btn -> send(CustomStyleDraftActionPacket.Action.REMOVE, selected, ""));
        int shareY = listBottom - top + 52;
        button(12, shareY, 108, "import", null, btn -> openExchange(false));
        button(128, shareY, 108, "export", null, btn -> openExchange(true));
        int footerY = listBottom - top + 79;
        undo = button(10, footerY, 52, "undo", "undo",
                btn -> send(CustomStyleDraftActionPacket.Action.UNDO, 0, ""));
        clear = button(66, footerY, 52, "clear", "clear", btn -> {
            // Opening the confirm screen and returning re-runs init, which resets the box from
            // draftName, so the typed text is saved first.
            draftName = nameBox.m_94155_();
            f_96541_.m_91152_(new ConfirmScreen(ok -> {
                // This screen is restored before sending, so the reply finds it as the current
                // screen in accept.
                f_96541_.m_91152_(this);
                if (ok) send(CustomStyleDraftActionPacket.Action.CLEAR, 0, "");
            }, Component.m_237115_("ui.blade_tetra.custom_style.confirm_clear"), Component.m_237119_()));
        });
        complete = button(122, footerY, 116, "complete", "finish",
                btn -> send(CustomStyleDraftActionPacket.Action.FINISH, 0, nameBox.m_94155_()));
        button(224, 6, 18, "close", null, btn -> m_7379_());
        revealSelection();
        updateButtons();
    }

    /**
     * x and y are relative to the panel's top-left corner.
     */
    private Button button(int x, int y, int width, String key, String icon, Button.OnPress onPress) {
        return m_142416_(new CustomStyleArt.ArtButton(left + x, top + y, width,
                Component.m_237115_("screen.blade_tetra.custom_style." + key), icon, onPress));
    }

    /**
     * Blocked while a request is pending, so the exchange screen never gets a snapshot that is
     * about to change.
     */
    private void openExchange(boolean exporting) {
        if (pending != null) return;
        f_96541_.m_91152_(new CustomStyleExchangeScreen(this, exporting, serverDraft));
    }

    public static Component actionName(ResourceLocation id) {
        // The key combines namespace and path with slashes turned into dots, e.g. a:b/c becomes
        // action.blade_tetra.a.b.c; the full id string is passed along with it.
        String key = "action.blade_tetra." + id.m_135827_() + "."
                + id.m_135815_().replace('/', '.');
        return Component.m_264568_(key, id.toString());
    }

    /**
     * Scrolls just enough to bring the selection into view, then clamps firstRow to
     * 0..size-visibleRows, e.g. 10 actions, 3 rows, selected 7 and firstRow 2 give firstRow 5.
     */
    private void revealSelection() {
        if (selected >= 0) {
            if (selected < firstRow) firstRow = selected;
            if (selected >= firstRow + visibleRows) firstRow = selected - visibleRows + 1;
        }
        firstRow = Math.max(0, Math.min(firstRow, Math.max(0, actions.size() - visibleRows)));
    }

    private void updateButtons() {
        // complete is null until init has built the widgets, so earlier calls do nothing.
        if (complete == null) return;
        boolean idle = pending == null;
        moveUp.f_93623_ = idle && selected > 0 && selected < actions.size();
        moveDown.f_93623_ = idle && selected >= 0 && selected + 1 < actions.size();
        remove.f_93623_ = idle && selected >= 0 && selected < actions.size();
        undo.f_93623_ = clear.f_93623_ = idle && !actions.isEmpty();
        // A name must be non-blank and free of control characters before complete or rename is
        // enabled.
        boolean nameReady = !nameBox.m_94155_().isBlank()
                && nameBox.m_94155_().chars().noneMatch(Character::isISOControl);
        complete.f_93623_ = idle && !actions.isEmpty() && nameReady;
        rename.f_93623_ = idle && nameReady;
        for (int i = 0; i < rows.size(); i++) {
            int index = firstRow + i;
            Button row = rows.get(i);
            // Rows past the list are hidden, and labels and tooltips are refreshed because
            // scrolling changes which action each row maps to.
            row.f_93624_ = index < actions.size();
            row.f_93623_ = idle && row.f_93624_;
            if (row.f_93624_) {
                row.m_93666_(Component.m_237113_(index + 1 + ". ").m_7220_(actionName(actions.get(index))));
                row.m_257544_(Tooltip.m_257550_(actionName(actions.get(index)).m_6881_()
                        .m_130946_("\n" + actions.get(index))));
            }
        }
    }

    private void send(CustomStyleDraftActionPacket.Action action, int position, String name) {
        // Only one request is in flight at a time; controls are disabled before the packet goes
        // out.
        if (pending != null) return;
        pending = action;
        pendingPosition = position;
        pendingTicks = 0;
        feedback = null;
        updateButtons();
        ModNetwork.CHANNEL.sendToServer(new CustomStyleDraftActionPacket(action, position, name));
    }

    @Override
    public void m_86600_() {
        nameBox.m_94120_();
        // After 100 ticks without a reply the request is abandoned; a late sync is still applied
        // by update, with pending already null.
        if (pending == null || ++pendingTicks < 100) return;
        pending = null;
        feedback = Component.m_237115_("screen.blade_tetra.custom_style.timeout");
        updateButtons();
    }

    @Override
    public void m_6574_(Minecraft minecraft, int width, int height) {
        // Saves the typed text before super re-runs init and rebuilds the name box.
        if (nameBox != null) draftName = nameBox.m_94155_();
        super.m_6574_(minecraft, width, height);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseX >= left + 12 && mouseX < left + 236 && mouseY >= top + LIST_TOP && mouseY < listBottom) {
            // Each wheel event scrolls by exactly one row whatever its size; positive delta
            // scrolls up.
            firstRow = Math.max(0, Math.min(Math.max(0, actions.size() - visibleRows),
                    firstRow - (int) Math.signum(delta)));
            updateButtons();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Arrow keys move the selection only while focus is on a row; revealSelection keeps
        // selected - firstRow inside the row pool for the focus change.
        if (rows.contains(m_7222_()) && pending == null && !actions.isEmpty()
                && (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN)) {
            selected = Math.max(0, Math.min(actions.size() - 1,
                    selected + (keyCode == GLFW.GLFW_KEY_UP ? -1 : 1)));
            revealSelection();
            updateButtons();
            m_7522_(rows.get(selected - firstRow));
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        ResourceLocation texture = CustomStyleArt.texture("editor_panel");
        // The panel is stretched to any height: a 61px top slice, one texture row at v=174
        // repeated for the middle, and a 41px bottom slice from v=179.
        g.m_280163_(texture, left, top, 0.0F, 0.0F, PANEL_WIDTH, 61, PANEL_WIDTH, 220);
        g.m_280411_(texture, left, top + 61, PANEL_WIDTH, panelHeight - 102, 0.0F, 174.0F, PANEL_WIDTH, 1,
                PANEL_WIDTH, 220);
        g.m_280163_(texture, left, top + panelHeight - 41, 0.0F, 179.0F, PANEL_WIDTH, 41, PANEL_WIDTH, 220);
        g.m_280163_(CustomStyleArt.texture("style_custom"), left + 12, top + 8, 0.0F, 0.0F, 16, 16, 16, 16);
        g.m_280056_(f_96547_, CustomStyleArt.fit(f_96539_, 184), left + 32,
                top + 12, 0x211D2A, false);
        // Status precedence is pending first, then feedback, then the recorded count.
        Component status = pending != null
                ? Component.m_237115_("ui.blade_tetra.custom_style.pending")
                : (feedback != null ? feedback
                : Component.m_237110_("screen.blade_tetra.custom_style.recorded",
                actions.size(), 6));
        g.m_280056_(f_96547_, CustomStyleArt.fit(status, 224), left + 12, listBottom + 40,
                feedback != null ? 0x8A2F2F : 0x735747, false);
        if (actions.isEmpty()) {
            int y = top + LIST_TOP + 6;
            for (FormattedCharSequence line : f_96547_.m_92923_(
                    Component.m_237115_("screen.blade_tetra.custom_style.empty"), PANEL_WIDTH - 38)) {
                g.m_280649_(f_96547_, line, left + 18, y, 0x735747, false);
                // Wrapped hint lines stop before they would pass the list bottom.
                if ((y += 10) + 9 > listBottom) break;
            }
        }
        if (actions.size() > visibleRows) {
            int track = visibleRows * ROW_HEIGHT;
            // The thumb is proportional with a 12px minimum, e.g. a 66px track with 10 actions
            // gives a 19px thumb, and firstRow 7 places it 47px down.
            int thumb = Math.max(12, track * visibleRows / actions.size());
            int y = top + LIST_TOP + (track - thumb) * firstRow / (actions.size() - visibleRows);
            g.m_280509_(left + 237, top + LIST_TOP, left + 240, listBottom, 0xFFC7B697);
            g.m_280509_(left + 237, y, left + 240, y + thumb, 0xFF8A2F2F);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (nameBox.m_93696_()) g.m_280637_(left + 13, top + 36, 168, 17, 0xFF8A2F2F);
        // Hovering the status line shows it in full, since fit may have shortened it to 224px.
        if (mouseX >= left + 12 && mouseX < left + 236 && mouseY >= listBottom + 37 && mouseY < listBottom + 51) {
            g.m_280557_(f_96547_, status, mouseX, mouseY);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
