/*
 * Keeps one Draft per player UUID in a static map. The motion handler fills each draft's queue of
 * recent moves, and capture moves them into the draft's actions. The editing methods rename,
 * reorder, remove, clear, replace or undo. Every edit that changes the draft calls remember first,
 * so undo restores the state before that edit. finish makes a scroll from the draft and empties
 * its actions. Drafts are never removed from the map in this class.
 */
package dev.velsario.customstyle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.event.BladeMotionEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Each player's style draft, held by the server: its name, its actions (at most six) and the
 * edits that undo steps back through. The blade moves a player makes are kept for a while, and
 * the style recorder moves them into the draft.
 */
@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class StyleRecordingSession {
    /** Moves older than this many ticks (10 s) are no longer recent. */
    private static final long RECENT_TICKS = 200;
    /**
     * The undo depth: a seventeenth remembered step pushes out the oldest.
     */
    private static final int UNDO_STEPS = 16;
    /**
     * Filled on first use by draft, so any lookup, even count or snapshot, creates an empty draft.
     */
    private static final Map<UUID, Draft> DRAFTS = new HashMap<>();

    private StyleRecordingSession() {
    }

    /** What a capture did: moved recent moves into the draft, found none, or found the draft full. */
    public enum CaptureResult { SAVED, EMPTY, FULL }

    /** A draft as the editor shows it; limit is the most actions a draft holds. */
    public record Snapshot(String name, List<ResourceLocation> actions, int limit) {
    }

    /**
     * time is level game time in ticks and is compared with RECENT_TICKS in capture.
     */
    private record Move(ResourceLocation action, long time) {
    }

    /**
     * name starts empty, which validName rejects, so a new draft can't finish until it is given a
     * name.
     */
    private static final class Draft {
        String name = "";
        List<ResourceLocation> actions = new ArrayList<>();
        final Deque<Snapshot> undo = new ArrayDeque<>();
        final Deque<Move> recent = new ArrayDeque<>();

        /** Keeps the draft as it is now for undo; the oldest step goes once there are 16. */
        void remember() {
            // The snapshot holds a copy of the actions, so later edits to the live list leave it
            // unchanged.
            undo.push(new Snapshot(name, List.copyOf(actions), CustomStyleSpec.LIMIT));
            if (undo.size() > UNDO_STEPS) undo.removeLast();
        }
    }

    private static Draft draft(ServerPlayer player) {
        return DRAFTS.computeIfAbsent(player.m_20148_(), id -> new Draft());
    }

    /**
     * Keeps the moves a player's blade enters that a style can hold; a move a listener cancelled
     * isn't made, so it isn't kept. Only the six latest count.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void motion(BladeMotionEvent event) {
        // Other entities and actions without a timing are ignored, so only moves a style could
        // play are queued.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || CustomStyleTimingPolicy.timing(event.getCombo(), CustomBladeLength.STANDARD) == null) return;
        Deque<Move> recent = draft(player).recent;
        recent.addLast(new Move(event.getCombo(), player.m_9236_().m_46467_()));
        // The queue is bounded at LIMIT: a seventh move drops the oldest one.
        if (recent.size() > CustomStyleSpec.LIMIT) recent.removeFirst();
    }

    /**
     * Moves the recent moves into the draft, as many as fit; the moves are used up either way.
     * Example: a draft of 5 and three recent moves takes the first of them.
     */
    public static CaptureResult capture(ServerPlayer player) {
        Draft draft = draft(player);
        long now = player.m_9236_().m_46467_();
        // A move counts if it is at most RECENT_TICKS old. Example: at tick 1000 a move made at
        // 800 is kept and one made at 799 is dropped.
        List<ResourceLocation> moves = draft.recent.stream().filter(move -> now - move.time() <= RECENT_TICKS)
                .map(Move::action).toList();
        draft.recent.clear();
        if (moves.isEmpty()) return CaptureResult.EMPTY;
        // A full draft takes no undo step, because nothing changes.
        if (draft.actions.size() >= CustomStyleSpec.LIMIT) return CaptureResult.FULL;
        draft.remember();
        // The oldest moves come first, and only as many as there are free slots are taken.
        moves.stream().limit(CustomStyleSpec.LIMIT - draft.actions.size()).forEach(draft.actions::add);
        return CaptureResult.SAVED;
    }

    public static int count(ServerPlayer player) {
        return draft(player).actions.size();
    }

    public static Snapshot snapshot(ServerPlayer player) {
        Draft draft = draft(player);
        return new Snapshot(draft.name, List.copyOf(draft.actions), CustomStyleSpec.LIMIT);
    }

    /** Takes the stripped name when it is a valid one; otherwise the draft keeps its name. */
    public static boolean rename(ServerPlayer player, String name) {
        Draft draft = draft(player);
        // name must not be null, because strip is called on it.
        String stripped = name.strip();
        // Giving the current name again returns false and takes no undo step.
        if (!CustomStyleSpec.validName(stripped) || stripped.equals(draft.name)) return false;
        draft.remember();
        draft.name = stripped;
        return true;
    }

    /** Swaps the action at position with its neighbour one step up (-1) or down (+1). */
    public static boolean move(ServerPlayer player, int position, int step) {
        Draft draft = draft(player);
        int target = position + step;
        // Both indices must be inside the list. step isn't limited to ±1, so any two positions can
        // be swapped. Example: with size 3, position 2 and step +1 give target 3 and false.
        if (position < 0 || target < 0 || position >= draft.actions.size() || target >= draft.actions.size()) return false;
        draft.remember();
        Collections.swap(draft.actions, position, target);
        return true;
    }

    public static boolean remove(ServerPlayer player, int position) {
        Draft draft = draft(player);
        if (position < 0 || position >= draft.actions.size()) return false;
        draft.remember();
        draft.actions.remove(position);
        return true;
    }

    /** Clears the actions; the name stays, and undo brings the actions back. */
    public static boolean clear(ServerPlayer player) {
        Draft draft = draft(player);
        if (draft.actions.isEmpty()) return false;
        draft.remember();
        draft.actions.clear();
        return true;
    }

    public static boolean undo(ServerPlayer player) {
        Draft draft = draft(player);
        // poll takes the newest remembered step. undo itself isn't remembered, so there is no
        // redo.
        Snapshot previous = draft.undo.poll();
        if (previous == null) return false;
        draft.name = previous.name();
        // Makes a fresh mutable list, because the snapshot's list is unmodifiable.
        draft.actions = new ArrayList<>(previous.actions());
        return true;
    }

    /** Replaces the draft with an imported style; undo brings the old draft back. */
    public static void replace(ServerPlayer player, CustomStyleSpec spec) {
        Draft draft = draft(player);
        draft.remember();
        draft.name = spec.name();
        // spec's list is unmodifiable, so it is copied into a list the draft can edit.
        draft.actions = new ArrayList<>(spec.actions());
    }

    /**
     * Completes the draft under the given name into a custom-style scroll, which goes into the
     * player's inventory (or drops at their feet). The draft must hold a playable style; the
     * finished draft starts over empty, keeping its name. Null when nothing was made.
     */
    public static CustomStyleSpec finish(ServerPlayer player, String name) {
        // rename's result is ignored. An invalid or unchanged name leaves the draft's current
        // name, and the check below decides whether that name will do.
        rename(player, name);
        Draft draft = draft(player);
        if (!CustomStyleSpec.validName(draft.name) || draft.actions.isEmpty()) return null;
        CustomStyleSpec spec = new CustomStyleSpec(draft.name, draft.actions);
        // A style that isn't playable leaves the draft and its undo history untouched.
        if (!ComboCompatibilityResolver.playable(spec)) return null;
        ItemStack scroll = CustomStyleScrolls.create(spec);
        if (!player.m_150109_().m_36054_(scroll)) player.m_36176_(scroll, false);
        draft.actions = new ArrayList<>();
        // The undo history is emptied too, so the finished actions can't be undone back into the
        // draft.
        draft.undo.clear();
        return spec;
    }
}
