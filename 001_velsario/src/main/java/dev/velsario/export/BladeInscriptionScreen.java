/*
 * Plays a timed blade inscription animation over a 3D viewport of the exported blade, then
 * switches to a results view with action buttons. The tick handler starts the clock once the
 * viewport is ready and calls finish when the timeline runs out or the preview fails. Each frame
 * samples BladeInscriptionTimeline for eased progress values, which drive the viewport pose, sound
 * cues, energy effects, the name fade-in and a typewriter reveal of the inscription text. The
 * complete flag splits behaviour: before it, input is passed on and effects animate; after it, the
 * viewport can be rotated and zoomed and long text scrolled.
 */
package dev.velsario.export;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

final class BladeInscriptionScreen extends Screen {
    private final BladeSealScreen editor;
    private final BladeStudioViewport viewport;
    private final CustomBackplateImage.Selection backplate;
    private final Component bladeName;
    private final String inscription;
    private final Path archive;
    private final String command;
    /**
     * Per-instance so its record of already played cues belongs to this run; replay resets it.
     */
    private final BladeInscriptionTimeline timeline = new BladeInscriptionTimeline();
    /**
     * Every sound this screen starts, kept so stopSounds can end them on finish, replay or close.
     */
    private final List<SimpleSoundInstance> sounds = new ArrayList<>();
    /**
     * Stays -1 until the first tick in which the viewport is ready, so elapsed() reads 0 while the
     * preview is still loading.
     */
    private long started = -1L;
    private boolean complete;
    private List<FormattedCharSequence> lines = List.of();
    private int textScroll;
    private long renderNanos;
    private long maxRenderNanos;
    private int renderedFrames;

    BladeInscriptionScreen(BladeSealScreen editor, BladeSealPackets.Preview preview, CustomBackplateImage.Selection backplate,
                           Component bladeName, String inscription, Path archive, String command) {
        super(Component.m_237115_("blade_tetra.export.inscription.complete"));
        this.editor = editor;
        this.viewport = new BladeStudioViewport(preview);
        this.backplate = backplate;
        this.bladeName = bladeName;
        this.inscription = inscription;
        this.archive = archive;
        this.command = command;
    }

    @Override
    protected void m_7856_() {
        // Splits the inscription, or the blade name when it is blank, into rows using f_96543_ -
        // 80 but never less than 40 as the limit. It runs again on every init, so textScroll is
        // clamped to the new row count.
        lines = f_96547_.m_92923_(Component.m_237113_(inscription.isBlank() ? bladeName.getString() : inscription), Math.max(40, f_96543_ - 80));
        textScroll = Mth.m_14045_(textScroll, 0, Math.max(0, lines.size() - textRows()));
        // Picks the button set from the state: the four actions once complete, otherwise a single
        // skip button that calls finish early.
        if (complete) showActions();
        else m_142416_(Button.m_253074_(label("skip"), button -> finish()).m_252987_(f_96543_ / 2 - 60, f_96544_ - 25, 120, 20).m_253136_());
    }

    private Component label(String key) {
        return Component.m_237115_("blade_tetra.export.inscription." + key);
    }

    private void stopSounds() {
        sounds.forEach(sound -> f_96541_.m_91106_().m_120399_(sound));
        sounds.clear();
    }

    private void finish() {
        // Returns early when already complete, so a second skip or escape does not repeat the
        // final pose.
        if (complete) return;
        complete = true;
        stopSounds();
        // Fixes the viewport at the pose that render() ends on when settle is 1, with no release
        // lift.
        viewport.present(-9F, -14F, -4F, 0.94F, 0.16F);
        textScroll = 0;
        showActions();
    }

    private void replay() {
        stopSounds();
        complete = false;
        // Restarts the clock right away if the viewport is ready; otherwise it is left at -1 so
        // the next tick starts it.
        started = viewport.ready() ? Util.m_137550_() : -1L;
        timeline.reset();
        textScroll = 0;
        // Runs m_169413_ before m_7856_ rebuilds the buttons, as showActions also does before
        // adding its own.
        m_169413_();
        m_7856_();
    }

    private void showActions() {
        m_169413_();
        // Four equal slots are centred, each at most 120 wide. With f_96543_ = 400, button = (400
        // - 24) / 4 = 94 and left = 200 - 188 = 12, giving slots at 12, 106, 200 and 294, each
        // drawn 2 narrower to leave a gap.
        int button = Math.min(120, (f_96543_ - 24) / 4), left = f_96543_ / 2 - button * 2;
        m_142416_(Button.m_253074_(Component.m_237115_("blade_tetra.export.result.directory"), control ->
                Util.m_137581_().m_137644_(archive.getParent().toFile())).m_252987_(left, f_96544_ - 25, button - 2, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("blade_tetra.export.result.command"), control ->
                f_96541_.f_91068_.m_90911_(command)).m_252987_(left + button, f_96544_ - 25, button - 2, 20).m_253136_());
        m_142416_(Button.m_253074_(label("replay"), control -> replay()).m_252987_(left + button * 2, f_96544_ - 25, button - 2, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.back"), control -> m_7379_()).m_252987_(left + button * 3, f_96544_ - 25, button - 2, 20).m_253136_());
    }

    @Override
    public void m_86600_() {
        // Leaves through m_91152_(null) as soon as the editor reports its workbench closed, before
        // any preview work.
        if (!editor.workbenchOpen()) { f_96541_.m_91152_(null); return; }
        viewport.prepare(f_96541_, backplate);
        if (complete) return;
        if (!viewport.ready()) {
            // A failed preview ends the animation immediately, so the timeline never waits on a
            // viewport that will not become ready.
            if (viewport.failure() != null) finish();
            return;
        }
        if (started < 0L) started = Util.m_137550_();
        if (elapsed() >= BladeInscriptionTimeline.DURATION) finish();
    }

    long elapsed() {
        return started < 0L ? 0L : Math.max(0L, Util.m_137550_() - started);
    }

    /**
     * Getters used to read this screen's state from outside it.
     */
    boolean completed() { return complete; }

    String renderStats() {
        // Averages CPU time per frame in milliseconds; Math.max(1, ...) avoids dividing by zero
        // before the first frame.
        return "frames=" + renderedFrames + ", meanCpuMs=" + (renderNanos / 1_000_000D / Math.max(1, renderedFrames))
                + ", maxCpuMs=" + (maxRenderNanos / 1_000_000D);
    }

    private void sound(int cue) {
        // Cue indexes match the positions in BladeInscriptionTimeline's CUES. Index 3 falls to the
        // default branch, reusing the first sound at pitch 1.2.
        var sound = switch (cue) { case 0 -> SoundEvents.f_144243_; case 1 -> SoundEvents.f_11887_; case 2 -> SoundEvents.f_11671_; default -> SoundEvents.f_144243_; };
        float pitch = switch (cue) { case 0 -> 0.65F; case 1 -> 0.8F; case 2 -> 1.35F; default -> 1.2F; };
        // The third argument is 0.28 for cue 2 and 0.15 for the others.
        var instance = SimpleSoundInstance.m_119755_(sound, pitch, cue == 2 ? 0.28F : 0.15F);
        sounds.add(instance);
        f_96541_.m_91106_().m_120367_(instance);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long cpuStart = System.nanoTime();
        // Once complete, the frame is sampled at the full duration so the name and text show fully
        // and every value reads as it does at the end.
        var frame = BladeInscriptionTimeline.sample(complete ? BladeInscriptionTimeline.DURATION : elapsed());
        if (!complete && started >= 0L) {
            // At most one cue sounds per frame; the timeline marks all cues passed since the last
            // call as played and returns only the latest.
            int cue = timeline.consumeCue(frame.millis());
            if (cue >= 0) sound(cue);
            // The pose moves from its start values to the settled values as settle goes from 0 to
            // 1. Release then lifts the second value by up to 7, and charge scales the last value
            // up to 0.16.
            viewport.present(Mth.m_14179_(frame.settle(), -18F, -9F), Mth.m_14179_(frame.settle(), -34F, -21F) + frame.release() * 7F,
                    Mth.m_14179_(frame.settle(), -10F, -4F), Mth.m_14179_(frame.settle(), 0.84F, 0.94F), frame.charge() * 0.16F);
        }
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF0E111B);
        g.m_280024_(0, 0, f_96543_, f_96544_, 0xFF1B2030, 0xFF100F14);
        // The viewport band runs from y 42 to f_96544_ - 112 but keeps at least 24 pixels of
        // height on short screens; cx and cy are its centre.
        int accent = viewport.accent(), gold = viewport.secondary(), viewportTop = 42, viewportBottom = Math.max(viewportTop + 24, f_96544_ - 112), cx = f_96543_ / 2, cy = (viewportTop + viewportBottom) / 2;
        for (int i = 5; i > 0; i--) {
            // Five nested rectangles form a glow whose half width grows 14 per ring from 52 but
            // never passes f_96543_ / 2 - 15. Their faint alpha rises from 0.008 to 0.014 with
            // charge.
            int radius = Math.min(f_96543_ / 2 - 15, 38 + i * 14);
            g.m_280509_(cx - radius, cy - 12 - i * 6, cx + radius, cy + 12 + i * 6, rgba(gold, 0.008F + frame.charge() * 0.006F));
        }
        if (viewport.ready()) viewport.render(g, 28, viewportTop, f_96543_ - 28, viewportBottom);
        g.m_280168_().m_85836_();
        // Moves later drawing to depth 400 so the overlay, titles and text sit in front of the
        // rendered blade.
        g.m_280168_().m_252880_(0F, 0F, 400F);
        if (viewport.ready()) g.m_286007_(() -> renderEnergy(g, frame, accent, gold));
        // Before completion the heading is the translated label for the current phase number, from
        // 0 to 4.
        g.m_280653_(f_96547_, complete ? f_96539_ : label(Integer.toString(frame.phase())), cx, 18, 0xFFD6C7AB);
        g.m_280509_(cx - 50, 34, cx + 50, 35, rgba(accent, 0.2F));
        // Progress bar 100 pixels wide; at 4000 ms it fills 100 * 4000 / 8000 = 50 pixels.
        g.m_280509_(cx - 50, 34, cx - 50 + (int) (100L * frame.millis() / BladeInscriptionTimeline.DURATION), 35, rgba(accent, 0.75F));
        int nameY = viewportBottom + 7;
        if (frame.name() > 0.02F || complete) {
            // Shrinks the name to fit f_96543_ - 56 pixels, never enlarging past 1.15; Math.max
            // guards against a zero text width.
            float scale = Math.min(1.15F, (f_96543_ - 56F) / Math.max(1, f_96547_.m_92852_(bladeName)));
            g.m_280168_().m_85836_(); g.m_280168_().m_252880_(f_96543_ / 2.0F, nameY, 0F); g.m_280168_().m_85841_(scale, scale, 1F);
            // Drawn at negative half width after the translate so the scaled name stays centred;
            // its alpha follows the timeline's name value until complete.
            g.m_280614_(f_96547_, bladeName, -f_96547_.m_92852_(bladeName) / 2, 0, rgba(0xF1E5CE, complete ? 1F : frame.name()), false);
            g.m_280168_().m_85849_();
        }
        renderInscription(g, frame, nameY + 17);
        if (complete) {
            var install = f_96547_.m_92923_(label("install"), Math.max(40, f_96543_ - 32));
            int y = f_96544_ - 28 - install.size() * f_96547_.f_92710_;
            for (var line : install) { g.m_280364_(f_96547_, line, f_96543_ / 2, y, 0xFF9D9CA8); y += f_96547_.f_92710_; }
        }
        if (viewport.failure() != null) g.m_280653_(f_96547_, label("preview_failed"), f_96543_ / 2, cy, 0xFFE7B08D);
        g.m_280168_().m_85849_();
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // CPU time spent in this method, collected for renderStats.
        long cost = System.nanoTime() - cpuStart;
        renderNanos += cost;
        maxRenderNanos = Math.max(maxRenderNanos, cost);
        renderedFrames++;
    }

    private void renderEnergy(GuiGraphics g, BladeInscriptionTimeline.Frame frame, int accent, int gold) {
        var root2 = viewport.screenRoot(); var tip2 = viewport.screenTip();
        // The energy origin is 18% of the way from the blade's screen root toward its tip.
        float dx = tip2.x - root2.x, dy = tip2.y - root2.y, originX = root2.x + dx * 0.18F, originY = root2.y + dy * 0.18F;
        // Strands fade in with charge and out with release, so they vanish once release reaches 1,
        // including on the completed screen.
        float strength = frame.charge() * (1F - frame.release());
        if (strength > 0.001F) for (int strand = 0; strand < 6; strand++) {
            // previousProgress starts at 2 so the first step of a strand draws no connecting line.
            float side = (strand & 1) == 0 ? 1F : -1F, previousX = 0F, previousY = 0F, previousProgress = 2F;
            for (int step = 0; step < 28; step++) {
                // Each strand's progress loops every 1500 ms, offset by 0.137 per strand. After a
                // wrap, progress drops below previousProgress, so line() skips that jump instead
                // of drawing across the strand.
                float t = step / 27F, progress = (t + (float) (frame.millis() / 1500.0 + strand * 0.137)) % 1F;
                float controlDistance = (1F - progress) * (1F - frame.release());
                // Points move from the outer end toward the origin as progress rises. Even and odd
                // strands bow to opposite sides by a sine bulge that is widest at mid progress.
                float x = originX + dx * controlDistance * (0.40F + strand * 0.06F), y = originY + dy * controlDistance * 0.50F + side * (float) Math.sin(progress * Math.PI) * (12 + strand * 3) * controlDistance;
                int colour = (strand & 1) == 0 ? accent : gold;
                if (progress >= previousProgress) line(g, previousX, previousY, x, y, rgba(colour, strength * (0.12F + progress * 0.38F)));
                if (step % 7 == 0) pixel(g, x - 1F, y - 1F, 3, rgba(colour, strength * progress * 0.12F));
                pixel(g, x, y, 1, rgba(colour, strength * progress * 0.70F)); previousX = x; previousY = y; previousProgress = progress;
            }
        }
        if (frame.writing() > 0F && frame.release() < 1F) {
            // Draws a 22-point trail spaced 0.007 behind the writing head, each point dimmer
            // further back.
            float head = frame.writing(); for (int trail = 0; trail < 22; trail++) {
                float point = Math.max(0F, head - trail * 0.007F);
                var spine2 = viewport.screenSpine();
                // Maps a point from 0 to 1 along the spine polyline. With 5 spine points and point
                // 0.6, delta is 2.4, so it lies 40% along segment 2. Clamping part to length - 2
                // keeps point 1 on the last segment, which needs a spine of at least two points.
                float delta = point * (spine2.length - 1);
                int part = Math.min(spine2.length - 2, (int) delta);
                float x = Mth.m_14179_(delta - part, spine2[part].x, spine2[part + 1].x);
                float y = Mth.m_14179_(delta - part, spine2[part].y, spine2[part + 1].y);
                pixel(g, x - 2F, y - 2F, 5, rgba(accent, (1F - trail / 22F) * (1F - frame.release()) * 0.05F));
                // The three points nearest the head are larger and pale; the rest use the accent
                // colour.
                pixel(g, x, y, trail < 3 ? 2 : 1, rgba(trail < 3 ? 0xFFEAD1 : accent, (1F - trail / 22F) * (1F - frame.release()) * 0.85F));
            }
        }
        if (frame.millis() >= BladeInscriptionTimeline.IMPACT && frame.release() < 1F) {
            // Burst time runs from 0 at impact and reaches 1 after 1500 ms, when the particles
            // have faded out.
            float time = (frame.millis() - BladeInscriptionTimeline.IMPACT) / 1500F;
            for (int particle = 0; particle < 42; particle++) {
                // Particle angles advance by a fixed step and distances cycle through 18 to 48 in
                // steps of 5; the time-squared term makes the burst sag downward.
                double angle = particle * 2.399963D; float distance = 18 + particle % 7 * 5;
                pixel(g, originX + (float) Math.cos(angle) * distance * time, originY + (float) Math.sin(angle) * distance * time + time * time * 12F, particle % 5 == 0 ? 2 : 1, rgba(particle % 3 == 0 ? 0xFFE5B8 : accent, (1F - time) * 0.85F));
            }
            // The sigil square's half size shrinks from 19 to 11 as release rises, while its alpha
            // fades to zero.
            float radius = 11F + 8F * (1F - frame.release());
            int sigil = rgba(accent, (1F - frame.release()) * 0.85F);
            line(g, originX - radius, originY - radius, originX + radius, originY - radius, sigil);
            line(g, originX + radius, originY - radius, originX + radius, originY + radius, sigil);
            line(g, originX + radius, originY + radius, originX - radius, originY + radius, sigil);
            line(g, originX - radius, originY + radius, originX - radius, originY - radius, sigil);
            line(g, originX - 6, originY - 6, originX + 6, originY - 6, sigil);
            line(g, originX - 6, originY - 1, originX + 6, originY - 1, sigil);
            line(g, originX, originY - 6, originX, originY + 6, sigil);
            line(g, originX - 6, originY - 1, originX - 6, originY + 6, sigil);
            line(g, originX - 6, originY + 6, originX + 6, originY + 6, sigil);
            for (int segment = 1; segment < viewport.screenSpine().length; segment++) {
                var start = viewport.screenSpine()[segment - 1]; var end2 = viewport.screenSpine()[segment];
                // Traces the whole spine at up to 0.40 alpha, fading as the impact value falls
                // back to 0 by 4950 ms.
                line(g, start.x, start.y, end2.x, end2.y, rgba(accent, frame.impact() * 0.40F));
            }
        }
    }

    private int textRows() {
        // One to three text rows, depending on the height left after 170 pixels of layout.
        return Math.max(1, Math.min(3, (f_96544_ - 170) / f_96547_.f_92710_));
    }

    private void renderInscription(GuiGraphics g, BladeInscriptionTimeline.Frame frame, int top) {
        if (frame.writing() <= 0F && !complete) return;
        int rows = textRows(); float progress = complete ? 1F : frame.writing(), visible = progress * lines.size();
        // During the reveal the window follows the newest rows; once complete, the user's
        // textScroll picks the first row.
        int first = complete ? textScroll : Mth.m_14045_((int) visible - rows, 0, Math.max(0, lines.size() - rows));
        for (int row = first; row < Math.min(lines.size(), first + rows); row++) {
            var line = lines.get(row); int rawWidth = f_96547_.m_92724_(line), left = (f_96543_ - rawWidth) / 2, y = top + (row - first) * f_96547_.f_92710_;
            // Each row reveals left to right. With 4 rows and writing 0.6, visible is 2.4: rows 0
            // and 1 show fully, row 2 shows 40% and row 3 is skipped.
            float local = complete ? 1F : Mth.m_14036_(visible - row, 0F, 1F); if (local <= 0F) continue;
            // The rectangle given to m_280588_ spans only the revealed width plus one pixel each
            // side; m_280618_ ends it after the draw.
            g.m_280588_(Math.max(0, left - 1), y, Math.min(f_96543_, left + (int) Math.ceil(rawWidth * local) + 1), y + f_96547_.f_92710_);
            g.m_280649_(f_96547_, line, left, y, 0xFFC4BAA8, false); g.m_280618_();
            // A small bright cursor marks the reveal edge of a row still being written.
            if (local < 1F) pixel(g, left + rawWidth * local, y + f_96547_.f_92710_ - 2, 2, 0xFFFFDF9A);
        }
        // The scroll hint appears only when the text has more rows than fit.
        if (complete && lines.size() > rows) g.m_280653_(f_96547_, label("scroll"), f_96543_ / 2, top + rows * f_96547_.f_92710_, 0xFF858896);
    }

    private static int rgba(int rgb, float alpha) {
        alpha = Mth.m_14036_(alpha, 0F, 1F);
        // Replaces any alpha already in rgb; an alpha of 0.5 becomes 127 in the top byte.
        return ((int) (alpha * 255F) << 24) | (rgb & 0x00FFFFFF);
    }

    private static void pixel(GuiGraphics g, float x, float y, int size, int colour) { g.m_280509_((int) x, (int) y, (int) x + size, (int) y + size, colour); }

    private static void line(GuiGraphics g, float x1, float y1, float x2, float y2, int colour) {
        // One pixel per unit of the longer axis, at least 1 step. From (0,0) to (10,3) that is 10
        // steps and 11 pixels.
        int steps = Math.max(1, (int) Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)));
        for (int i = 0; i <= steps; i++) pixel(g, Mth.m_14179_(i / (float) steps, x1, x2), Mth.m_14179_(i / (float) steps, y1, y2), 1, colour);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Once complete, a left click inside the viewport band is consumed here so the drag
        // handler below can rotate the blade.
        if (complete && button == 0 && mouseY >= 42D && mouseY < f_96544_ - 112D) { m_7897_(true); m_7522_(null); return true; }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Rotation only runs when m_7282_() is true and m_7222_() is null; otherwise the drag goes
        // to the widgets.
        if (complete && button == 0 && m_7282_() && m_7222_() == null) { viewport.rotate(deltaX, deltaY); return true; }
        return super.m_7979_(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        // Below f_96544_ - 105, scrolling moves the text by one row per event and is clamped to
        // the last full page. Elsewhere below the top bar it zooms the viewport.
        if (complete && mouseY >= f_96544_ - 105D) { textScroll = Mth.m_14045_(textScroll - (int) Math.signum(scrollY), 0, Math.max(0, lines.size() - textRows())); return true; }
        if (complete && mouseY >= 42D) { viewport.zoom(scrollY); return true; }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public void m_7379_() { if (!complete) finish(); else f_96541_.m_91152_(editor.workbenchOpen() ? editor : null); }

    @Override
    public void m_7861_() { stopSounds(); viewport.release(f_96541_); }

    @Override public boolean m_7043_() { return false; }
}
