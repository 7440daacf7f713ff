/*
 * Reads an OBJ model's text in one pass to decide whether a named blade's mesh has enough usable
 * geometry for a guard, and stays within the client's limits. analyze tracks three things: the
 * vertices, the distinct group names, and a triangle count that includes every face. The adapter's
 * blade and hilt group sets decide which faces are counted as blade or hilt, and only blade faces
 * widen a bounding box. After reading, the box becomes one length, and the resulting record
 * answers usable().
 */
package dev.velsario.forging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A server-side look at a named blade's OBJ, without the client's mesh classes: whether it has
 * geometry a guard can be taken from within the budget the client renders.
 *
 * @param bladeLength the blade's extent along the adapter's axis, or its longest extent for the
 *                    STANDARD adapter
 */
public record LegacyModelAnalysis(int triangles, int groups, int bladeFaces, int hiltFaces, float bladeLength) {
    /** The client refuses models beyond these. */
    private static final int MAX_TRIANGLES = 32_768;
    private static final int MAX_GROUPS = 2_048;

    /** A separate hilt, or a blade with length that the hilt can be cut from. */
    public boolean usable() {
        // Both limits are inclusive, so 32768 triangles pass and 32769 fail. Because && binds
        // tighter than ||, any hilt face is enough on its own; without one, a blade face and a
        // length above 0.001 are both needed.
        return triangles <= MAX_TRIANGLES && groups <= MAX_GROUPS
                && (hiltFaces > 0 || bladeFaces > 0 && bladeLength > 0.001F);
    }

    /**
     * Reads "v", "g"/"o" and "f" lines; faces with fewer than three vertices or an index out of
     * range are skipped but still count toward the budget. Reading stops once the budget is
     * passed. A malformed number throws NumberFormatException.
     */
    public static LegacyModelAnalysis analyze(Reader source, LegacyModelAdapter adapter) throws IOException {
        // An existing BufferedReader is used as it is rather than wrapped a second time.
        BufferedReader reader = source instanceof BufferedReader buffered ? buffered : new BufferedReader(source);
        List<float[]> vertices = new ArrayList<>();
        Set<String> groups = new HashSet<>();
        // The bounds start at the infinities so the first blade vertex sets both. With no blade
        // faces, max minus min is negative infinity, and the later Math.max with 0 turns that into
        // length 0.
        float[] min = { Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY };
        float[] max = { Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY };
        // Faces before any "g" or "o" line belong to group "", and they are classed only if an
        // adapter set contains "".
        String group = "";
        int triangles = 0, bladeFaces = 0, hiltFaces = 0;
        String line;
        // The budget is checked before each line, so the counts can overshoot by at most one line.
        // Once they do, reading stops and usable() reports false.
        while ((line = reader.readLine()) != null && triangles <= MAX_TRIANGLES && groups.size() <= MAX_GROUPS) {
            // A blank line splits into a single empty word, which falls to the default branch.
            String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "v" -> vertices.add(new float[] { Float.parseFloat(words[1]), Float.parseFloat(words[2]),
                        Float.parseFloat(words[3]) });
                case "g", "o" -> {
                    // The group name is the whole rest of the line, so "g blade tip" names "blade
                    // tip" and a bare "g" names "".
                    group = line.trim().substring(1).trim();
                    // A set is used, so a group named twice counts once toward MAX_GROUPS.
                    groups.add(group);
                }
                case "f" -> {
                    // A face with n vertices counts as n - 2 triangles. For example, "f 1 2 3 4"
                    // has five words and adds 2; a bare "f" still adds 1.
                    triangles += Math.max(1, words.length - 3);
                    boolean blade = adapter.bladeGroups().contains(group);
                    // A group listed in both adapter sets is classed as blade, because blade is
                    // tested first.
                    if (words.length < 4 || !blade && !adapter.hiltGroups().contains(group)) continue;
                    List<float[]> face = new ArrayList<>();
                    for (int i = 1; i < words.length; i++) {
                        // Only the vertex index before the first slash is used, so "3/1/2" reads
                        // as 3.
                        int index = Integer.parseInt(words[i].split("/")[0]);
                        // Negative indices count back from the last vertex read.
                        index = index < 0 ? vertices.size() + index : index - 1;
                        if (index < 0 || index >= vertices.size()) break;
                        face.add(vertices.get(index));
                    }
                    // A break on a bad index leaves the face short, and this check is what skips
                    // it.
                    if (face.size() != words.length - 1) continue;
                    if (!blade) {
                        hiltFaces++;
                        continue;
                    }
                    bladeFaces++;
                    for (float[] vertex : face) {
                        for (int axis = 0; axis < 3; axis++) {
                            min[axis] = Math.min(min[axis], vertex[axis]);
                            max[axis] = Math.max(max[axis], vertex[axis]);
                        }
                    }
                }
                default -> { }
            }
        }
        float length = 0F;
        for (int axis = 0; axis < 3; axis++) {
            // STANDARD takes the longest extent over all three axes; any other adapter uses only
            // its own axis. For extents 0.2, 3.5 and 0.1, STANDARD gives 3.5 and an adapter whose
            // axis ordinal is 0 gives 0.2.
            if (adapter == LegacyModelAdapter.STANDARD || axis == adapter.axis().ordinal()) {
                length = Math.max(length, max[axis] - min[axis]);
            }
        }
        // A NaN or infinite coordinate in the file can make the extent non-finite, and that is
        // reported as 0.
        return new LegacyModelAnalysis(triangles, groups.size(), bladeFaces, hiltFaces,
                Float.isFinite(length) ? length : 0F);
    }
}
