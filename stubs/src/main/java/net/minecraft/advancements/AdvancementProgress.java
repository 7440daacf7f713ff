// Stand-in for Minecraft's AdvancementProgress: which criteria of an advancement a player has done.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> required;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(Set<String> required) { this.required = Set.copyOf(required); }

    /** Every criterion done (and at least one exists). */
    public boolean m_8193_() { return !required.isEmpty() && done.containsAll(required); }

    /** Marks the criterion done; false if unknown or already done. */
    public boolean grantProgress(String criterion) { return required.contains(criterion) && done.add(criterion); }
}
