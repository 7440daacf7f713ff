/*
 * Turns slashblade parts made of the named blade ingot into concrete stats that depend on the
 * legacy source recorded for that part. Templates gathered by register are looked up by resolve,
 * which takes an attack value from a stored snapshot or the source's base attack, builds a stock
 * material from NamedMaterialStats, combines it with the template and caches the result. capture
 * and migrate write the source and snapshot that resolve reads, and clearTemplates empties both
 * templates and cache.
 */
package dev.velsario.forging;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import dev.velsario.item.NamedBladeIngotItem;

import java.util.Arrays;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import se.mickelus.tetra.data.DataManager;
import se.mickelus.tetra.items.modular.IModularItem;
import se.mickelus.tetra.module.data.AspectData;
import se.mickelus.tetra.module.data.EffectData;
import se.mickelus.tetra.module.data.MaterialData;
import se.mickelus.tetra.module.data.MaterialVariantData;
import se.mickelus.tetra.module.data.ToolData;
import se.mickelus.tetra.module.data.UniqueVariantData;
import se.mickelus.tetra.module.data.VariantData;
import se.mickelus.tetra.properties.AttributeHelper;

/**
 * Resolves named blade ingot variants into concrete stats based on the legacy source stored on the item.
 */
public final class NamedBladeMaterial {
    public static final String KEY = "named_blade_ingot";
    private static final ResourceLocation MATERIAL = new ResourceLocation("tetra", "named_blade/ingot");
    /**
     * Keys are a template key with KEY appended, the same string a module's _material tag holds,
     * e.g. katana_blade/named_blade_ingot.
     */
    private static final Map<String, MaterialVariantData> TEMPLATES = new ConcurrentHashMap<>();
    /**
     * Keyed by template, material data and attack, so all blades with equal attack share one
     * entry; at most 512 are kept.
     */
    private static final Cache<ResolvedKey, VariantData> RESOLVED = CacheBuilder.newBuilder().maximumSize(512).build();

    private record ResolvedKey(MaterialVariantData template, MaterialData material, double attack) {}

    public static boolean supportedSlot(String prefix) {
        return NamedLegacyImprintStorage.partForSlot(prefix) != null;
    }

    /**
     * Accepts any key ending in /named_blade_ingot; the part before the slash is not checked here.
     */
    public static boolean namedVariant(String key) {
        return key != null && key.endsWith("/" + KEY);
    }

    public static void clearTemplates() {
        TEMPLATES.clear();
        RESOLVED.invalidateAll();
    }

    /**
     * The key relies on variant.key ending in a slash: katana_blade/ becomes
     * katana_blade/named_blade_ingot, which namedVariant accepts and migrate writes.
     */
    public static void register(MaterialVariantData variant) {
        for (ResourceLocation material : variant.materials) {
            if (material.m_135827_().equals("tetra") && material.m_135815_().equals("named_blade/")) {
                TEMPLATES.put(variant.key + KEY, variant);
            }
        }
    }

    /**
     * Keeps only display fields and gives empty attributes, tools, effects and aspects, because
     * real stats exist only once an item's source is known.
     */
    public static VariantData catalogPreview(VariantData base) {
        if (!namedVariant(base.key)) {
            return base;
        }
        VariantData unique = new UniqueVariantData();
        unique.key = base.key;
        unique.category = base.category;
        unique.glyph = base.glyph;
        unique.models = base.models;
        unique.namePriority = base.namePriority;
        unique.prefixPriority = base.prefixPriority;
        unique.tags = base.tags;
        unique.rarity = base.rarity;
        unique.attributes = com.google.common.collect.ArrayListMultimap.create();
        unique.tools = new ToolData();
        unique.effects = new EffectData();
        unique.aspects = new AspectData();
        return unique;
    }

    public static void clearReplacedSource(ItemStack sword, String slot) {
        String part = NamedLegacyImprintStorage.partForSlot(slot);
        if (part == null || sword.m_41783_() == null) {
            return;
        }
        CompoundTag tag = sword.m_41783_();
        boolean cleared = NamedLegacyImprintStorage.clearSource(tag, part);
        // The slot tag names the module, and its _material tag shows whether a named variant is
        // still fitted; the identifier is refreshed in that case or when a stored source was
        // removed.
        if (cleared || namedVariant(tag.m_128461_(tag.m_128461_(slot) + "_material"))) {
            IModularItem.updateIdentifier(sword);
        }
    }

    public static VariantData resolve(ItemStack blade, String module, String slot, VariantData variant) {
        if (blade == null || blade.m_41783_() == null || !supportedSlot(slot)
                || !namedVariant(blade.m_41783_().m_128461_(module + "_material"))) {
            return variant;
        }
        String part = NamedLegacyImprintStorage.partForSlot(slot);
        double attack;
        // A stored snapshot wins over the source id; with neither available the variant is
        // returned unchanged.
        OptionalDouble snapshot = NamedLegacyImprintStorage.snapshotAttack(blade, part);
        if (snapshot.isPresent()) {
            attack = snapshot.getAsDouble();
        } else {
            LegacyImprintKind source = NamedBladeIngotItem.sourceFromId(NamedLegacyImprintStorage.sourceId(blade, part));
            if (source == null) return variant;
            attack = source.baseAttack();
        }
        MaterialVariantData template = TEMPLATES.get(blade.m_41783_().m_128461_(module + "_material"));
        MaterialData material = DataManager.instance.materialData.getData(MATERIAL);
        if (template == null || material == null) {
            return variant;
        }
        // Built only after both lookups succeed; a hit skips rebuilding the stats.
        ResolvedKey key = new ResolvedKey(template, material, attack);
        VariantData cached = RESOLVED.getIfPresent(key);
        if (cached != null) {
            return cached;
        }
        NamedMaterialStats stats = NamedMaterialStats.of(attack);
        MaterialData stock = material.shallowCopy();
        stock.primary = (float) stats.attack();
        stock.secondary = (float) stats.secondary();
        stock.tertiary = (float) stats.tertiary();
        stock.durability = stats.durability();
        stock.magicCapacity = stats.capacity();
        stock.integrityCost = stats.integrityCost();
        stock.integrityGain = stats.integrityGain();
        // Tool level and efficiency are the same for every source; only the other stats follow the
        // attack value.
        stock.toolLevel = 3;
        stock.toolEfficiency = 4.0F;

        VariantData resolved = template.combine(stock);
        // Attack damage modifiers are collapsed into a single entry.
        Multimap<Attribute, AttributeModifier> modified = AttributeHelper.merge(Arrays.asList(template.attributes,
                stock.attributes, AttributeHelper.multiplyModifiers(template.extract.primaryAttributes, stock.primary),
                AttributeHelper.multiplyModifiers(template.extract.secondaryAttributes, stock.secondary),
                AttributeHelper.multiplyModifiers(template.extract.tertiaryAttributes, stock.tertiary)));
        // Only attack damage is taken from the merged list of template, stock and scaled extracted
        // modifiers; other attributes stay as combine produced them.
        ArrayListMultimap<Attribute, AttributeModifier> collapsed = ArrayListMultimap.create(resolved.attributes);
        collapsed.replaceValues(Attributes.f_22281_, AttributeHelper.collapse(modified.get(Attributes.f_22281_)));
        resolved.attributes = collapsed;
        // Later calls with the same key return this same instance.
        RESOLVED.put(key, resolved);
        return resolved;
    }

    public static boolean capture(ItemStack sword, String slot, ItemStack[] materials) {
        String part = NamedLegacyImprintStorage.partForSlot(slot);
        if (part == null || sword == null || sword.m_41783_() == null) {
            return false;
        }
        CompoundTag tag = sword.m_41783_();
        String key = tag.m_128461_(slot);
        // Only a module whose material is the named ingot accepts a source.
        if (!namedVariant(tag.m_128461_(key + "_material"))) {
            return false;
        }
        if (materials != null) {
            for (ItemStack material : materials) {
                String id = NamedBladeIngotItem.sourceId(material);
                // Falls back to the raw ingot source tag for a stack that passes m_41619_.
                if (id == null && material != null && material.m_41619_() && material.m_41783_() != null) {
                    id = material.m_41783_().m_128461_("blade_tetra_ingot_source");
                }
                LegacyImprintKind kind = NamedBladeIngotItem.sourceFromId(id);
                // The first material with a known kind decides the result, returning false when
                // neither putSource nor putSnapshot reports a change.
                if (kind != null) {
                    boolean changed = NamedLegacyImprintStorage.putSource(tag, part, kind.id());
                    changed |= NamedLegacyImprintStorage.putSnapshot(sword, part, kind);
                    if (changed) {
                        IModularItem.updateIdentifier(sword);
                    }
                    return changed;
                }
            }
        }
        return false;
    }

    /** Converts legacy and fox parts into named blade ingot variants. */
    public static boolean migrate(ItemStack blade) {
        CompoundTag root = blade.m_41783_();
        if (root == null) return false;
        boolean changed = false;
        // A fox blade is skipped because the fox branch excludes the blade part.
        for (String part : new String[] { "blade", "saya", "tsuba" }) {
            String slot = "slashblade/" + part;
            String old = root.m_128461_(slot);
            LegacyImprintKind kind;
            // Legacy modules take their kind from the snapshot, else the source id; fox saya and
            // tsuba use a black or white material suffix, and any other fox material leaves the
            // part alone.
            if (old.equals("slashblade/legacy_" + part)) {
                kind = NamedLegacyImprintStorage.snapshot(blade, part);
                if (kind == null) {
                    kind = NamedBladeIngotItem.sourceFromId(NamedLegacyImprintStorage.sourceId(blade, part));
                }
            } else if (old.equals("slashblade/fox_" + part) && !part.equals("blade")) {
                String material = root.m_128461_(old + "_material");
                kind = material.equals("fox_" + part + "/black") ? LegacyImprintKind.BLACK_FOX
                        : material.equals("fox_" + part + "/white") ? LegacyImprintKind.WHITE_FOX : null;
            } else {
                continue;
            }
            if (kind == null) {
                continue;
            }
            String newName = switch (part) {
                case "blade" -> "katana_blade";
                case "saya" -> "basic_saya";
                default -> "simple_tsuba";
            };
            String newSlot = "slashblade/" + newName;
            // Skip parts whose old module carries data besides its material.
            if (root.m_128431_().stream().anyMatch(candidate -> candidate.startsWith(old + "_")
                    && !candidate.equals(old + "_material"))) {
                continue;
            }
            // Example: slashblade/legacy_saya becomes module slashblade/basic_saya with material
            // basic_saya/named_blade_ingot, the old material key is removed, and the kind is
            // stored as the saya's source and snapshot.
            root.m_128359_(slot, newSlot);
            root.m_128359_(newSlot + "_material", newName + "/" + KEY);
            root.m_128473_(old + "_material");
            NamedLegacyImprintStorage.putSource(root, part, kind.id());
            NamedLegacyImprintStorage.putSnapshot(blade, part, kind);
            changed = true;
        }
        return changed;
    }

    private NamedBladeMaterial() {}
}
