/*
 * Holds the battle data that a portable export carries: attributes, up to six sword moves with
 * their tick lengths, component effects and an optional fusion pair. from derives it from a
 * BladeExportSnapshot, and the constructor enforces schema 1 and the size, timing and fusion
 * limits. For a given combo root, supports says whether the profile applies and capabilities says
 * which portable capabilities it requires. The root identifiers live in the runtime's namespace.
 */
package dev.velsario.export;

import dev.velsario.combat.NativeFusionEngine;
import dev.velsario.combat.SealedFusionSources;
import dev.velsario.customstyle.CustomBladeLength;
import dev.velsario.customstyle.CustomStyleTimingPolicy;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

record ExportBattleProfile(
    int schema,
    List<BladeExportSnapshot.AttributeValue> attributes,
    List<Move> moves,
    BladeExportSnapshot.ComponentEffects effects,
    NativeFusionEngine.Pair fusion) {
  /**
   * RUNTIME_RANGE starts at RUNTIME_VERSION, and RESOURCE repeats that version in the jar name.
   */
  static final String RUNTIME_ID = "bt_export_runtime";
  static final String RUNTIME_VERSION = "1.8.3";
  static final String RUNTIME_RANGE = "[1.8.3,2)";
  static final String RESOURCE =
      "/META-INF/blade-export/bt-export-runtime-1.8.3.jar";

  static final ResourceLocation DANGAKU_ROOT = root("dangaku_root");
  static final ResourceLocation CUSTOM_ROOT = root("custom_root");
  static final ResourceLocation IAIDO_ROOT = root("iaido_root");
  static final ResourceLocation RENGEKI_ROOT = root("rengeki_root");

  record Move(ResourceLocation action, int minimumTicks) {}

  ExportBattleProfile(
      int schema,
      List<BladeExportSnapshot.AttributeValue> attributes,
      List<Move> moves,
      BladeExportSnapshot.ComponentEffects effects) {
    this(schema, attributes, moves, effects, null);
  }

  /**
   * The lists are copied after the size checks, so later changes to the caller's lists do not
   * reach the profile. Each move needs a timeline at the standard length and 1 to 40 minimum
   * ticks, whatever length from used.
   */
  ExportBattleProfile {
    if (schema != 1 || attributes.size() > 64 || moves.size() > 6) {
      throw new IllegalArgumentException("Unsupported battle profile size or schema");
    }
    if (fusion != null
        && (!SealedFusionSources.supports(fusion.releaseAbility())
            || !SealedFusionSources.supports(fusion.responseAbility()))) {
      throw new IllegalArgumentException("Invalid sealed fusion sources");
    }
    attributes = List.copyOf(attributes);
    moves = List.copyOf(moves);
    for (Move move : moves) {
      var timing = CustomStyleTimingPolicy.timing(move.action(), CustomBladeLength.STANDARD);
      if (timing == null
          || move.minimumTicks() < 1
          || move.minimumTicks() > 40) {
        throw new IllegalArgumentException("Unsupported portable sword move: " + move.action());
      }
    }
  }

  static ExportBattleProfile from(BladeExportSnapshot snapshot) {
    BladeExportSnapshot.CustomStyle swordStyle = snapshot.customStyle();
    // The fusion pair is kept only when StandaloneBladeExport.usesFusion accepts the snapshot;
    // otherwise it is null and no fusion capability is requested.
    var fusion = StandaloneBladeExport.usesFusion(snapshot) ? snapshot.fusion() : null;
    if (swordStyle == null) {
      return new ExportBattleProfile(1, snapshot.attributes(), List.of(), snapshot.componentEffects(), fusion);
    }
    // valueOf throws for a length name that is not a CustomBladeLength constant. Move ticks come
    // from that length's timeline, while the constructor rechecks each action against the standard
    // length.
    var length = CustomBladeLength.valueOf(swordStyle.length());
    return new ExportBattleProfile(
        1,
        snapshot.attributes(),
        swordStyle.actions().stream()
            .map(
                action -> {
                  var timing = CustomStyleTimingPolicy.timing(action, length);
                  if (timing == null) {
                    throw new IllegalArgumentException("Missing portable timeline for: " + action);
                  }
                  return new Move(action, timing.effectiveTicks());
                })
            .toList(),
        snapshot.componentEffects(),
        fusion);
  }

  /**
   * A profile without moves fits the three built-in roots, and one with moves fits only the custom
   * root.
   */
  boolean supports(ResourceLocation combo) {
    if (moves.isEmpty()) {
      return IAIDO_ROOT.equals(combo) || RENGEKI_ROOT.equals(combo) || DANGAKU_ROOT.equals(combo);
    }
    return CUSTOM_ROOT.equals(combo);
  }

  /**
   * Each flag is derived from the profile; a drawBonus of 0.0 leaves the draw flag off, and a
   * non-null fusion requests the fusion capability.
   */
  List<String> capabilities(ResourceLocation combo) {
    if (effects.unsupported()) {
      throw new IllegalArgumentException(
          "Unportable Tetra component effects cannot be certified");
    }
    return PortableCapabilityCatalog.forShape(
        combo.toString(),
        !attributes.isEmpty(),
        moves.size(),
        effects.drawBonus() > 0.0,
        effects.spiritBonus() > 0.0,
        effects.heavyPommel(),
        effects.rankDivisor() > 0,
        effects.guardReduction() > 0.0f,
        effects.precisionHabaki(),
        effects.reinforcedHabaki(),
        effects.saltyFish(),
        fusion != null);
  }

  private static ResourceLocation root(String name) {
    return ResourceLocation.fromNamespaceAndPath(RUNTIME_ID, name);
  }
}
