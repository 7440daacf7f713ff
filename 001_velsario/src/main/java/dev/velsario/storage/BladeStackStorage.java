/*
 * Rewrites the saved NBT of one item kind into a compact form and back again. encode moves the
 * blade state, the listed extra keys and simple module/material pairs out of the stack's tag into
 * one versioned payload compound stored under KEY, and decode rebuilds them from that payload.
 * Both entry points return the input unchanged for other items and otherwise build a separate
 * result, so callers must use the returned tag. Each group writes its own payload sub-key, and
 * list positions become short base-36 keys through index, so the order of STATE_KEYS, OWN_KEYS and
 * SLOTS is part of the stored format.
 */
package dev.velsario.storage;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Compacts the saved NBT of a modular slashblade stack into a single payload tag and restores it again.
 */
public final class BladeStackStorage {
    public static final String ITEM_ID = "blade_tetra:modular_slashblade";
    public static final String KEY = "blade_tetra:storage";

    /**
     * Stored as byte "v"; decode leaves a stack alone unless its payload carries exactly this
     * value, and a missing payload reads as 0.
     */
    private static final int VERSION = 1;
    private static final String STATE = "bladeState";
    private static final String CAPS = "ForgeCaps";
    private static final String PARENT = "Parent";
    /**
     * Positions become keys "0" to "n" for these 24 entries, so adding keys at the end keeps older
     * payloads readable, while reordering or removing entries does not.
     */
    private static final List<String> STATE_KEYS = List.of(
            "isSealed", "translationKey", "maxDamage", "SummonedSwordColor", "lastActionTime", "_onClick",
            "fallDecreaseRate", "currentCombo", "proudSoul", "killCount", "RepairCounter", "Damage", "ComboRoot",
            "adjustXYZ", "ModelName", "isDefaultBewitched", "AttackAmplifier", "TargetEntity", "SpecialAttackType",
            "TextureName", "SummonedSwordColorInverse", "isBroken", "baseAttackModifier", "StandbyRenderType"
    );
    private static final List<String> OWN_KEYS = List.of(
            "blade_tetra_selected_soul", "blade_tetra_awakened_v2_id", "blade_tetra_nbt_sage_modules",
            "blade_tetra_akatsuki_execution_cooldown", "blade_tetra_akatsuki_execution_id", "blade_tetra_sakura_fracture",
            "blade_tetra_nbt_sage_materials", "blade_tetra_style_mastery_mask", "blade_tetra_akatsuki_unlocked",
            "blade_tetra_awakened_v2_sakura_dispersed", "blade_tetra_module_schema", "blade_tetra_nbt_sage_inscription",
            "blade_tetra_legacy_was_broken", "blade_tetra_legacy_last_blade_material"
    );
    /**
     * Slot positions become module keys "0" to "7" in the payload.
     */
    private static final List<String> SLOTS = List.of("blade", "tsuka", "tsuba", "saya", "habaki", "kashira", "fuller", "inscription");

    public static CompoundTag encode(CompoundTag saved) {
        if (!ITEM_ID.equals(saved.m_128461_("id"))) return saved;
        CompoundTag oldTag = saved.m_128469_("tag");
        // A tag that already holds KEY counts as encoded, so encoding a stack twice returns the
        // first result as it is.
        if (oldTag.m_128441_(KEY)) return saved;
        CompoundTag result = saved.m_6426_();
        CompoundTag tag = result.m_128469_("tag");
        CompoundTag payload = new CompoundTag();
        payload.m_128344_("v", (byte) VERSION);
        // Remember whether the stack had a tag at all so decode can drop an empty one again
        payload.m_128344_("h", (byte) (saved.m_128425_("tag", 10) ? 1 : 0));
        packState(result, tag, payload);
        CompoundTag data = new CompoundTag();
        for (int i = 0; i < OWN_KEYS.size(); i++) {
            String key = OWN_KEYS.get(i);
            // Extra keys are stored by their OWN_KEYS position, e.g. blade_tetra_module_schema at
            // position 10 is stored as "a".
            if (tag.m_128441_(key)) data.m_128365_(index(i), tag.m_128423_(key));
            tag.m_128473_(key);
        }
        if (!data.m_128456_()) payload.m_128365_("d", data);
        packModules(tag, payload);
        tag.m_128365_(KEY, payload);
        result.m_128365_("tag", tag);
        return result;
    }

    public static CompoundTag decode(CompoundTag saved) {
        if (!ITEM_ID.equals(saved.m_128461_("id"))) return saved;
        CompoundTag oldTag = saved.m_128469_("tag");
        CompoundTag payload = oldTag.m_128469_(KEY);
        // A stack without a payload, or with another version, is passed through untouched.
        if (payload.m_128445_("v") != VERSION) return saved;
        CompoundTag result = saved.m_6426_();
        CompoundTag tag = result.m_128469_("tag");
        tag.m_128473_(KEY);
        CompoundTag data = payload.m_128469_("d");
        for (int i = 0; i < OWN_KEYS.size(); i++) {
            if (data.m_128441_(index(i))) tag.m_128365_(OWN_KEYS.get(i), data.m_128423_(index(i)).m_6426_());
        }
        unpackModules(tag, payload);
        unpackState(result, tag, payload);
        // The tag is dropped only when the original stack had none and nothing was restored into
        // it, so a stack that was saved with an empty tag keeps that empty tag.
        if (payload.m_128445_("h") == 0 && tag.m_128456_()) result.m_128473_("tag");
        else result.m_128365_("tag", tag);
        return result;
    }

    /**
     * Stores the blade state once; when both the tag copy and the capability copy exist,
     * the tag copy is kept as a patch (changed keys) plus a list of removed keys.
     */
    private static void packState(CompoundTag saved, CompoundTag tag, CompoundTag payload) {
        CompoundTag caps = saved.m_128469_(CAPS);
        boolean hasTag = tag.m_128425_(STATE, 10);
        boolean hasCap = caps.m_128425_(PARENT, 10);
        // "f" records which copies existed: 1 for the tag copy, 2 for the capability copy, 3 for
        // both; decode recreates exactly those copies.
        payload.m_128344_("f", (byte) ((hasTag ? 1 : 0) | (hasCap ? 2 : 0)));
        if (!hasTag && !hasCap) return;
        // When both copies exist, the capability copy is the one stored in full and the tag copy
        // is expressed against it.
        CompoundTag base = hasCap ? caps.m_128469_(PARENT) : tag.m_128469_(STATE);
        payload.m_128365_("s", packKeys(base));
        if (hasTag && hasCap) {
            CompoundTag snapshot = tag.m_128469_(STATE);
            CompoundTag patch = new CompoundTag();
            ListTag removed = new ListTag();
            for (String key : snapshot.m_128431_()) {
                // Keys absent from base also land in the patch, because their value compares
                // unequal; e.g. base {a:1,b:2} and snapshot {a:1,b:3,c:4} give patch {b:3,c:4}.
                if (!snapshot.m_128423_(key).equals(base.m_128423_(key))) patch.m_128365_(key, snapshot.m_128423_(key));
            }
            for (String key : base.m_128431_()) {
                // Base keys the snapshot lacks are listed so decode can delete them; e.g. base
                // {a,b} and snapshot {a} give r ["b"].
                if (!snapshot.m_128441_(key)) removed.add(StringTag.m_129297_(key));
            }
            if (!patch.m_128456_()) payload.m_128365_("p", packKeys(patch));
            if (!removed.isEmpty()) payload.m_128365_("r", removed);
        }
        if (hasTag) tag.m_128473_(STATE);
        if (hasCap) {
            caps.m_128473_(PARENT);
            // The capability compound is removed entirely once emptying it leaves nothing, and
            // decode recreates it from the flags.
            if (caps.m_128456_()) saved.m_128473_(CAPS);
        }
    }

    private static void unpackState(CompoundTag saved, CompoundTag tag, CompoundTag payload) {
        int flags = payload.m_128445_("f");
        if ((flags & 3) == 0) return;
        CompoundTag state = unpackKeys(payload.m_128469_("s"));
        if ((flags & 2) != 0) {
            CompoundTag caps = saved.m_128469_(CAPS);
            // The capability copy receives its own copy of state because the patch below changes
            // state in place.
            caps.m_128365_(PARENT, state.m_6426_());
            saved.m_128365_(CAPS, caps);
        }
        if ((flags & 1) != 0) {
            CompoundTag patch = unpackKeys(payload.m_128469_("p"));
            for (String key : patch.m_128431_()) state.m_128365_(key, patch.m_128423_(key).m_6426_());
            // Type 8 reads "r" as a list of strings, matching the StringTags written by packState.
            for (Tag key : payload.m_128437_("r", 8)) state.m_128473_(key.m_7916_());
            tag.m_128365_(STATE, state);
        }
    }

    /** Replaces well-known state keys by their short index; other keys are kept under "u". */
    private static CompoundTag packKeys(CompoundTag source) {
        CompoundTag known = new CompoundTag();
        // Starting from a full copy and deleting each known key leaves exactly the keys that are
        // not in STATE_KEYS.
        CompoundTag unknown = source.m_6426_();
        for (int i = 0; i < STATE_KEYS.size(); i++) {
            String key = STATE_KEYS.get(i);
            if (source.m_128441_(key)) known.m_128365_(index(i), source.m_128423_(key).m_6426_());
            unknown.m_128473_(key);
        }
        CompoundTag result = new CompoundTag();
        if (!known.m_128456_()) result.m_128365_("k", known);
        if (!unknown.m_128456_()) result.m_128365_("u", unknown);
        return result;
    }

    private static CompoundTag unpackKeys(CompoundTag packed) {
        CompoundTag result = packed.m_128469_("u").m_6426_();
        CompoundTag known = packed.m_128469_("k");
        for (int i = 0; i < STATE_KEYS.size(); i++) {
            if (known.m_128441_(index(i))) result.m_128365_(STATE_KEYS.get(i), known.m_128423_(index(i)).m_6426_());
        }
        return result;
    }

    private static void packModules(CompoundTag tag, CompoundTag payload) {
        CompoundTag modules = new CompoundTag();
        for (int i = 0; i < SLOTS.size(); i++) {
            String slot = "slashblade/" + SLOTS.get(i);
            if (!tag.m_128425_(slot, 8)) continue;
            String module = tag.m_128461_(slot);
            // Only modules named under "slashblade/" are compacted, since decode rebuilds the
            // value by prefixing that text to the stored name.
            if (!module.startsWith("slashblade/")) continue;
            String name = module.substring("slashblade/".length());
            String materialKey = module + "_material";
            String material = tag.m_128461_(materialKey);
            // The material must start with the module name and "/" so it can be stored as the rest
            // alone; e.g. module "slashblade/guard" with material "guard/iron" is stored as m
            // "guard" and a "iron".
            if (!tag.m_128425_(materialKey, 8) || !material.startsWith(name + "/")) continue;
            // Only compact modules used by a single slot, since their material key is removed with them
            long references = SLOTS.stream().filter(s -> module.equals(tag.m_128461_("slashblade/" + s))).count();
            if (references != 1) continue;
            CompoundTag part = new CompoundTag();
            part.m_128359_("m", name);
            part.m_128359_("a", material.substring(name.length() + 1));
            if (tag.m_128441_(slot + ":settled")) {
                part.m_128365_("s", tag.m_128423_(slot + ":settled"));
                tag.m_128473_(slot + ":settled");
            }
            tag.m_128473_(slot);
            tag.m_128473_(materialKey);
            modules.m_128365_(index(i), part);
        }
        if (!modules.m_128456_()) payload.m_128365_("m", modules);
    }

    private static void unpackModules(CompoundTag tag, CompoundTag payload) {
        CompoundTag modules = payload.m_128469_("m");
        for (int i = 0; i < SLOTS.size(); i++) {
            // Type 10 checks for a compound entry; slots that were not compacted have no entry and
            // keep their keys in the tag as they were.
            if (!modules.m_128425_(index(i), 10)) continue;
            CompoundTag part = modules.m_128469_(index(i));
            String slot = "slashblade/" + SLOTS.get(i);
            String name = part.m_128461_("m");
            tag.m_128359_(slot, "slashblade/" + name);
            // The material key and value are rebuilt from the name, reversing the split done in
            // packModules.
            tag.m_128359_("slashblade/" + name + "_material", name + "/" + part.m_128461_("a"));
            if (part.m_128441_("s")) tag.m_128365_(slot + ":settled", part.m_128423_("s").m_6426_());
        }
    }

    /** Short base-36 key for a list position. */
    private static String index(int index) {
        // Gives "0" to "9" and then letters, e.g. 10 gives "a" and 23 gives "n".
        return Integer.toString(index, 36);
    }

    private BladeStackStorage() {}
}
