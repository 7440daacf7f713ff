/*
 * Runs the client-side form that turns the blade on a workbench into a standalone export archive.
 * It is reachable through open() only while the matching workbench screen is showing. Each init
 * rebuilds every widget, carrying text over from the previous widgets, and shows either a simple
 * layout with an inline viewport or tabbed pages in advanced mode. Ticks autosave the form as a
 * draft and close the screen once the workbench menu is gone. An export runs request(), then
 * receive() with the server's Result, then exportApproved() and publishApproved(); the confirmed,
 * published, requestedMetadata and approval fields carry this flow between calls and gate which
 * buttons respond.
 */
package dev.velsario.export;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import dev.velsario.network.ModNetwork;
import dev.velsario.registry.ModItems;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The constructor is private, so instances come only from open(), which ties each screen to the
 * workbench screen it replaced and to the preview packet that opened it.
 */
final class BladeSealScreen extends Screen {
    /**
     * Upper bound on the panel; narrower windows get the window width minus 12 instead.
     */
    private static final int PANEL_WIDTH = 440;
    /**
     * The material notice starts this many pixels below bodyTop(), and the confirm button is
     * placed after its wrapped lines.
     */
    private static final int MATERIAL_NOTICE_OFFSET = 165;
    // Process-wide guard so that only one native image picker is open at a time.
    private static final String PICKER_UNAVAILABLE =
        "blade_tetra.export.image_picker_unavailable";
    /**
     * Set before the picker thread starts and cleared only inside client.execute callbacks, so it
     * is read and written on the client thread alone.
     */
    private static boolean imagePickerOpen;

    /**
     * Tabs of the advanced layout, in display order; the ordinal decides each tab's column and
     * row.
     */
    private enum Page {
        BLADE("blade"), ADDON("addon"), APPEARANCE("appearance"),
        TEXT("text"), PROJECT("project");

        /**
         * Full translation key, built from the short id by the constructor.
         */
        final String key;

        Page(String key) {
            this.key = "blade_tetra.export.page." + key;
        }
    }

    /**
     * Widgets that belong to each page; updateVisibleControls shows a list only in advanced mode
     * and only for the selected page.
     */
    private final EnumMap<Page, List<AbstractWidget>> pageControls = new EnumMap<>(Page.class);
    private final EnumMap<Page, Button> pageTabs = new EnumMap<>(Page.class);
    /**
     * Not reset in init, so a resize keeps the selected tab.
     */
    private Page page = Page.BLADE;
    private boolean advanced;
    private Button modeSwitch;
    /**
     * Null disables autosave, either because no draft path could be built or because a save
     * failed.
     */
    private Path draftFile;
    /**
     * Last form state written to or read from the draft, used to skip writing an unchanged form.
     */
    private BladeStudioProject lastDraft;
    /**
     * Makes loadDraft run once per screen instance even though init runs again on every resize.
     */
    private boolean draftInitialized;
    /**
     * Counts ticks between autosaves; it wraps back to 0 at 20.
     */
    private int draftTicks;
    private BladeStudioViewport viewport;
    private boolean previewDragging;
    private final BladeSealPackets.Preview preview;
    private final BladeSealWorkbenchScreen workbench;
    /**
     * Null when the preview carried no projection; both stat lines are then skipped.
     */
    private final BladeExportSnapshot projectedStats;
    private EditBox name;
    private EditBox modTitle;
    private EditBox chineseName;
    private MultiLineEditBox lore;
    private MultiLineEditBox chineseLore;
    private EditBox logo;
    private EditBox addon;
    private EditBox version;
    private EditBox author;
    private EditBox description;
    private Button confirm;
    private Button previewButton;
    private Button awakeningConsent;
    private boolean awakeningAcknowledged;
    private Button backplateModeButton;
    private EditBox backplatePath;
    private CustomBackplateImage.Mode backplateMode = CustomBackplateImage.Mode.ORIGINAL;
    private CustomBackplateImage.Selection requestedBackplate;
    /**
     * Server-approved result kept until publishApproved succeeds, so a cancelled resource notice
     * can be re-confirmed without asking the server again.
     */
    private BladeExportSnapshot approvedSnapshot;
    private ItemStack approvedBlade;
    private boolean confirmed;
    /**
     * Set by request() and cleared after publishing; receive() ignores any Result while it is
     * null.
     */
    private BladeExportArchive.Metadata requestedMetadata;
    private Component status;
    /**
     * Absolute, normalized path of the written archive; non-null means an export has finished,
     * which re-enables the preview and mode buttons.
     */
    private Path published;
    private String acquireCommand;
    private int left;
    private int top;
    /**
     * Current scroll distance; init resets it to 0 because init also recomputes top from scratch.
     */
    private int scrollPixels;
    private int panelWidth;
    /**
     * 47 when the tabs fit in one row, 70 when they need two.
     */
    private int bodyOffset;
    private int confirmOffset;
    /**
     * Height of the panel body below bodyOffset: confirmOffset plus 73 pixels for the confirm row,
     * status and result buttons.
     */
    private int bodyHeight;
    private List<FormattedCharSequence> materialNotice = List.of();

    private int bodyTop() {
        // Every body widget and label is positioned from this, so shifting top while scrolling
        // moves the whole body.
        return top + bodyOffset;
    }

    private BladeSealScreen(BladeSealPackets.Preview preview,
                            BladeSealWorkbenchScreen workbench) {
        super(Component.m_237115_("blade_tetra.export.studio"));
        this.preview = preview;
        this.workbench = workbench;
        // An empty projection means no stats are available, so decoding is skipped.
        this.projectedStats = preview.projection().isEmpty() ? null :
            BladeSealPackets.decodeSnapshot(preview.projection());
    }

    /**
     * Swaps in the studio only when the current screen is a workbench whose menu id matches the
     * packet, so a preview for a menu that has since changed is dropped.
     */
    static void open(BladeSealPackets.Preview preview) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91080_ instanceof BladeSealWorkbenchScreen workbench
            && workbench.m_6262_().f_38840_ == preview.menuId()) {
            client.m_91152_(new BladeSealScreen(preview, workbench));
        }
    }

    /**
     * Runs on first open and again after each resize, creating fresh widgets; each field receives
     * its previous widget so typed text survives. Worked layout for a window 300 wide: panelWidth
     * = min(440, 288) = 288, left = 6, five columns fit, bodyOffset = 47. For a window 200 wide:
     * panelWidth 188, three columns, bodyOffset 70.
     */
    @Override
    protected void m_7856_() {
        scrollPixels = 0;
        this.panelWidth = Math.min(PANEL_WIDTH, this.f_96543_ - 12);
        this.left = (this.f_96543_ - this.panelWidth) / 2;
        // Five tabs in one row when the panel is at least 218 wide, otherwise three columns, which
        // puts ordinals 3 and 4 on a second row.
        int columns = this.panelWidth >= 218 ? Page.values().length : 3;
        this.bodyOffset = columns == 3 ? 70 : 47;
        this.materialNotice = this.f_96547_.m_92923_(
            Component.m_237115_("blade_tetra.export.material_effects.notice"), this.panelWidth
        );
        // With the notice wrapped to two lines of 9-pixel text: 165 + 18 + 4 = 187 below
        // bodyTop(), so bodyHeight becomes 260.
        this.confirmOffset = MATERIAL_NOTICE_OFFSET
            + this.materialNotice.size() * this.f_96547_.f_92713_
            + 4;
        this.bodyHeight = this.confirmOffset + 73;
        // Centres the panel vertically but never closer than 4 pixels to the top edge when it is
        // taller than the window.
        this.top = Math.max(4, (this.f_96544_ - this.bodyOffset - this.bodyHeight) / 2);
        this.modeSwitch = this.m_142416_(Button.m_253074_(modeLabel(), b -> {
            advanced = !advanced;
            b.m_93666_(modeLabel());
            // Entering advanced mode releases the inline viewport, and any drag is cancelled
            // because the preview is no longer shown.
            if (advanced && viewport != null) viewport.release(f_96541_);
            previewDragging = false;
            updateVisibleControls();
        }).m_252987_(this.left + this.panelWidth - 72, this.top + 3, 72, 16)
            .m_253136_());
        this.pageControls.clear();
        this.pageTabs.clear();
        for (Page tab : Page.values()) {
            int column = tab.ordinal() % columns;
            int row = tab.ordinal() / columns;
            // Integer bounds split the width without gaps; for panelWidth 288 and 5 columns,
            // column 0 spans 0 to 57 and column 1 spans 57 to 115, each drawn 2 pixels narrower.
            int first = this.left + this.panelWidth * column / columns;
            int last = this.left + this.panelWidth * (column + 1) / columns;
            this.pageTabs.put(tab, this.m_142416_(Button.m_253074_(
                Component.m_237115_(tab.key), b -> showPage(tab)
            ).m_252987_(
                first, this.top + 22 + row * 22, last - first - 2, 20
            ).m_253136_()));
        }
        this.previewButton = pageButton(Page.BLADE,
            Component.m_237115_("blade_tetra.export.preview"), this::openPreview,
            this.left, 0, this.panelWidth);
        // Preview stays off until the server marked the preview ready; tick then recomputes this
        // flag every frame.
        this.previewButton.f_93623_ = this.preview.ready();
        this.modTitle = pageField(Page.ADDON, 0, 100, "mod_name",
            this.modTitle, "");
        // The default addon id is "blade_" plus the project id's string with hyphens removed; it
        // later becomes part of the mod id.
        this.addon = pageField(Page.ADDON, 1, 50, "id",
            this.addon, "blade_" + this.preview.projectId().toString().replace("-", ""));
        this.version = pageField(Page.ADDON, 2, 30, "version",
            this.version, "1.0.0");
        this.author = pageField(Page.ADDON, 3, 64, "author",
            this.author, f_96541_.f_91074_ == null
                ? "" : f_96541_.f_91074_.m_36316_().getName());
        this.description = pageField(Page.ADDON, 4, 800, "description",
            this.description, "");
        // Logo and backplate path fields each get a browse button on their right.
        int browse = Math.min(60, this.panelWidth / 3);
        this.logo = pageField(Page.APPEARANCE, 0, this.panelWidth - browse - 4,
            1024, "logo", this.logo, "");
        pageButton(Page.APPEARANCE,
            Component.m_237115_("blade_tetra.export.backplate.browse"),
            () -> chooseImage(true), this.left + this.panelWidth - browse, 10, browse);
        // Slot 2 lands at bodyTop() + 66; its browse button at +64 lines up with it, while slot 1
        // is left empty.
        this.backplatePath = pageField(Page.APPEARANCE, 2,
            this.panelWidth - browse - 4, 1024, "backplate_file",
            this.backplatePath, "");
        pageButton(Page.APPEARANCE,
            Component.m_237115_("blade_tetra.export.backplate.browse"),
            () -> chooseImage(false), this.left + this.panelWidth - browse, 64, browse);
        this.backplateModeButton = pageButton(Page.APPEARANCE, backplateLabel(),
            this::cycleBackplateMode, this.left, 91, this.panelWidth);
        this.name = pageField(Page.TEXT, 0, 100, "name",
            this.name, preview.title().getString());
        // modTitle's m_257771_ mirrors the current name and follows each later change through the
        // responder, matching request(), which uses the name when the mod title is blank.
        this.modTitle.m_257771_(Component.m_237113_(this.name.m_94155_()));
        this.name.m_94151_(name -> modTitle.m_257771_(Component.m_237113_(name)));
        this.chineseName = pageField(Page.TEXT, 1, 100, "chinese_name",
            this.chineseName, "");
        this.lore = storyField("lore", 66, this.lore);
        this.chineseLore = storyField("chinese_lore", 117, this.chineseLore);
        pageButton(Page.PROJECT,
            Component.m_237115_("blade_tetra.export.project.save"), this::saveProject,
            this.left, 36, this.panelWidth);
        pageButton(Page.PROJECT,
            Component.m_237115_("blade_tetra.export.project.open"),
            this::confirmOpenProject, this.left, 61, this.panelWidth);
        // The consent toggle exists only for previews that omit awakening; each toggle recomputes
        // the confirm flag with the same rule used at build time.
        if (preview.omitsAwakening()) {
            this.awakeningConsent = this.m_142416_(Button.m_253074_(
                awakeningConsentLabel(), b -> {
                    awakeningAcknowledged = !awakeningAcknowledged;
                    awakeningConsent.m_93666_(awakeningConsentLabel());
                    confirm.f_93623_ = !confirmed && preview.ready()
                        && awakeningAcknowledged;
                }
            ).m_252987_(this.left, this.bodyTop() + 142, this.panelWidth, 20)
                .m_253136_());
        }
        this.confirm = this.m_142416_(Button.m_253074_(Component.m_237115_("blade_tetra.export.confirm"), b -> request())
            .m_252987_(this.left, this.bodyTop() + this.confirmOffset, this.panelWidth, 20)
            .m_253136_());
        // Confirm responds only before a request is sent, once the preview is ready, and, when
        // awakening is omitted, after consent.
        this.confirm.f_93623_ = !confirmed && preview.ready()
            && (!preview.omitsAwakening() || awakeningAcknowledged);
        // Init rebuilds the widget list, so after a finished export the result buttons must be
        // added again.
        if (published != null) {
            addResultButtons();
        }
        if (!draftInitialized) {
            // Runs only on the first init; later inits keep the current text through the old
            // widgets instead of re-reading the draft.
            loadDraft();
        }
        // Re-applies the stored page so visibility and the name and description layout match the
        // rebuilt widgets.
        showPage(page);
    }

    /**
     * Used by the tab buttons; updateVisibleControls disables the selected tab's button.
     */
    private void showPage(Page selected) {
        this.page = selected;
        this.m_7522_(null);
        updateVisibleControls();
    }

    private Component modeLabel() {
        return Component.m_237115_(advanced
            ? "blade_tetra.export.mode.simple" : "blade_tetra.export.mode.advanced");
    }

    /**
     * Applies the current mode and page to every tracked widget. The name and description fields
     * are positioned here because they are shared by both layouts.
     */
    private void updateVisibleControls() {
        // No field may keep focus after its page disappears; otherwise hidden text could keep
        // receiving keystrokes.
        this.m_7522_(null);
        if (awakeningConsent != null) {
            awakeningConsent.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("blade_tetra.export.awakening.notice")
            ));
        }
        this.pageTabs.forEach((page, button) -> {
            // Tabs are visible only in advanced mode, and the selected tab's button is the only
            // one that does not respond.
            button.f_93624_ = advanced;
            button.f_93623_ = this.page != page;
        });
        this.pageControls.forEach((page, controls) ->
            controls.forEach(control -> control.f_93624_ = advanced && page == this.page));
        // Simple mode shows the name and description fields beside the preview, so identity is
        // editable without the tabbed layout.
        if (!advanced) {
            // Worked example at panelWidth 440: the preview takes 264 pixels, so the text column
            // starts at left + 273 and is 167 wide.
            name.m_252865_(simpleTextX());
            description.m_252865_(simpleTextX());
            name.m_93674_(simpleTextWidth());
            description.m_93674_(simpleTextWidth());
            name.m_253211_(bodyTop() + 12);
            description.m_253211_(bodyTop() + 51);
            name.f_93624_ = true;
            description.f_93624_ = true;
        } else {
            name.m_252865_(left);
            description.m_252865_(left);
            name.m_93674_(panelWidth);
            description.m_93674_(panelWidth);
            name.m_253211_(bodyTop() + 12);
            // In advanced mode the description returns to slot 4 (12 + 4 * 27 = 120) on the Addon
            // page, and the name returns to slot 0 on the Text page.
            description.m_253211_(bodyTop() + 120);
        }
    }

    private void track(Page page, AbstractWidget control) {
        // Creates the page's list on first use; init clears the map before rebuilding.
        this.pageControls.computeIfAbsent(page, ignored -> new ArrayList<>()).add(control);
    }

    /**
     * Full-width variant of the field builder below.
     */
    private EditBox pageField(Page page, int slot, int maximum, String id, EditBox old, String fallback) {
        return pageField(page, slot, this.panelWidth, maximum, id, old, fallback);
    }

    /**
     * Places the field in a 27-pixel slot grid starting 12 below bodyTop(). Text comes from the
     * previous widget when there was one, so the fallback only applies on the first build.
     */
    private EditBox pageField(Page page, int slot, int width, int maximum, String id,
                              EditBox old, String fallback) {
        EditBox editor = field(this.left, this.bodyTop() + 12 + slot * 27, width, maximum,
            "blade_tetra.export." + id, old == null ? fallback : old.m_94155_());
        track(page, editor);
        return editor;
    }

    /**
     * Multi-line text for the Text page, 25 pixels high and capped at 800 characters, with text
     * carried over from the previous widget.
     */
    private MultiLineEditBox storyField(String id, int slotY, MultiLineEditBox old) {
        MutableComponent message = Component.m_237115_("blade_tetra.export." + id);
        MultiLineEditBox editor = this.m_142416_(new MultiLineEditBox(this.f_96547_, this.left, this.bodyTop() + slotY, this.panelWidth, 25, Component.m_237119_(), message));
        editor.m_239313_(800);
        if (old != null) editor.m_240159_(old.m_239249_());
        track(Page.TEXT, editor);
        return editor;
    }

    /**
     * Adds a page-owned button at bodyTop() + slotY; the Runnable wrapper lets method references
     * be passed as actions.
     */
    private Button pageButton(Page page, Component message, Runnable action,
                              int x, int slotY, int width) {
        Button button = this.m_142416_(Button.m_253074_(
            message, b -> action.run()
        ).m_252987_(x, this.bodyTop() + slotY, width, 20).m_253136_());
        track(page, button);
        return button;
    }

    /**
     * Asks before replacing the form with a saved project named by the current id. The
     * ConfirmScreen returns to this screen first and only then loads the project.
     */
    private void confirmOpenProject() {
        // Not available while an export request is in progress.
        if (confirmed && published == null) return;
        this.f_96541_.m_91152_(new ConfirmScreen(open -> {
            f_96541_.m_91152_(this);
            if (open) openProject();
        }, Component.m_237115_("blade_tetra.export.project.replace_form"),
            Component.m_237113_(addon.m_94155_())));
    }

    /**
     * Adds three result buttons in equal thirds, 48 pixels below confirm, using the same integer
     * split as the tabs. They read published and acquireCommand when pressed, so they are added
     * only after both are set.
     */
    private void addResultButtons() {
        int confirmY = bodyTop() + confirmOffset;
        int top = confirmY + 48;
        String[] ids = {"directory", "path", "command"};
        Runnable[] actions = {() -> Util.m_137581_().m_137644_(published.getParent().toFile()),
            () -> f_96541_.f_91068_.m_90911_(published.toString()),
            () -> f_96541_.f_91068_.m_90911_(acquireCommand)};
        for (int index = 0; index < ids.length; index++) {
            Runnable action = actions[index];
            int first = this.left + this.panelWidth * index / ids.length;
            int last = this.left + this.panelWidth * (index + 1) / ids.length;
            m_142416_(Button.m_253074_(
                Component.m_237115_("blade_tetra.export.result." + ids[index]),
                b -> action.run()
            ).m_252987_(first, top, last - first - 2, 20).m_253136_());
        }
    }

    private Component awakeningConsentLabel() {
        return Component.m_237115_(awakeningAcknowledged
            ? "blade_tetra.export.awakening.acknowledged"
            : "blade_tetra.export.awakening.acknowledge");
    }

    private Component backplateLabel() {
        return Component.m_237115_("blade_tetra.export.backplate."
            + backplateMode.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Cycles ORIGINAL, REPLACE, OVERLAY and back to ORIGINAL, then refreshes the label.
     */
    private void cycleBackplateMode() {
        backplateMode = switch (backplateMode) {
            case ORIGINAL -> CustomBackplateImage.Mode.REPLACE;
            case REPLACE -> CustomBackplateImage.Mode.OVERLAY;
            case OVERLAY -> CustomBackplateImage.Mode.ORIGINAL;
        };
        backplateModeButton.m_93666_(backplateLabel());
    }

    /**
     * Opens the native file dialog on a daemon thread because the call blocks until the user
     * answers. Results are handed back through client.execute, so widgets are touched only on the
     * client thread. A second call while a dialog is open does nothing.
     */
    private void chooseImage(boolean logoSelection) {
        if (imagePickerOpen) return;
        imagePickerOpen = true;
        // A fresh attempt clears an earlier picker-unavailable message but leaves any other status
        // alone.
        if (Component.m_237115_(PICKER_UNAVAILABLE).equals(status)) {
            status = null;
        }
        Minecraft client = Minecraft.m_91087_();
        String title = Component.m_237115_(logoSelection
            ? "blade_tetra.export.logo"
            : "blade_tetra.export.backplate_file").getString();
        // Start in the game directory; the trailing separator marks the path as a directory.
        String defaultPath = client.f_91069_.getAbsolutePath() + File.separator;
        Thread picker = new Thread(() -> {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Capacity matches the number of patterns put next: one for logos, three for
                // backplates.
                PointerBuffer filters = stack.mallocPointer(logoSelection ? 1 : 3);
                filters.put(stack.UTF8("*.png"));
                if (!logoSelection) {
                    // Backplates may also be JPEG images.
                    filters.put(stack.UTF8("*.jpg")).put(stack.UTF8("*.jpeg"));
                }
                // Flipping sets the buffer limit to the patterns written, which is the count the
                // dialog receives.
                filters.flip();
                String selected = TinyFileDialogs.tinyfd_openFileDialog(
                    title, defaultPath, filters,
                    logoSelection ? "PNG" : "PNG, JPG, JPEG", false
                );
                client.execute(() -> {
                    imagePickerOpen = false;
                    // Drops the choice when the dialog was cancelled or the user has left this
                    // screen meanwhile, but still clears the guard.
                    if (client.f_91080_ != this || selected == null) return;
                    if (logoSelection) logo.m_94144_(selected);
                    else {
                        backplatePath.m_94144_(selected);
                        // Choosing an image switches away from the original backplate.
                        if (backplateMode == CustomBackplateImage.Mode.ORIGINAL) cycleBackplateMode();
                    }
                });
            } catch (RuntimeException | LinkageError failure) {
                // This includes TinyFD being unable to load on a headless or unsupported host.
                LogUtils.getLogger().warn(
                    "Could not open the Blade Studio image picker", failure);
                client.execute(() -> {
                    imagePickerOpen = false;
                    if (client.f_91080_ == this) {
                        status = Component.m_237115_(PICKER_UNAVAILABLE);
                    }
                });
            }
        }, "BladeStudioImagePicker");
        picker.setDaemon(true);
        picker.start();
    }

    /**
     * Creates a 15-pixel-high field with its length limit set before the text, then adds it to the
     * screen.
     */
    private EditBox field(int left, int top, int width, int max, String label, String value) {
        EditBox field = new EditBox(this.f_96547_, left, top, width, 15, Component.m_237115_(label));
        field.m_94199_(max);
        field.m_94144_(value);
        return this.m_142416_(field);
    }

    /**
     * Snapshots the form with every value stripped, using format version 1. saveDraft treats an
     * IllegalArgumentException from this constructor as an incomplete form.
     */
    private BladeStudioProject project() {
        return new BladeStudioProject(
            1, addon.m_94155_().strip(), version.m_94155_().strip(),
            modTitle.m_94155_().strip(),
            name.m_94155_().strip(), chineseName.m_94155_().strip(), author.m_94155_().strip(),
            description.m_94155_().strip(), lore.m_239249_().strip(),
            chineseLore.m_239249_().strip(), logo.m_94155_().strip(), backplateMode,
            backplatePath.m_94155_().strip()
        );
    }

    /**
     * Reads the draft for this project id, if present, into the form. The flag is set first so a
     * failure is not retried on the next init.
     */
    private void loadDraft() {
        draftInitialized = true;
        try {
            draftFile = BladeStudioProject.draftFile(
                this.f_96541_.f_91069_.toPath(), preview.projectId()
            );
            if (Files.exists(draftFile, LinkOption.NOFOLLOW_LINKS)) {
                applyProject(BladeStudioProject.loadDraft(draftFile));
                // Records the loaded state so the first autosave does not rewrite an unchanged
                // draft.
                lastDraft = project();
            }
        } catch (IOException | IllegalArgumentException failure) {
            // A damaged recovery file should not prevent the player from creating fresh input.
            draftFile = null;
            status = Component.m_237115_("blade_tetra.export.mode.draft_error");
            LogUtils.getLogger().warn("Could not open Blade Studio draft", failure);
        }
    }

    /**
     * Called every 20 ticks and when the screen is removed. It writes only when the form differs
     * from lastDraft, and a failed write turns autosave off for this screen.
     */
    private void saveDraft() {
        if (draftFile == null) return;
        BladeStudioProject project;
        try {
            project = project();
        } catch (IllegalArgumentException incompleteForm) {
            return;
        }
        if (project.equals(lastDraft)) return;
        try {
            project.save(draftFile, true);
            lastDraft = project;
        } catch (IOException failure) {
            draftFile = null;
            status = Component.m_237115_("blade_tetra.export.mode.draft_error");
            LogUtils.getLogger().warn("Could not save Blade Studio draft", failure);
        }
    }

    /**
     * Saves the form as a project file named by its addon id, asking first before replacing an
     * existing file. Nothing happens while a request is pending.
     */
    private void saveProject() {
        if (confirmed && published == null) return;
        try {
            BladeStudioProject project = project();
            Path file = BladeStudioProject.file(
                this.f_96541_.f_91069_.toPath(), project.addon()
            );
            if (Files.exists(file, LinkOption.NOFOLLOW_LINKS)) {
                this.f_96541_.m_91152_(new ConfirmScreen(replace -> {
                    f_96541_.m_91152_(this);
                    // The project captured before the dialog is the one saved, so replacing writes
                    // the form as it was on click.
                    if (replace) saveProject(project, file, true);
                }, Component.m_237115_("blade_tetra.export.project.replace"),
                    Component.m_237113_(project.addon())));
                return;
            }
            saveProject(project, file, false);
        } catch (IOException | IllegalArgumentException failure) {
            status = Component.m_237110_("blade_tetra.export.blocked", failure.getMessage());
        }
    }

    /**
     * Performs the write; replace is true only after the player confirmed overwriting.
     */
    private void saveProject(BladeStudioProject project, Path file, boolean replace) {
        try {
            project.save(file, replace);
            status = Component.m_237110_("blade_tetra.export.project.saved", project.addon());
        } catch (IOException failure) {
            // Keep the in-progress form alive so a player can resolve permission or path problems.
            status = Component.m_237110_("blade_tetra.export.blocked", failure.getMessage());
        }
    }

    /**
     * Loads the project file named by the current id field and overwrites every form value; errors
     * are shown in the status line.
     */
    private void openProject() {
        try {
            Path file = BladeStudioProject.file(
                this.f_96541_.f_91069_.toPath(), addon.m_94155_().strip()
            );
            BladeStudioProject project = BladeStudioProject.load(file);
            applyProject(project);
            status = Component.m_237110_("blade_tetra.export.project.opened", project.addon());
        } catch (IOException | IllegalArgumentException failure) {
            status = Component.m_237110_("blade_tetra.export.blocked", failure.getMessage());
        }
    }

    /**
     * Writes every stored value back into the widgets and refreshes the backplate label. lastDraft
     * is untouched, so the next autosave stores the applied project.
     */
    private void applyProject(BladeStudioProject project) {
        addon.m_94144_(project.addon());
        version.m_94144_(project.version());
        modTitle.m_94144_(project.title());
        name.m_94144_(project.bladeName());
        chineseName.m_94144_(project.chineseName());
        lore.m_240159_(project.lore());
        chineseLore.m_240159_(project.chineseLore());
        logo.m_94144_(project.logoPath());
        author.m_94144_(project.author());
        description.m_94144_(project.description());
        backplateMode = project.backplateMode();
        backplateModeButton.m_93666_(backplateLabel());
        backplatePath.m_94144_(project.backplatePath());
    }

    /**
     * Validates the current backplate choice before opening the preview. An
     * IllegalArgumentException from the Selection constructor is shown as the blocked status.
     */
    private void openPreview() {
        try {
            CustomBackplateImage.Selection backplate =
                new CustomBackplateImage.Selection(
                    backplateMode, backplatePath.m_94155_().strip()
                );
            // The preview screen receives this instance as its parent, so the form is kept.
            f_96541_.m_91152_(new BladeStudioPreviewScreen(this, preview,
                workbench.m_6262_().blade(), backplate));
        } catch (IllegalArgumentException failure) {
            status = Component.m_237110_("blade_tetra.export.blocked", failure.getMessage());
        }
    }

    /**
     * True while the local player's open menu is still the workbench's menu; tick and the
     * resource-notice callback close the screen when it is not.
     */
    boolean workbenchOpen() {
        return f_96541_ != null && f_96541_.f_91074_ != null
            && f_96541_.f_91074_.f_36096_ == workbench.m_6262_();
    }

    /**
     * Validates the form and starts an export. Every check runs before confirmed is set, so a
     * rejected form leaves the confirm button usable. For id "blade_ab12" the mod id becomes
     * "bt_export_blade_ab12".
     */
    private void request() {
        if (confirmed || !preview.ready()
            || (preview.omitsAwakening() && !awakeningAcknowledged)) return;
        try {
            // The title falls back to the name when the mod title is blank; readLogo can throw
            // IOException, which is caught below.
            BladeExportArchive.Metadata metadata = new BladeExportArchive.Metadata(
                "bt_export_" + addon.m_94155_().strip(), version.m_94155_().strip(),
                modTitle.m_94155_().isBlank() ? name.m_94155_().strip()
                    : modTitle.m_94155_().strip(), author.m_94155_().strip(),
                description.m_94155_().strip(), name.m_94155_().strip(),
                chineseName.m_94155_().strip(), lore.m_239249_().strip(),
                chineseLore.m_239249_().strip(),
                CustomBackplateImage.readLogo(logo.m_94155_().strip())
            );
            // Refuse ids that are already loaded as a mod before asking the server.
            if (ModList.get().isLoaded(metadata.modId())) {
                throw new IllegalArgumentException(
                    Component.m_237115_("blade_tetra.export.id_installed").getString()
                );
            }
            requestedMetadata = metadata;
            requestedBackplate = new CustomBackplateImage.Selection(
                backplateMode, backplatePath.m_94155_().strip()
            );
            // A replacing or overlay backplate needs a picture file; only the original mode may
            // leave the path blank.
            if (backplateMode != CustomBackplateImage.Mode.ORIGINAL
                && requestedBackplate.filename().isBlank()) {
                throw new IllegalArgumentException(Component.m_237115_(
                    "blade_tetra.export.backplate.picture_required"
                ).getString());
            }
            confirmed = true;
            confirm.f_93623_ = false;
            status = Component.m_237115_("blade_tetra.export.waiting");
            // Reuse an approval already received instead of asking the server again.
            if (approvedSnapshot != null && approvedBlade != null) exportApproved();
            else ModNetwork.CHANNEL.sendToServer(
                new BladeSealPackets.Confirm(preview.token(), awakeningAcknowledged)
            );
        } catch (IOException | IllegalArgumentException error) {
            status = Component.m_237110_("blade_tetra.export.blocked", error.getMessage());
        }
    }

    /**
     * Handles the server's answer to a Confirm packet. It is ignored without a connection, when
     * another screen is showing, when the token belongs to a different preview, or when no request
     * is pending.
     */
    static void receive(BladeSealPackets.Result result) {
        Minecraft client = Minecraft.m_91087_();
        if (client.m_91403_() == null
            || !(client.f_91080_ instanceof BladeSealScreen screen)
            || !screen.preview.token().equals(result.token())
            || screen.requestedMetadata == null) return;
        // An empty snapshot is a rejection; its status key is the rejection's enum name in lower
        // case. The confirm button stays off afterwards.
        if (result.snapshot().isEmpty()) {
            screen.confirmed = false;
            screen.status = Component.m_237115_(
                "blade_tetra.export.rejection."
                    + result.rejection().name().toLowerCase(Locale.ROOT));
            screen.confirm.f_93623_ = false;
            return;
        }
        try {
            // Rebuilds the approved blade from the snapshot and the appearance tag; a malformed
            // tag raises CommandSyntaxException, which is logged and shown.
            screen.approvedSnapshot = BladeSealPackets.decodeSnapshot(result.snapshot());
            screen.approvedBlade = new ItemStack(ModItems.MODULAR_SLASHBLADE.get());
            screen.approvedBlade.m_41751_(TagParser.m_129359_(result.appearanceTag()));
            screen.exportApproved();
        } catch (CommandSyntaxException | RuntimeException error) {
            LogUtils.getLogger().warn("Failed to decode authorized blade", error);
            screen.status = Component.m_237110_("blade_tetra.export.blocked", error.getMessage());
            screen.confirmed = false;
            screen.confirm.f_93623_ = false;
        }
    }

    /**
     * Needs a snapshot, a blade and pending metadata, and returns silently otherwise. It bakes the
     * art, shows a resource notice when the art requires one, and otherwise publishes at once.
     */
    private void exportApproved() {
        if (approvedSnapshot == null || approvedBlade == null || requestedMetadata == null) return;
        try {
            ResourceManager resources = Minecraft.m_91087_().m_91098_();
            // Bake the art first; whether a resource notice is needed depends on it.
            BladeExportArt art = BladeExportArt.bake(
                requestedMetadata.modId(), approvedSnapshot, approvedBlade, resources,
                requestedBackplate);
            if (art.requiresResourceNotice(requestedMetadata)) {
                f_96541_.m_91152_(new ConfirmScreen(accept -> {
                    // If the workbench closed while the confirmation was shown, return to the world.
                    if (!workbenchOpen()) { f_96541_.m_91152_(null); return; }
                    f_96541_.m_91152_(this);
                    if (accept) publishApproved(resources, art);
                    else {
                        // The approval is kept, so the export can be confirmed again.
                        confirmed = false;
                        // Re-enables confirm with the same rule as init so the player can retry
                        // after declining.
                        confirm.f_93623_ = preview.ready()
                            && (!preview.omitsAwakening() || awakeningAcknowledged);
                        status = Component.m_237115_("blade_tetra.export.resource_notice.cancelled");
                    }
                }, Component.m_237115_("blade_tetra.export.resource_notice.title"),
                    Component.m_237115_("blade_tetra.export.resource_notice.body"),
                    Component.m_237115_("blade_tetra.export.resource_notice.confirm"),
                    CommonComponents.f_130656_));
                return;
            }
            publishApproved(resources, art);
        } catch (IOException | RuntimeException error) { packagingFailed(error); }
    }

    /**
     * Writes the archive, records its path and the give command, then moves to the inscription
     * screen with this screen as its parent. Request and approval state are cleared only after the
     * write succeeded, so a failure leaves them for another attempt.
     */
    private void publishApproved(ResourceManager resources, BladeExportArt art) {
        try {
            Path output = StandaloneBladeExport.write(
                Minecraft.m_91087_().f_91069_.toPath(), resources,
                approvedSnapshot, requestedMetadata, art
            );
            // Set before addResultButtons, whose buttons read it.
            published = output.toAbsolutePath().normalize();
            acquireCommand = "/bladeseal give @s " + requestedMetadata.modId()
                + ":sealed_blade";
            status = Component.m_237110_("blade_tetra.export.path", published.getFileName());
            addResultButtons();
            // The archive is already written; the inscription screen follows it.
            f_96541_.m_91152_(new BladeInscriptionScreen(
                this, preview, requestedBackplate, Component.m_237113_(name.m_94155_()),
                description.m_94155_(), published, acquireCommand));
            // The single-use request state is no longer needed.
            requestedMetadata = null;
            requestedBackplate = null;
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237110_(
                    "blade_tetra.export.path", output.toAbsolutePath().normalize()
                ));
            }
            approvedSnapshot = null;
            approvedBlade = null;
        } catch (IOException | RuntimeException error) { packagingFailed(error); }
    }

    /**
     * Logs and shows the error, then unlocks confirm so the export can be requested again.
     */
    private void packagingFailed(Exception error) {
        LogUtils.getLogger().warn("Failed to seal blade", error);
        status = Component.m_237110_("blade_tetra.export.blocked", error.getMessage());
        confirmed = false;
        confirm.f_93623_ = preview.ready() && (!preview.omitsAwakening() || awakeningAcknowledged);
    }

    /**
     * Scrolls the form by moving every widget and top by the same distance. Worked example:
     * bodyOffset 47, bodyHeight 260 and window height 240 give a maximum of 79; scrolling down one
     * notch from 0 gives 24, so everything moves up 24 pixels.
     */
    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // The wheel over the inline preview zooms it instead of scrolling the form.
        if (inSimplePreview(x, y)) {
            viewport.zoom(delta);
            return true;
        }
        int maximumScroll = Math.max(0, bodyOffset + bodyHeight - this.f_96544_ + 12);
        // Children get the wheel first, so a scrollable widget under the cursor takes the event.
        if (super.m_6050_(x, y, delta)) return true;
        if (maximumScroll == 0) return false;
        int newScroll = Mth.m_14045_(
            scrollPixels - (int) Math.round(delta * 24.0), 0, maximumScroll);
        int travel = scrollPixels - newScroll;
        // At either end the wheel is still consumed even though nothing moved.
        if (travel == 0) return true;
        scrollPixels = newScroll;
        for (var child : this.m_6702_()) {
            if (child instanceof AbstractWidget widget) widget.m_253211_(widget.m_252907_() + travel);
        }
        top += travel;
        return true;
    }

    /**
     * Escape returns to the workbench while its menu is still open; otherwise the default close
     * runs.
     */
    @Override
    public void m_7379_() {
        // Return to the workbench screen while its menu is still open.
        if (f_96541_ != null && f_96541_.f_91074_ != null
            && f_96541_.f_91074_.f_36096_ == workbench.m_6262_()) {
            f_96541_.m_91152_(workbench);
            return;
        }
        super.m_7379_();
    }

    /**
     * Each tick closes the screen once the menu is gone, autosaves every 20 ticks and refreshes
     * the button flags that depend on the export state. In simple mode it creates the viewport
     * lazily and feeds it the current backplate choice.
     */
    @Override
    public void m_86600_() {
        // Close once the workbench menu is gone.
        if (!workbenchOpen()) { f_96541_.m_91152_(null); return; }
        if (++draftTicks == 20) {
            draftTicks = 0;
            saveDraft();
        }
        // Preview and mode switching stay off while a request is pending, and come back after an
        // export is published.
        previewButton.f_93623_ = preview.ready() && (!confirmed || published != null);
        modeSwitch.f_93623_ = !confirmed || published != null;
        if (!advanced && preview.ready()) {
            if (viewport == null) viewport = new BladeStudioViewport(preview);
            viewport.prepare(f_96541_, new CustomBackplateImage.Selection(
                backplateMode, backplatePath.m_94155_().strip()
            ));
        }
        // Tick both story fields while the text page is shown.
        if (advanced && page == Page.TEXT) {
            lore.m_239213_();
            chineseLore.m_239213_();
        }
    }

    boolean hasInlinePreview() {
        return !advanced && viewport != null && viewport.ready();
    }

    Component exportStatus() {
        return status;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Draws the background and panel, then widgets, then labels for the current layout. The
     * material notice and status line follow in both modes.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        BladeStudioStyle.panel(graphics, left - 5, top, left + panelWidth + 5,
            bodyTop() + bodyHeight);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // The side item preview is only drawn when there is room left of the panel.
        if (advanced && this.left >= 103 && !workbench.m_6262_().blade().m_41619_()) {
            ItemStack blade = workbench.m_6262_().blade();
            int itemX = left - 54;
            int itemY = Math.max(50, f_96544_ / 2);
            graphics.m_280509_(this.left - 99, itemY - 48,
                this.left - 9, itemY + 48, 0xE8251D18);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(itemX, itemY, 0.0F);
            graphics.m_280168_().m_85841_(4.0F, 4.0F, 1.0F);
            graphics.m_280480_(blade, -8, -8);
            graphics.m_280168_().m_85849_();
            // Tooltip shows only while the mouse is inside the same box that is drawn.
            if (mouseX >= this.left - 99 && mouseX < this.left - 9 && Math.abs(mouseY - itemY) < 48) graphics.m_280153_(this.f_96547_, blade, mouseX, mouseY);
        }
        graphics.m_280430_(this.f_96547_, this.f_96539_, this.left, this.top + 7, 0xFFFFFF);
        if (!advanced) {
            renderSimple(graphics);
        } else switch (page) {
            case BLADE -> renderOverview(graphics);
            case ADDON -> drawFieldLabels(graphics, "mod_name", "id", "version", "author", "description");
            case APPEARANCE -> {
                drawFieldLabels(graphics, "logo", "", "backplate_file");
                graphics.m_280554_(f_96547_, Component.m_237115_(
                    "blade_tetra.export.page.appearance_help"
                ), left, bodyTop() + 115, panelWidth, 0xFFD6BB9A);
            }
            case TEXT -> {
                drawFieldLabels(graphics, "name", "chinese_name");
                graphics.m_280430_(f_96547_, Component.m_237115_("blade_tetra.export.lore"), left, bodyTop() + 55, 0xFFFFFF);
                graphics.m_280430_(f_96547_, Component.m_237115_("blade_tetra.export.chinese_lore"), left, bodyTop() + 106, 0xFFFFFF);
            }
            case PROJECT -> graphics.m_280554_(f_96547_, Component.m_237110_(
                "blade_tetra.export.page.project_id", addon.m_94155_()
            ), left, bodyTop() + 7, panelWidth, 0xFFD6BB9A);
        }
        // Lines are drawn one font height apart, ending 4 pixels above the confirm button as
        // computed in init.
        int noticeY = bodyTop() + MATERIAL_NOTICE_OFFSET;
        for (var line : materialNotice) {
            graphics.m_280648_(this.f_96547_, line, left, noticeY, 0xFFFFD480);
            noticeY += this.f_96547_.f_92713_;
        }
        if (status != null) {
            // The status wraps to the panel width just under the confirm button.
            graphics.m_280554_(f_96547_, status, left, bodyTop() + confirmOffset + 24,
                panelWidth, 0xFFFFFF);
        }
    }

    /**
     * Three fifths of the panel holds the inline preview; the text column uses the rest minus a
     * 9-pixel gap.
     */
    private int simplePreviewWidth() {
        return panelWidth * 3 / 5;
    }

    private int simpleTextX() {
        return left + simplePreviewWidth() + 9;
    }

    private int simpleTextWidth() {
        return panelWidth - simplePreviewWidth() - 9;
    }

    /**
     * Simple layout: the viewport when it is ready, otherwise the blade icon at 3 times scale,
     * with stats, preflight text and the two field labels in the right column.
     */
    private void renderSimple(GuiGraphics graphics) {
        int top = bodyTop();
        int previewWidth = simplePreviewWidth();
        graphics.m_280509_(left, top - 15, left + previewWidth, top + 138, 0xFF181513);
        if (viewport != null && viewport.ready()) {
            viewport.render(graphics, left, top - 15, left + previewWidth, top + 138);
        } else {
            PoseStack pose = graphics.m_280168_();
            pose.m_85836_();
            try {
                pose.m_252880_(left + previewWidth / 2.0F, top + 36, 0.0F);
                pose.m_85841_(3.0F, 3.0F, 1.0F);
                graphics.m_280480_(workbench.m_6262_().blade(), -8, -8);
            } finally { pose.m_85849_(); }
        }
        int textX = simpleTextX();
        int textWidth = simpleTextWidth();
        if (projectedStats != null) {
            graphics.m_280554_(f_96547_, Component.m_237110_("blade_tetra.export.page.stats",
                projectedStats.attack(), projectedStats.durability()), textX, top + 81,
                textWidth, 0xFFD6BB9A);
        }
        // The awakening notice takes priority over the ready or blocked message.
        Component preflight = preview.omitsAwakening()
            ? Component.m_237115_("blade_tetra.export.awakening.notice")
            : Component.m_237115_(preview.ready()
                ? "blade_tetra.export.mode.ready" : "blade_tetra.export.mode.blocked");
        var fullStatusLines = f_96547_.m_92923_(preflight, textWidth);
        // At most three status lines are shown, followed by an ellipsis when cut.
        int preflightColor = !preview.omitsAwakening() && preview.ready() ? 0xFFA6C39A : 0xFFD6B87E;
        // Lines are drawn at top + 111, 120 and 129; green only when the preview is ready and
        // keeps awakening.
        for (int i = 0; i < Math.min(3, fullStatusLines.size()); i++) {
            graphics.m_280648_(f_96547_, fullStatusLines.get(i), textX,
                top + 111 + i * 9, preflightColor);
        }
        // An ellipsis near the end of the third line marks text that was cut.
        if (fullStatusLines.size() > 3) {
            graphics.m_280488_(f_96547_, "\u2026", textX + textWidth - 8, top + 129,
                preflightColor);
        }
        graphics.m_280430_(f_96547_, Component.m_237115_("blade_tetra.export.name"), textX, top, 0xFFEEE3CE);
        graphics.m_280430_(f_96547_, Component.m_237115_("blade_tetra.export.description"), textX, top + 39, 0xFFEEE3CE);
    }

    /**
     * Same rectangle that renderSimple fills, and true only while the viewport is ready and the
     * simple layout is showing.
     */
    private boolean inSimplePreview(double x, double y) {
        return !advanced && viewport != null && viewport.ready()
            && x >= left && x < left + simplePreviewWidth()
            && y >= bodyTop() - 15 && y < bodyTop() + 138;
    }

    /**
     * Inside the preview, left click starts a drag and drops field focus, right click calls
     * toggleDrawn, middle click resets the camera, and other buttons are not consumed.
     */
    @Override
    public boolean m_6375_(double x, double y, int button) {
        if (!inSimplePreview(x, y)) return super.m_6375_(x, y, button);
        if (button == 0) {
            this.m_7522_(null);
            previewDragging = true;
            return true;
        }
        if (button == 1) { viewport.toggleDrawn(); return true; }
        if (button == 2) { viewport.resetCamera(); return true; }
        return false;
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        // Drag movement goes to the viewport only while a drag that began inside the preview is
        // active.
        if (button == 0 && previewDragging) {
            viewport.rotate(dx, dy);
            return true;
        }
        return super.m_7979_(x, y, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        if (button == 0 && previewDragging) {
            previewDragging = false;
            return true;
        }
        return super.m_6348_(x, y, button);
    }

    /**
     * Runs when the screen is replaced as well, so the latest form is saved and the viewport is
     * released.
     */
    @Override
    public void m_7861_() {
        saveDraft();
        previewDragging = false;
        if (viewport != null) viewport.release(f_96541_);
    }

    /**
     * Labels sit 11 pixels above the field of the same slot; an empty id leaves that slot
     * unlabelled.
     */
    private void drawFieldLabels(GuiGraphics graphics, String... ids) {
        for (int i = 0; i < ids.length; i++) {
            if (!ids[i].isEmpty()) graphics.m_280430_(f_96547_,
                Component.m_237115_("blade_tetra.export." + ids[i]),
                left, bodyTop() + 1 + i * 27, 0xFFFFFF);
        }
    }

    /**
     * Advanced Blade page: preflight result and summary, projected stats, then either the
     * awakening notice or the acquisition text.
     */
    private void renderOverview(GuiGraphics graphics) {
        graphics.m_280554_(f_96547_, Component.m_237110_(
            preview.ready() ? "blade_tetra.export.preflight.ready"
                : "blade_tetra.export.preflight.blocked",
            preview.summary()), left, bodyTop() + 25, panelWidth,
            preview.ready() ? 0xFFA6E3B0 : 0xFFFF9C9C);
        if (projectedStats != null) {
            graphics.m_280554_(f_96547_, Component.m_237110_("blade_tetra.export.page.stats",
                projectedStats.attack(), projectedStats.durability()),
                left, bodyTop() + 64, panelWidth, 0xFFD6BB9A);
        }
        if (preview.omitsAwakening()) {
            graphics.m_280554_(f_96547_, Component.m_237115_(
                "blade_tetra.export.awakening.notice"
            ), left, bodyTop() + 79, panelWidth, 0xFFFFD480);
        } else {
            graphics.m_280554_(f_96547_, Component.m_237115_(
                "blade_tetra.export.acquisition"), left, bodyTop() + 103, panelWidth,
                0xFFD6BB9A);
        }
    }
}
