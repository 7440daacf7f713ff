// Stand-in for the modular-tool mod's AttributeHelper: merges, scales and collapses attribute modifiers.
package se.mickelus.tetra.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class AttributeHelper {
    private AttributeHelper() {}

    /** Every modifier of every map, in order, collapsed per attribute (null maps are skipped). */
    public static Multimap<Attribute, AttributeModifier> merge(Collection<Multimap<Attribute, AttributeModifier>> modifiers) {
        ArrayListMultimap<Attribute, AttributeModifier> all = ArrayListMultimap.create();
        for (Multimap<Attribute, AttributeModifier> map : modifiers) {
            if (map != null) all.putAll(map);
        }
        ArrayListMultimap<Attribute, AttributeModifier> result = ArrayListMultimap.create();
        for (Attribute attribute : all.keySet()) result.putAll(attribute, collapse(all.get(attribute)));
        return result;
    }

    /** A copy with every amount multiplied by the factor; null gives an empty map. */
    public static Multimap<Attribute, AttributeModifier> multiplyModifiers(Multimap<Attribute, AttributeModifier> modifiers, double multiplier) {
        ArrayListMultimap<Attribute, AttributeModifier> result = ArrayListMultimap.create();
        if (modifiers == null) return result;
        modifiers.forEach((attribute, modifier) -> result.put(attribute, new AttributeModifier(modifier.m_22209_(),
                modifier.m_22214_(), modifier.m_22218_() * multiplier, modifier.m_22217_())));
        return result;
    }

    /**
     * One modifier per operation, summing the amounts; the first modifier of each operation gives
     * the id and name.
     */
    public static Collection<AttributeModifier> collapse(Collection<AttributeModifier> modifiers) {
        Map<AttributeModifier.Operation, AttributeModifier> first = new EnumMap<>(AttributeModifier.Operation.class);
        Map<AttributeModifier.Operation, Double> sums = new EnumMap<>(AttributeModifier.Operation.class);
        for (AttributeModifier modifier : modifiers) {
            first.putIfAbsent(modifier.m_22217_(), modifier);
            sums.merge(modifier.m_22217_(), modifier.m_22218_(), Double::sum);
        }
        List<AttributeModifier> result = new ArrayList<>();
        for (Map.Entry<AttributeModifier.Operation, AttributeModifier> entry : first.entrySet()) {
            AttributeModifier source = entry.getValue();
            UUID id = source.m_22209_();
            result.add(new AttributeModifier(id, source.m_22214_(), sums.get(entry.getKey()), entry.getKey()));
        }
        return result;
    }
}
