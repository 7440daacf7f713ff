/*
 * Groups a Wavefront model's faces by group name, under group and triangle budgets, and selects
 * base and luminous layers for the blade, hilt and sheath through the rules. The constructor picks
 * a long axis, a width axis and a reversal to build the frame. It then estimates the cut where
 * blade meets hilt, from an explicit anchor, a separate hilt, the sheath edge or the calibration
 * profile, and keeps the cut only when it is credible. geometry returns layers per component and
 * state, clipping blade faces at the cut to form the blade and a derived hilt. anchor builds a
 * placement frame for a component's faces from the same shared fields.
 */
package dev.velsario.client;

import dev.velsario.forging.LegacyCalibrationProfile;
import dev.velsario.forging.LegacyModelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class LegacySourceMesh {
  /**
   * Counts fan triangles across all groups, with each face of n vertices counting n - 2 and at
   * least 1; the limit is checked after every face, so an oversized model fails early.
   */
  static final int MAX_TRIANGLES = 32768;

  enum Component {
    BLADE,
    HILT,
    SAYA;

    /**
     * Gives blade, hilt or saya, which is combined with suffixes into rule keys such as
     * blade_anchor or a state prefix.
     */
    String key() {
      return name().toLowerCase(Locale.ROOT);
    }
  }

  record Layers(List<Face> base, List<Face> luminous) {
    static final Layers EMPTY = new Layers(List.of(), List.of());
    /**
     * Measurements use the base faces and fall back to the luminous faces only when the base is
     * empty.
     */
    List<Face> reference() { return base.isEmpty() ? luminous : base; }
    boolean empty() { return base.isEmpty() && luminous.isEmpty(); }
  }

  /**
   * Holds the faces that pass validFace, keyed by group name, with groups of the same name merged
   * into one list; faces that fail validFace still count toward the triangle budget.
   */
  private final Map<String, List<Face>> groups = new HashMap<>();
  final LegacyModelRules rules;
  final LegacyMeshFrame frame;
  final LegacyCalibrationProfile profile;
  /**
   * Coordinate along the frame's longitudinal axis that separates blade from hilt, or positive
   * infinity when no plausible cut was found, which disables clipping.
   */
  final float cut;
  final boolean separateHilt;
  final boolean reliableHilt;
  final boolean ambiguousBlade;
  private final Layers blade, hilt, saya;

  LegacySourceMesh(
      WavefrontObject source, LegacyModelRules rules, LegacyCalibrationProfile supplied) {
    this.rules = rules;
    int triangles = 0;
    if (source.groupObjects == null || source.groupObjects.size() > 2_048) {
      throw new IllegalArgumentException("model group budget");
    }
    for (var group : source.groupObjects) {
      if (group == null || group.name == null || group.faces == null) continue;
      // The list is created before its faces are checked, so a group whose faces are all invalid
      // still maps to an empty list.
      var valid = groups.computeIfAbsent(group.name, ignored -> new ArrayList<>());
      for (var face : group.faces) {
        if (face == null || face.vertices == null) continue;
        // A triangle counts 1 and a quad counts 2, while a face with fewer than three vertices
        // still counts 1.
        triangles += Math.max(1, face.vertices.length - 2);
        if (triangles > MAX_TRIANGLES) throw new IllegalArgumentException("model triangle budget");
        if (RuntimeWavefrontViewFactory.validFace(face)) valid.add(face);
      }
    }
    blade = layers("blade", rules.legacy().bladeGroups(), List.of("blade_luminous"));
    hilt = layers("hilt", rules.legacy().hiltGroups(), List.of("handle_luminous"));
    saya = layers("saya", rules.legacy().sayaGroups(), List.of("sheath_luminous"));
    // A hilt counts as separate as soon as any hilt or hilt luminous group has faces.
    separateHilt = !hilt.empty();
    // Axis inference prefers the blade, then the sheath, then the hilt.
    var reference =
        !blade.empty() ? blade.reference() : !saya.empty() ? saya.reference() : hilt.reference();
    var axis = rules.explicitAxis();
    if (axis == null) axis = dominantAxis(reference);
    // Default width axis: X gives Y, Y gives Z, and any other axis gives X.
    var suppliedWidth =
        axis == LegacyModelAdapter.Axis.X
            ? LegacyModelAdapter.Axis.Y
            : axis == LegacyModelAdapter.Axis.Y
                ? LegacyModelAdapter.Axis.Z
                : LegacyModelAdapter.Axis.X;
    var widthAxis = rules.axis("width_axis", suppliedWidth);
    // A width axis equal to the long axis would give a degenerate frame, so the default is used
    // instead.
    if (widthAxis == axis) widthAxis = suppliedWidth;
    // This unreversed frame serves only to infer reversal.
    var orientation = LegacyMeshFrame.cardinal(axis, false, widthAxis);
    Boolean reversed = rules.reversed();
    // Precedence: a profile with revision above zero overrides the rule; otherwise a flipped
    // profile fills in only an absent rule; otherwise the reversal is inferred.
    if (supplied.revision() > 0L || reversed == null && supplied.flipped())
      reversed = supplied.flipped();
    if (reversed == null) reversed = inferReversal(orientation);
    frame = LegacyMeshFrame.cardinal(axis, reversed, widthAxis);
    // frame must be assigned before this point, because credibleGuard below reads its rotation.
    var bladeSpan = frame.span(blade.reference());
    var explicitGuard = rules.point("blade_anchor");
    // Starting estimate taken from the profile: the smaller of tsubaMin and tsukaMin, placed on
    // the blade span through at.
    float correctedGuard = bladeSpan.at(Math.min(supplied.tsubaMin(), supplied.tsukaMin()));
    boolean authoredBladeGroups =
        rules.json().has("blade_groups") || rules.json().has("blade_luminous_groups");
    boolean explicitCalibration =
        explicitGuard != null || supplied.revision() > 0L || rules.legacy().tsubaCenter() != null;
    // The cut is only trusted with calibration, a separate hilt or a recognisable guard.
    boolean credibleReference = explicitCalibration || separateHilt || credibleGuard(bladeSpan);
    if (explicitGuard != null) {
      correctedGuard = frame.along(new Vertex(explicitGuard.x, explicitGuard.y, explicitGuard.z));
    } else if (separateHilt) {
      // With a separate hilt the cut sits at the hilt's near edge.
      var separation = frame.span(hilt.reference());
      if (separation.valid()) correctedGuard = separation.min();
    } else if (!explicitCalibration && credibleReference && !saya.empty()) {
      // Snap to the sheath's upper edge when it lies close to the estimated cut.
      var sheathReference = frame.span(saya.reference());
      // Tolerance is 3.5% of blade length; for a blade 40 long, the sheath top must lie within 1.4
      // of the estimate.
      if (Math.abs(sheathReference.max() - correctedGuard) < bladeSpan.length() * 0.035F) {
        correctedGuard = sheathReference.max();
      }
    }
    // Without a separate hilt, the cut must fall strictly between 48% and 98% along the blade
    // span.
    boolean plausibleCut =
        bladeSpan.valid()
            && credibleReference
            && (separateHilt
                || correctedGuard > bladeSpan.at(0.48F) && correctedGuard < bladeSpan.at(0.98F));
    reliableHilt =
        separateHilt || plausibleCut && rules.splitHilt() && (!authoredBladeGroups || explicitCalibration);
    // Blade faces with neither a plausible cut nor authored blade groups make geometry return no
    // blade.
    ambiguousBlade = !blade.empty() && !plausibleCut && !authoredBladeGroups;
    // When blade groups are authored, a cut is applied only with calibration or a separate hilt,
    // because authored groups may already exclude the hilt.
    cut =
        plausibleCut && (!authoredBladeGroups || explicitCalibration || separateHilt)
            ? correctedGuard
            : Float.POSITIVE_INFINITY;
    profile = supplied;
  }

  private Layers layers(String key, List<String> defaults, List<String> luminous) {
    // Base names come from key_groups and default to the non-luminous defaults; luminous names
    // come from key_luminous_groups and default to the given names plus any default ending in
    // _luminous, de-duplicated in order.
    var normal =
        rules.groups(
            key + "_groups",
            defaults.stream().filter(name -> !name.endsWith("_luminous")).toList());
    LinkedHashSet<String> defaultLuminous = new LinkedHashSet<>(luminous);
    defaults.stream().filter(name -> name.endsWith("_luminous")).forEach(defaultLuminous::add);
    var declared = rules.groups(key + "_luminous_groups", List.copyOf(defaultLuminous));
    // Luminous groups already used by the base layer are skipped.
    var glow = declared.stream().filter(name -> !normal.contains(name)).toList();
    return new Layers(faces(normal), faces(glow));
  }

  private List<Face> faces(List<String> names) {
    // A single name returns the list stored in groups itself, so callers must not modify it.
    if (names.size() == 1) return groups.getOrDefault(names.get(0), List.of());
    List<Face> result = new ArrayList<>();
    for (var name : names) result.addAll(groups.getOrDefault(name, List.of()));
    return result;
  }

  /**
   * Tries each axis with an unreversed frame and keeps the longest finite span; ties keep the
   * earlier axis, and when no axis gives a finite positive length the result is X.
   */
  private static LegacyModelAdapter.Axis dominantAxis(List<Face> faces) {
    var best = LegacyModelAdapter.Axis.X;
    float span = 0F;
    for (var candidate : LegacyModelAdapter.Axis.values()) {
      var widthAxis = candidate == LegacyModelAdapter.Axis.X
          ? LegacyModelAdapter.Axis.Y
          : LegacyModelAdapter.Axis.X;
      float length = LegacyMeshFrame.cardinal(candidate, false, widthAxis).span(faces).length();
      if (Float.isFinite(length) && length > span) {
        span = length;
        best = candidate;
      }
    }
    return best;
  }

  private boolean inferReversal(LegacyMeshFrame forward) {
    // Guesses the orientation from where the hilt or sheath lies relative to the blade;
    // without such evidence the forward orientation is kept.
    var blade = forward.span(this.blade.reference());
    if (!blade.valid()) return false;
    var hilt = forward.span(this.hilt.reference());
    // geometry treats everything above the cut as hilt, so a hilt centre below the blade centre on
    // the forward axis means the frame must be reversed.
    if (hilt.valid()) return hilt.at(0.5F) < blade.at(0.5F);
    var sheath = forward.span(saya.reference());
    return sheath.valid() && sheath.max() > blade.at(0.88F) && sheath.min() > blade.at(0.08F);
  }

  private boolean credibleGuard(LegacyMeshFrame.Span span) {
    if (!span.valid()) return false;
    // Compares the width of the blade's middle section with that of its rear section.
    var inverse = new Quaternionf(frame.rotation()).conjugate();
    var point = new Vector3f();
    float middleMin = Float.POSITIVE_INFINITY, middleMax = Float.NEGATIVE_INFINITY;
    float rearMin = Float.POSITIVE_INFINITY, rearMax = Float.NEGATIVE_INFINITY;
    for (var face : blade.reference()) for (var vertex : face.vertices) {
      inverse.transform(point.set(vertex.x, vertex.y, vertex.z));
      // For a span starting at 0 with length 10, a vertex at x = 5 gives 0.5 and falls in the
      // middle band.
      float fraction = (point.x - span.min()) / span.length();
      if (fraction >= 0.18F && fraction <= 0.62F) {
        middleMin = Math.min(middleMin, point.z);
        middleMax = Math.max(middleMax, point.z);
      } else if (fraction > 0.62F && fraction < 0.96F) {
        rearMin = Math.min(rearMin, point.z);
        rearMax = Math.max(rearMax, point.z);
      }
    }
    // A guard shows as a rear section markedly wider than the middle.
    return Float.isFinite(middleMin) && rearMax - rearMin > Math.max(0.001F, (middleMax - middleMin) * 1.4F);
  }

  Layers geometry(Component part, String state) {
    // A state of damaged with part HILT checks damaged_hilt_groups and
    // damaged_hilt_luminous_groups.
    var prefix = state + "_" + part.key();
    if (rules.json().has(prefix + "_groups") || rules.json().has(prefix + "_luminous_groups")) {
      // Authored per-state layers have no defaults, so only the listed groups are used, and they
      // are never clipped.
      return layers(prefix, List.of(), List.of());
    }
    if (part == Component.SAYA) return saya;
    if (part == Component.HILT) {
      if (separateHilt) return hilt;
      // A hilt derived from the blade is the part above the cut, produced only when the cut is
      // finite and reliableHilt is set.
      if (!reliableHilt || !Float.isFinite(cut)) return Layers.EMPTY;
      return new Layers(
          clip(blade.base, cut, Float.POSITIVE_INFINITY),
          clip(blade.luminous, cut, Float.POSITIVE_INFINITY));
    }
    if (ambiguousBlade) return Layers.EMPTY;
    // These two states default to groups named after the state itself and to the state name plus
    // _luminous.
    var source =
        state.equals("blade_damaged") || state.equals("blade_fragment")
            ? layers(state + "_blade", List.of(state), List.of(state + "_luminous"))
            : blade;
    if (!Float.isFinite(cut)) return source;
    return new Layers(
        clip(source.base, Float.NEGATIVE_INFINITY, cut),
        clip(source.luminous, Float.NEGATIVE_INFINITY, cut));
  }

  List<Face> clip(List<Face> source, float minimum, float maximum) {
    // Faces are measured by their longitudinal coordinate in the current frame, between the two
    // bounds.
    return LegacyFaceClipper.clip(source, frame.longitudinal()::coordinate, minimum, maximum);
  }

  boolean hasExplicitIcon(Component part, String state) {
    var prefix = state + "_" + part.key();
    // Same test as the per-state override in geometry.
    return rules.json().has(prefix + "_groups") || rules.json().has(prefix + "_luminous_groups");
  }

  /**
   * Returns null when there is no geometry and no explicit point, when the sheath lies too far
   * from the blade root, or when a direction is zero or parallel to the width axis.
   */
  LegacyMeshFrame anchor(Component part, List<Face> faces, Vector3f bladeRoot) {
    var explicitPoint = rules.point(part.key() + "_anchor");
    var explicitDirection = rules.point(part.key() + "_direction");
    var span = frame.span(faces);
    if (!span.valid() && explicitPoint == null) return null;
    if (explicitPoint == null && part == Component.HILT) explicitPoint = rules.point("blade_anchor");
    if (explicitPoint == null) {
      // Without an explicit point, the hilt anchors at its near end and the blade and sheath at
      // their far end.
      float station = part == Component.HILT ? span.min() : span.max();
      if (part == Component.SAYA && bladeRoot != null) {
        // The sheath snaps to the blade root only when it lies close to it.
        float rootStation = frame.direction().dot(bladeRoot);
        float gap = Math.abs(rootStation - station);
        // For a sheath span 20 long, a gap above 3.6 from the blade root gives no anchor.
        if (gap > span.length() * 0.18F) return null;
        station = Math.min(station, rootStation);
      }
      // The point is taken from a slice 6% of the span length wide, with a minimum width of 0.001.
      explicitPoint = frame.section(faces, station, Math.max(.001F, span.length() * .06F));
    }
    if (explicitPoint == null) return null;
    if (part == Component.SAYA && explicitDirection == null) {
      // The sheath direction runs from a slice a quarter of the way along to the anchor, and is
      // accepted only within about 20 degrees of the frame direction (cosine above 0.94).
      var rear = frame.section(faces, span.at(0.25F), span.length() * 0.12F);
      if (rear != null) {
        var derived = new Vector3f(explicitPoint).sub(rear);
        if (derived.lengthSquared() > 1.0e-6F && derived.normalize().dot(frame.direction()) > 0.94F) {
          explicitDirection = derived;
        }
      }
    }
    if (explicitDirection == null) return frame.at(explicitPoint);
    // A zero cross product with the width axis means the direction cannot define a frame.
    if (explicitDirection.lengthSquared() < 1.0e-6F
        || new Vector3f(explicitDirection).normalize().cross(frame.width()).lengthSquared() < 1.0e-6F)
      return null;
    return LegacyMeshFrame.of(explicitPoint, explicitDirection, frame.width());
  }
}
