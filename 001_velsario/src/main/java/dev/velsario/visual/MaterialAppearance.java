/*
 * Reads a blade stack's tag into a comparable record of its fittings. fromStack takes the guard
 * and grip profiles and the grip attachments from assembly keys through assembly(). It takes the
 * cord dye from one string entry and the saya skin from one compound. SayaSkin.save writes that
 * compound in the same shape, and SayaPresetSkin uses it together with the shared key constants.
 */
package dev.velsario.visual;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * How a modular blade's fittings look, read from its tag. Guard and grip outlines and the grip's
 * attachments are assembly improvements of their slots, "&lt;slot&gt;:blade_tetra/assembly/&lt;kind&gt;/&lt;name&gt;"
 * (kinds tsuba, tsuka, wrap and socket); the cord's dye is "blade_tetra_tsuka_wrap_color" and the
 * saya skin "blade_tetra_saya_skin". A value type: blades that look alike give equal appearances.
 */
public record MaterialAppearance(TsubaProfile tsubaProfile, TsukaProfile tsukaProfile, String tsukaWrapColor,
        Attachments attachments, SayaSkin sayaSkin) {
    /**
     * Package-private so SayaPresetSkin writes under the same keys that fromStack reads.
     */
    static final String WRAP_COLOR = "blade_tetra_tsuka_wrap_color";
    static final String SAYA_SKIN = "blade_tetra_saya_skin";

    /** The guard's outline: a disc, a rounded square, four lobes, or four heart-shaped lobes. */
    public enum TsubaProfile { ROUND, SQUARE, MOKKO, AOI }

    /** How the cord is wound round the grip: twisted, one-handed or pinched crossings. */
    public enum TsukaProfile { HINERI, KATATE, TSUMAMI }

    /** The wrap under the cord and the stone set in the pommel, each "" when there is none. */
    public record Attachments(String wrap, String socket) {
    }

    /** A lacquer colour with patterns laid over it in order, as on a banner. */
    public record SayaSkin(int base, List<Pattern> patterns) {
        public SayaSkin {
            // Copying makes the skin immutable, so equal skins stay equal whatever the caller
            // later does to its own list; List.copyOf also rejects a null list or null patterns.
            patterns = List.copyOf(patterns);
        }

        public int patternCount() {
            return patterns.size();
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // save writes Base, then a Patterns list of Pattern and Color entries, the same names
            // fromStack reads back.
            tag.m_128405_("Base", base);
            ListTag list = new ListTag();
            for (Pattern pattern : patterns) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Pattern", pattern.pattern());
                entry.m_128405_("Color", pattern.color());
                list.add(entry);
            }
            tag.m_128365_("Patterns", list);
            return tag;
        }
    }

    public record Pattern(String pattern, int color) {
    }

    /** A stack without these entries gets a round guard, a twisted cord, no dye and a bare saya (base -1). */
    public static MaterialAppearance fromStack(ItemStack stack) {
        // A stack with no tag is read from an empty compound, so every lookup below falls back to
        // its default.
        CompoundTag tag = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_();
        TsubaProfile tsuba = TsubaProfile.ROUND;
        TsukaProfile tsuka = TsukaProfile.HINERI;
        // Matching ignores case, so a key ending tsuba/square gives SQUARE; an unknown or missing
        // name leaves ROUND, and the same holds for tsuka and HINERI.
        for (TsubaProfile profile : TsubaProfile.values()) if (profile.name().equalsIgnoreCase(assembly(tag, "slashblade/tsuba", "tsuba"))) tsuba = profile;
        for (TsukaProfile profile : TsukaProfile.values()) if (profile.name().equalsIgnoreCase(assembly(tag, "slashblade/tsuka", "tsuka"))) tsuka = profile;
        Attachments attachments = new Attachments(assembly(tag, "slashblade/tsuka", "wrap"),
                assembly(tag, "slashblade/kashira", "socket"));
        CompoundTag skin = tag.m_128469_(SAYA_SKIN);
        List<Pattern> patterns = new ArrayList<>();
        ListTag list = skin.m_128437_("Patterns", 10);
        for (int i = 0; i < list.size(); i++) {
            patterns.add(new Pattern(list.m_128728_(i).m_128461_("Pattern"), list.m_128728_(i).m_128451_("Color")));
        }
        return new MaterialAppearance(tsuba, tsuka, tag.m_128461_(WRAP_COLOR), attachments,
                new SayaSkin(skin.m_128425_("Base", 99) ? skin.m_128451_("Base") : -1, patterns));
    }

    /**
     * The name of the slot's assembly improvement of this kind, or "". Should a slot
     * carry two, the first in name order wins.
     */
    private static String assembly(CompoundTag tag, String slot, String kind) {
        // With slot slashblade/tsuka and kind wrap, the key
        // slashblade/tsuka:blade_tetra/assembly/wrap/silk yields silk. Sorting makes the result
        // independent of the tag's key order.
        String prefix = slot + ":blade_tetra/assembly/" + kind + "/";
        return tag.m_128431_().stream().filter(key -> key.startsWith(prefix)).sorted().findFirst()
                .map(key -> key.substring(prefix.length())).orElse("");
    }
}
