/*
 * Answers lore questions by looking up blade_tetra advancements by path and checking whether the
 * player has done them. knows, completed and nbtSageCompleted differ only in the path they pass to
 * done, so each answer reflects the player's progress at the moment of the call.
 */
package dev.velsario.lore;

import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * What a smith has learned of the hidden legacies, read from the player's advancements. A clue
 * is known once its hint "blade_tetra:clue/&lt;clue&gt;" is done, and completed once
 * "blade_tetra:&lt;clue&gt;" is, the advancement the legacy itself grants.
 */
public final class SmithingLore {
    /** The four souls and the three inherited legacies; the order sets the bits of completionMask. */
    public static final List<String> CLUES = List.of(
            "akatsuki", "kyouka", "senbonzakura", "raikiri", "shoshin", "bairen", "bansho");

    private SmithingLore() {
    }

    public static boolean knows(ServerPlayer player, String clue) {
        return done(player, "clue/" + clue);
    }

    public static boolean completed(ServerPlayer player, String clue) {
        return done(player, clue);
    }

    /** Bit i is set when CLUES[i] is completed; for example akatsuki and raikiri give 0b1001. */
    public static int completionMask(ServerPlayer player) {
        int mask = 0;
        // akatsuki sets bit 0 (value 1) and raikiri sets bit 3 (value 8), so both together give 9,
        // or 0b1001. The seven clues use bits 0 to 6.
        for (int i = 0; i < CLUES.size(); i++) if (completed(player, CLUES.get(i))) mask |= 1 << i;
        return mask;
    }

    public static boolean nbtSageCompleted(ServerPlayer player) {
        return done(player, "nbt_sage");
    }

    /** A missing advancement counts as not done. */
    private static boolean done(ServerPlayer player, String path) {
        // The advancement is looked up on the player's server each time, so the answer follows
        // data reloads.
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("blade_tetra", path));
        // Without the null check, a missing advancement would reach the progress lookup.
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }
}
