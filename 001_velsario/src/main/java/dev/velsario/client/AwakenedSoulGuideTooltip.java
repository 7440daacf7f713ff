/*
 * Adds guide text, on the client only, to the tooltip of any stack whose item is an
 * AwakenedSoulFragmentItem. The handler uses expanded() to pick one of two layouts: a short lore
 * view, or the quick guide built by addQuickGuide. Every added line is a translatable key under
 * PREFIX, built from the item's soul name and passed through SoulGuideText.decorate. Current key
 * bindings are filled in as format arguments.
 */
package dev.velsario.client;

import dev.velsario.item.AwakenedSoulFragmentItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class AwakenedSoulGuideTooltip {
    static final String PREFIX = "tooltip.blade_tetra.soul_fragment.";
    static boolean expanded() { return Screen.m_96638_(); }
    @SubscribeEvent public static void tooltip(ItemTooltipEvent event) {
        if (!(event.getItemStack().m_41720_() instanceof AwakenedSoulFragmentItem item)) return;
        List<Component> lines = event.getToolTip(); String soul = item.soul();
        // Collapsed view: lore keys 1 to 3 for the soul, an empty spacer component, then the
        // dark-gray read hint. The early return keeps the guide from also being appended.
        if (!expanded()) { for (int i = 1; i <= 3; i++) lines.add(text(soul + ".lore." + i)); lines.add(Component.m_237119_()); lines.add(text("read").m_130940_(ChatFormatting.DARK_GRAY)); return; }
        addQuickGuide(lines, soul);
    }
    private static void addQuickGuide(List<Component> lines, String soul) {
        Options options = Minecraft.m_91087_().f_91066_;
        // These three bindings are resolved once and reused as arguments by several skill lines
        // below.
        Component sneak = key(options.f_92090_), back = key(options.f_92087_), use = key(options.f_92095_);
        lines.add(text(soul + ".style"));
        // Only the four listed soul names add skill lines. Any other soul still gets the style
        // line, the fusion line and the optional manual line.
        switch (soul) {
            case "akatsuki" -> { lines.add(text("akatsuki.skills.orbit", nativeKey("key.slashblade.summon_blade"))); lines.add(text("akatsuki.skills.deposit", sneak, back, use)); lines.add(text("akatsuki.skills.reclaim", sneak, back, use)); lines.add(text("akatsuki.skills.threads", use)); lines.add(text("akatsuki.skills.finisher")); }
            case "senbonzakura" -> { lines.add(text("senbonzakura.skills.whole")); lines.add(text("senbonzakura.skills.scattered")); lines.add(text("senbonzakura.skills.recall", sneak, back, use)); lines.add(text("senbonzakura.skills.burst")); lines.add(text("senbonzakura.skills.dance", use)); }
            // Raikiri's dash line is the only one that uses a fourth binding instead of back.
            case "raikiri" -> { lines.add(text("raikiri.skills.dash", sneak, key(options.f_92085_), use)); lines.add(text("raikiri.skills.rod", sneak, back, use)); lines.add(text("raikiri.skills.burst")); lines.add(text("raikiri.skills.armor")); lines.add(text("raikiri.skills.rain")); }
            case "kyouka" -> { lines.add(text("kyouka.skills.decoy", nativeKey("key.slashblade.special_move"))); lines.add(text("kyouka.skills.shatter")); lines.add(text("kyouka.skills.echo")); lines.add(text("kyouka.skills.mantle", nativeKey("key.slashblade.summon_blade"))); lines.add(text("kyouka.skills.strike")); }
            default -> { }
        }
        lines.add(text("controls.fusion", key(SoulSwitchInput.SWITCH)));
        // The manual line is added only when a mod with id patchouli is loaded.
        if (ModList.get().isLoaded("patchouli")) lines.add(text("manual"));
    }
    private static MutableComponent text(String key, Object... args) { return SoulGuideText.decorate(key, Component.m_237110_(PREFIX + key, args)); }
    private static Component key(KeyMapping mapping) { return mapping.m_90863_(); }
    private static Component nativeKey(String name) {
        // Scans all bindings for one whose name equals the given one. If none matches, it falls
        // back to a translatable component of the name itself, so the line still renders when that
        // binding is absent.
        for (KeyMapping mapping : Minecraft.m_91087_().f_91066_.f_92059_) if (mapping.m_90860_().equals(name)) return key(mapping);
        return Component.m_237115_(name);
    }
    private AwakenedSoulGuideTooltip() { }
}
