/*
 * Reads and writes the per-part keys on a blade's tag. Every key name is built by source() or
 * snapshot() from the part name. The writers report whether the tag actually changed. putSnapshot
 * flattens a kind into a compound of strings, numbers and a string list, and snapshot(ItemStack,
 * String) rebuilds it, rejecting the whole copy if any location in it fails to parse. partForSlot
 * and genericVariant map slot and variant strings to and from the part names these keys use.
 */
package dev.velsario.forging;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Where a modular blade records the kind each named part came from. For a part such as "saya"
 * the blade's tag holds the kind id under "blade_tetra_saya_source" and a copy of the kind under
 * "blade_tetra_saya_snapshot", so the part keeps its identity and stats when the kind later leaves
 * the catalog. The backplate's source key is the one NamedBackplate reads.
 */
public final class NamedLegacyImprintStorage {
    /** The material of catalog kinds, and of the variant legacy part modules were imprinted with. */
    static final String GENERIC = "generic";

    /** "slashblade/blade", "slashblade/saya", "slashblade/tsuba" and "slashblade/backplate" give the part; others null. */
    public static String partForSlot(String slot) {
        // A null slot is handled before the switch, because switching on a null String throws.
        if (slot == null) return null;
        return switch (slot) {
            case "slashblade/blade" -> "blade";
            case "slashblade/saya" -> "saya";
            case "slashblade/tsuba" -> "tsuba";
            case "slashblade/backplate" -> "backplate";
            default -> null;
        };
    }

    /** The variant of an imprinted legacy module, e.g. "legacy_blade/generic". */
    public static String genericVariant(String part) {
        // For example, "saya" gives "legacy_saya/generic".
        return "legacy_" + part + "/" + GENERIC;
    }

    /** Blank ids and ids over 256 characters count as absent. */
    public static String sourceId(ItemStack blade, String part) {
        // This only reads, so a stack without a tag answers null and gets no tag created.
        CompoundTag tag = blade.m_41783_();
        if (tag == null) return null;
        String id = tag.m_128461_(source(part));
        // An absent key reads as an empty string, so it falls under the blank check.
        return id.isBlank() || id.length() > 256 ? null : id;
    }

    /** Returns whether the stored id changed. */
    public static boolean putSource(CompoundTag tag, String part, String id) {
        // id must not be null, because it is the receiver of equals. Writing the id that is
        // already stored returns false and leaves the tag alone.
        if (id.equals(tag.m_128461_(source(part)))) return false;
        tag.m_128359_(source(part), id);
        return true;
    }

    /** Drops the source id and the snapshot together; returns whether either was there. */
    public static boolean clearSource(CompoundTag tag, String part) {
        // Presence is taken before either removal, so the result reflects the earlier state.
        boolean present = tag.m_128441_(source(part)) || tag.m_128441_(snapshot(part));
        tag.m_128473_(source(part));
        tag.m_128473_(snapshot(part));
        return present;
    }

    /** Returns whether the stored copy changed. The calibration profile is not stored. */
    public static boolean putSnapshot(ItemStack blade, String part, LegacyImprintKind kind) {
        // The copy is built fresh and then compared whole against the stored one, so storing the
        // same kind twice returns false the second time.
        CompoundTag copy = new CompoundTag();
        copy.m_128359_("id", kind.id());
        copy.m_128359_("name", kind.name().toString());
        copy.m_128359_("model", kind.model().toString());
        copy.m_128359_("texture", kind.texture().toString());
        copy.m_128359_("material", kind.material());
        copy.m_128347_("attack", kind.baseAttack());
        copy.m_128405_("max_damage", kind.maxDamage());
        copy.m_128359_("slash_art", kind.slashArt().toString());
        ListTag effects = new ListTag();
        // Effects are kept as their location text, in the kind's order.
        kind.specialEffects().forEach(effect -> effects.add(StringTag.m_129297_(effect.toString())));
        copy.m_128365_("special_effects", effects);
        // Unlike the readers, this obtains a tag to write into.
        CompoundTag tag = blade.m_41784_();
        // A missing stored value compares unequal, so the first snapshot is always written.
        if (copy.equals(tag.m_128423_(snapshot(part)))) return false;
        tag.m_128365_(snapshot(part), copy);
        return true;
    }

    /**
     * The stored copy (a compound, tag type 10) with the default profile, or null when there is none or an id in it does
     * not parse.
     */
    public static LegacyImprintKind snapshot(ItemStack blade, String part) {
        CompoundTag tag = blade.m_41783_();
        // A snapshot key holding anything other than a compound is treated as no snapshot.
        if (tag == null || !tag.m_128425_(snapshot(part), 10)) return null;
        CompoundTag copy = tag.m_128469_(snapshot(part));
        ResourceLocation name = ResourceLocation.m_135820_(copy.m_128461_("name"));
        ResourceLocation model = ResourceLocation.m_135820_(copy.m_128461_("model"));
        ResourceLocation texture = ResourceLocation.m_135820_(copy.m_128461_("texture"));
        ResourceLocation slashArt = ResourceLocation.m_135820_(copy.m_128461_("slash_art"));
        String id = copy.m_128461_("id");
        // Missing strings read as empty and fail either the blank check or parsing. Any single
        // failure rejects the whole snapshot instead of giving a partial kind.
        if (id.isBlank() || name == null || model == null || texture == null || slashArt == null) return null;
        List<ResourceLocation> effects = new ArrayList<>();
        ListTag list = copy.m_128437_("special_effects", 8);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation effect = ResourceLocation.m_135820_(list.m_128778_(i));
            // One effect that does not parse also rejects the whole snapshot, rather than being
            // dropped on its own.
            if (effect == null) return null;
            effects.add(effect);
        }
        // material is not checked, and absent numbers read as zero. The profile is always DEFAULT,
        // because putSnapshot never stores one.
        return new LegacyImprintKind(id, name, model, texture, copy.m_128461_("material"),
                LegacyCalibrationProfile.DEFAULT, copy.m_128459_("attack"), copy.m_128451_("max_damage"),
                slashArt, effects);
    }

    /** The stored attack alone, present whenever a snapshot holds a number under "attack". */
    public static OptionalDouble snapshotAttack(ItemStack blade, String part) {
        CompoundTag tag = blade.m_41783_();
        // This checks only the attack entry, so it can report an attack for a snapshot that
        // snapshot() rejects.
        CompoundTag copy = tag == null ? null : tag.m_128469_(snapshot(part));
        return copy != null && copy.m_128425_("attack", 99)
                ? OptionalDouble.of(copy.m_128459_("attack")) : OptionalDouble.empty();
    }

    private static String source(String part) {
        return "blade_tetra_" + part + "_source";
    }

    private static String snapshot(String part) {
        return "blade_tetra_" + part + "_snapshot";
    }

    private NamedLegacyImprintStorage() {}
}
