// Stand-in for the modular-tool mod's AspectData: the aspects (kinds of item) a variant gives, with levels.
package se.mickelus.tetra.module.data;

import java.util.HashMap;
import java.util.Map;

public class AspectData {
    public Map<String, Integer> levelMap = new HashMap<>();

    /** The level of the aspect, 0 when absent. */
    public int getLevel(String aspect) { return levelMap.getOrDefault(aspect, 0); }
}
