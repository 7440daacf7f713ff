/*
 * Styles one translated guide string. The text of the key before the first dot names the soul, and
 * .lore., .skills. or a controls. prefix selects the treatment; any other key comes back as plain
 * ink. A style is kept per character and painted in layers, with later layers overriding earlier
 * ones. Runs of equal style are then merged into literal components, and styles tagged with MOTION
 * are the ones the tooltip animates glyph by glyph.
 */
package dev.velsario.client;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Styles translated guide text: skill and control headings are coloured,
 * numbers are marked as cost or benefit, configured warning and benefit words
 * are emphasised, and lore words are highlighted for animation.
 */
final class SoulGuideText {
    static final String MOTION = "blade_tetra:soul_word";
    private static final int INK = 0xD6D3CE;
    private static final int GOLD = 0xE6C382;
    private static final int BENEFIT = 0xA9D7CA;
    private static final int COST = 0xE3A18B;
    /**
     * An optional leading sign, digits, more digit groups joined by a separator such as / or a
     * dash, and an optional percent or unit; "+15%" and "3/5" each match as one number.
     */
    private static final Pattern NUMBER = Pattern.compile(
            "[+＋×≥]?\\d+(?:[.／/—–-]\\d+)*(?:%|秒|格|点|生命)?");

    static MutableComponent decorate(String key, net.minecraft.network.chat.Component translated) {
        String value = translated.getString();
        String soul = key.contains(".") ? key.substring(0, key.indexOf('.')) : "";
        boolean lore = key.contains(".lore.");
        boolean skill = key.contains(".skills.");
        boolean control = key.startsWith("controls.");
        if (!lore && !skill && !control)
            return Component.m_237113_(value).m_130948_(Style.f_131099_.m_178520_(INK));
        Style[] styles = new Style[value.length()];
        Arrays.fill(styles, Style.f_131099_.m_178520_(INK).m_131155_(lore));
        if (skill || control) {
            // The heading runs through the closing bracket when the text opens with one, otherwise
            // through the first ASCII colon, then through the first full-width colon; end 0 means
            // none was found and nothing is painted.
            int end = value.startsWith("【") ? value.indexOf('】') + 1 : value.indexOf(':') + 1;
            if (end == 0) end = value.indexOf('：') + 1;
            if (end > 0) paint(styles, 0, end, Style.f_131099_.m_178520_(control ? GOLD : accent(soul))
                    .m_131136_(true).m_131138_(skill ? MOTION : null));
            Matcher numbers = NUMBER.matcher(value);
            while (numbers.find()) {
                // A number counts as a cost when a listed word appears in the 16 characters before
                // it, or when a cost word is in the line's first 12 characters; otherwise it is a
                // benefit. Numbers are painted after the heading, so a number inside the heading
                // still gets one of these colours.
                String context = value.substring(Math.max(0, numbers.start() - 16), numbers.start()).toLowerCase(Locale.ROOT);
                boolean cost = context.matches(".*(?:消耗|燃烧|投入|占用|扣后|不足|冷却|降低|耗|cost|spend|burn|cooldown|reduced).*")
                        || value.substring(0, Math.min(12, value.length()))
                        .matches(".*(?:代价|消耗|维持|之限|限制).*");
                paint(styles, numbers.start(), numbers.end(),
                        Style.f_131099_.m_178520_(cost ? COST : BENEFIT));
            }
            // Warning words go first, so a character matched by both lists ends with the benefit
            // colour.
            emphasize(value, styles, I18n.m_118938_("tooltip.blade_tetra.soul_fragment.warning_words"), COST);
            emphasize(value, styles, I18n.m_118938_("tooltip.blade_tetra.soul_fragment.benefit_words"), BENEFIT);
        }
        if (lore) {
            String words = I18n.m_118938_("tooltip.blade_tetra.soul_fragment." + soul + ".words");
            for (String word : Arrays.stream(words.split("\\|")).filter(w -> !w.isBlank())
                    .sorted(java.util.Comparator.comparingInt(String::length).reversed()).toList())
                for (int at = value.indexOf(word); at >= 0; at = value.indexOf(word, at + word.length()))
                    paint(styles, at, at + word.length(),
                            Style.f_131099_.m_178520_(accent(soul)).m_131155_(true).m_131138_(MOTION));
        }
        MutableComponent result = net.minecraft.network.chat.Component.m_237119_();
        // Example: styles A A B over "xyz" give "xy" with A, then "z" with B.
        for (int start = 0; start < value.length();) {
            int end = start + 1;
            while (end < value.length() && styles[start].equals(styles[end])) end++;
            result.m_7220_(Component.m_237113_(value.substring(start, end)).m_130948_(styles[start]));
            start = end;
        }
        return result;
    }

    private static void paint(Style[] styles, int start, int end, Style style) {
        Arrays.fill(styles, start, end, style);
    }

    private static void emphasize(String value, Style[] styles, String words, int color) {
        for (String word : words.split("\\|")) {
            // An empty word would match at the same index forever, so blank entries are skipped;
            // each search resumes past the whole match, so overlapping matches are not found.
            if (word.isBlank()) continue;
            for (int at = value.indexOf(word); at >= 0; at = value.indexOf(word, at + word.length()))
                for (int i = at; i < at + word.length(); i++)
                    if (!styles[i].m_131154_()) styles[i] = styles[i].m_178520_(color);
        }
    }

    /**
     * Unknown souls, including the empty name from a key with no dot, get the default accent.
     */
    static int accent(String soul) {
        return switch (soul) {
            case "akatsuki" -> 0xE49295;
            case "senbonzakura" -> 0xE8B2D1;
            case "raikiri" -> 0x94D8ED;
            default -> 0xA1D4D0;
        };
    }
    private SoulGuideText() {}
}
