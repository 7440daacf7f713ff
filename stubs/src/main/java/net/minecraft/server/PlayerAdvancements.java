// Stand-in for Minecraft's PlayerAdvancements: one player's progress; finishing an advancement posts Forge's AdvancementEarnEvent.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final Player player;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(Player player) { this.player = player; }

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, key -> new AdvancementProgress(key.getCriteria()));
    }

    /** Grants the criterion; true if it was newly done. Completing the advancement posts AdvancementEarnEvent. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress entry = m_135996_(advancement);
        boolean wasDone = entry.m_8193_();
        boolean granted = entry.grantProgress(criterion);
        // Only the event is posted here, where Minecraft's award also grants the rewards and may
        // announce the advancement in chat.
        if (granted && !wasDone && entry.m_8193_()) {
            MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        }
        return granted;
    }
}
