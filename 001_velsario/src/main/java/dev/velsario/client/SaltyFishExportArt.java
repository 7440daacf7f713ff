/*
 * Bakes a Salty Fish blade stack into one exported model and one texture atlas. bake reads the
 * base mesh and resolves the optional blade and saya fittings and any inherited named parts. It
 * then lays the stock atlas, the fitting textures and one tile per distinct named-part texture
 * side by side in a new atlas. For each target group it remaps the stock, fitting, guard and
 * mounted named-part faces onto that atlas through a pose, and puts luminous faces in their own
 * group. The result carries the serialized model, the atlas bytes, the resource ids read and the
 * named inputs for each part.
 */
package dev.velsario.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.NamedLegacyParts;
import dev.velsario.item.SaltyFishParts;
import dev.velsario.visual.MaterialAppearance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class SaltyFishExportArt {
   /**
    * Groups rebuilt by the per-target loop; stock groups named here or recognized as icons are not
    * copied through unchanged at the end.
    */
   private static final List<String> TARGETS = List.of(
      "blade", "blade_damaged", "blade_fragment", "sheath",
      "item_blade", "item_bladens", "item_damaged"
   );

   /**
    * Throws IOException when a resource can't be read, the atlas is over budget, guard geometry is
    * missing, a blade or sheath mount can't be planned, or a required group is absent.
    */
   public static SaltyFishExportArt.Bake bake(ItemStack stack, ResourceLocation baseMeshId, ResourceManager resources) throws IOException {
      WavefrontObject foundation = read(resources, baseMeshId);
      // stock is the base mesh reshaped for the stack's guard profile; foundation stays as read
      // and is what icon framing, cover limits and mount planning measure.
      WavefrontObject stock = ForgedGuardModel.forProfile(foundation, MaterialAppearance.fromStack(stack).tsubaProfile());
      Fitting blade = fitting(resources, stack, SaltyFishParts.blade(stack), "blade");
      Fitting saya = fitting(resources, stack, SaltyFishParts.saya(stack), "saya");
      LegacyImprintKind changedGuard = NamedLegacyParts.fromStack(stack).tsuba();
      // A guard named on the stack takes precedence over the salvaged guard.
      LegacyImprintKind guard = changedGuard != null ? changedGuard : SaltyFishParts.salvagedGuard(stack);
      // Named blade and saya parts are inherited only where no fitting of that kind exists, so a
      // fitting replaces them.
      LegacyImprintKind inheritedBlade = blade == null ? NamedLegacyParts.bladeFromStack(stack) : null;
      LegacyImprintKind inheritedSaya = saya == null ? NamedLegacyParts.fromStack(stack).saya() : null;
      // Insertion order tsuba, blade, saya fixes the order in which changed textures are placed in
      // the atlas.
      LinkedHashMap<String, LegacyImprintKind> changed = new LinkedHashMap<>();
      if (guard != null) {
         changed.put("tsuba", guard);
      }
      if (inheritedBlade != null) {
         changed.put("blade", inheritedBlade);
      }
      if (inheritedSaya != null) {
         changed.put("saya", inheritedSaya);
      }
      LinkedHashMap<String, List<ResourceLocation>> mutationSources = new LinkedHashMap<>();
      for (Map.Entry<String, LegacyImprintKind> entry : changed.entrySet()) {
         mutationSources.put(entry.getKey(), NamedBladeExportAssembler.sourceInputs(resources, entry.getValue()));
      }
      List<ResourceLocation> sources = new ArrayList<>();
      LinkedHashMap<ResourceLocation, NativeImage> changedImages = new LinkedHashMap<>();
      // The try closes the stock, blade and saya images; named-part images live in changedImages
      // and are closed in the finally.
      try (
         NativeImage stockImage = NativeImage.m_85058_(new ByteArrayInputStream(MaterialTextureManager.bakeCombinedAtlas(stack, resources)));
         NativeImage bladeImage = texture(resources, blade, sources);
         NativeImage sayaImage = texture(resources, saya, sources);
      ) {
         // Tiles are packed left to right: stock 256 wide, blade 64 and saya 32 give bladeX 256,
         // sayaX 320 and width 352, and named textures then start at x 352. An absent fitting
         // takes no width.
         int bladeX = stockImage.m_84982_();
         int sayaX = bladeX + (bladeImage == null ? 0 : bladeImage.m_84982_());
         int width = sayaX + (sayaImage == null ? 0 : sayaImage.m_84982_());
         int height = Math.max(
            stockImage.m_85084_(), Math.max(bladeImage == null ? 0 : bladeImage.m_85084_(), sayaImage == null ? 0 : sayaImage.m_85084_())
         );
         LinkedHashMap<ResourceLocation, NamedBladeExportAssembler.Tile> tiles = new LinkedHashMap<>();
         for (LegacyImprintKind kind : changed.values()) {
            ResourceLocation textureId = kind.texture();
            // Parts that share a texture get a single tile, so that texture's width is added once.
            if (!changedImages.containsKey(textureId)) {
               NativeImage image = texture(resources, textureId);
               changedImages.put(textureId, image);
               tiles.put(textureId, tile(image, width));
               width += image.m_84982_();
               height = Math.max(height, image.m_85084_());
            }
         }
         // The sides and the area are capped separately: 4096 by 4096 passes the side checks but
         // its 16777216 pixels fail the area cap of 8388608.
         if (width > 4096 || height > 4096 || (long)width * (long)height > 8388608L) {
            throw new IOException("Salty Fish atlas exceeds budget");
         }
         try (NativeImage atlas = new NativeImage(width, height, true)) {
            NamedBladeExportAssembler.copy(atlas, stockImage, 0);
            if (bladeImage != null) {
               NamedBladeExportAssembler.copy(atlas, bladeImage, bladeX);
            }
            if (sayaImage != null) {
               NamedBladeExportAssembler.copy(atlas, sayaImage, sayaX);
            }
            // Each named texture is copied to the x that its tile reserved.
            changedImages.forEach((id, image) -> NamedBladeExportAssembler.copy(atlas, image, tiles.get(id).x()));
            NamedBladeExportAssembler.Tile guardTile = guard == null ? null : tiles.get(guard.texture());
            // The stock tile gets half the stock image's height, while fitting tiles use their
            // full image size.
            NamedBladeExportAssembler.Tile stockTile = new NamedBladeExportAssembler.Tile(stockImage.m_84982_(), stockImage.m_85084_() / 2, 0);
            NamedBladeExportAssembler.Tile bladeTile = tile(bladeImage, bladeX);
            NamedBladeExportAssembler.Tile sayaTile = tile(sayaImage, sayaX);
            LinkedHashMap<String, List<Face>> groups = new LinkedHashMap<>();
            // Each target starts with a fresh identity pose that only icon targets change; sheath
            // alone skips the blade-side assembly.
            for (String target : TARGETS) {
               Matrix4f pose = new Matrix4f();
               ArrayList<Face> output = new ArrayList<>();
               ArrayList<Face> luminous = new ArrayList<>();
               if (!"sheath".equals(target)) {
                  boolean icon = InventoryBladeModel.isIcon(target);
                  // item_damaged draws the damaged blade group, other icons the plain blade group,
                  // and world targets their own name; this group selects the guard, mount and
                  // stock faces.
                  String guardGroup = "item_damaged".equals(target) ? "blade_damaged" : (icon ? "blade" : target);
                  boolean iconGvCap = "item_blade".equals(target);
                  if (icon) {
                     LegacyModelPartRenderer.FishIconFrame frame = LegacyModelPartRenderer.fishIconFrame(
                        foundation, blade == null ? null : blade.length(), saya == null ? null : saya.length(),
                        guardGroup, iconGvCap
                     );
                     // The pose combines a shift of 16 along Z, a 135 degree turn about Z, and the
                     // frame's scale and offset derived from the fitting lengths.
                     pose.translate(0.0F, 0.0F, 16.0F)
                        .rotateZ((float)Math.toRadians(135.0))
                        .scale(frame.scale())
                        .translate(frame.offset(), -4.0F, 0.0F);
                  }
                  // Only item_blade gets a cover limit, taken from the saya length; when one is
                  // set, no inherited blade is mounted for that target.
                  Float coverLimit = iconGvCap
                     ? LegacyModelPartRenderer.fishCover(foundation, saya == null ? null : saya.length())
                     : null;
                  WavefrontObject salvageGuard = LegacyModelPartRenderer.fishGuard(guard, guardGroup);
                  List<Face> guardFaces = salvageGuard == null ? List.of() : LegacyModelPartRenderer.faces(salvageGuard, guardGroup);
                  // A named guard must yield faces for every guard group except blade_fragment.
                  if (guard != null && guardFaces.isEmpty() && !"blade_fragment".equals(guardGroup)) {
                     throw new IOException("Missing Salty Fish guard geometry for " + guard.id());
                  }
                  NamedBladeRenderPlan.Mounted changedBlade = coverLimit == null
                     ? mount(inheritedBlade, LegacySourceMesh.Component.BLADE, foundation, guardGroup) : null;
                  // The flags tell stockFishFaces whether a blade (fitting or mounted) and guard
                  // faces are supplied, along with the cover limit.
                  output.addAll(NamedBladeExportAssembler.remap(
                     LegacyModelPartRenderer.stockFishFaces(
                        stock, guardGroup, blade != null || changedBlade != null, !guardFaces.isEmpty(), coverLimit
                     ),
                     pose, stockTile, width, height
                  ));
                  if (blade != null) {
                     output.addAll(NamedBladeExportAssembler.remap(
                        LegacyModelPartRenderer.fishPartFaces(blade.mesh(), blade.length(), guardGroup, coverLimit),
                        pose, bladeTile, width, height
                     ));
                  }
                  if (changedBlade != null) {
                     appendNamed(output, luminous, pose, changedBlade, tiles.get(inheritedBlade.texture()), width, height);
                  }
                  // Guard faces go on the guard texture's tile; guardTile is null when no guard is
                  // set.
                  output.addAll(NamedBladeExportAssembler.remap(guardFaces, pose, guardTile, width, height));
               }
               // sheath and item_blade also receive the saya: a mounted named saya if one is
               // inherited, otherwise the fitting's sheath group, or the stock sheath on the stock
               // tile when there is no fitting.
               if ("sheath".equals(target) || "item_blade".equals(target)) {
                  NamedBladeRenderPlan.Mounted changedSaya = mount(inheritedSaya, LegacySourceMesh.Component.SAYA, foundation, "sheath");
                  if (changedSaya != null) {
                     appendNamed(output, luminous, pose, changedSaya, tiles.get(inheritedSaya.texture()), width, height);
                  } else {
                     output.addAll(NamedBladeExportAssembler.remap(
                        LegacyModelPartRenderer.faces(saya == null ? stock : saya.mesh(), "sheath"),
                        pose, saya == null ? stockTile : sayaTile, width, height
                     ));
                  }
               }
               // Targets with no faces get no group, and luminous faces go to a separate group
               // with the _luminous suffix.
               if (!output.isEmpty()) {
                  groups.put(target, output);
               }
               if (!luminous.isEmpty()) {
                  groups.put(target + "_luminous", luminous);
               }
            }
            // Any other stock group with faces is carried over, mapped through stockFaces against
            // the full stock image.
            for (GroupObject group : stock.groupObjects) {
               if (!TARGETS.contains(group.name) && !InventoryBladeModel.isIcon(group.name) && !group.faces.isEmpty()) {
                  groups.put(group.name, NamedBladeExportAssembler.stockFaces(group.faces, stockImage, width, height, false));
               }
            }
            // blade_fragment, item_bladens and item_damaged may be absent, but these four groups
            // must exist.
            if (!groups.keySet().containsAll(List.of("blade", "blade_damaged", "sheath", "item_blade"))) {
               throw new IOException("Incomplete Salty Fish model groups");
            }
            return new SaltyFishExportArt.Bake(
               RuntimeWavefrontViewFactory.serialize(groups).getBytes(StandardCharsets.UTF_8),
               atlas.m_85121_(),
               List.copyOf(sources),
               Map.copyOf(mutationSources)
            );
         }
      } finally {
         // Runs even when a read or check throws, so named-part images that were already loaded
         // are released.
         changedImages.values().forEach(NativeImage::close);
      }
   }

   /**
    * Returns null when no part is inherited. A plan that can't be made is fatal only for the blade
    * and sheath groups; for other groups the part is left out of that target. The message adds the
    * source's support for the component and, when non-empty, its reason.
    */
   private static NamedBladeRenderPlan.Mounted mount(
      LegacyImprintKind part, LegacySourceMesh.Component component, WavefrontObject stock, String group
   ) throws IOException {
      if (part == null) {
         return null;
      }
      LegacyRenderSources.Source source = LegacyRenderSources.resolve(part);
      NamedBladeRenderPlan.Mounted planned = NamedBladeRenderPlan.mounted(source, component, stock, group);
      if (planned == null && ("blade".equals(group) || "sheath".equals(group))) {
         throw new IOException(
            "Cannot mount " + part.id() + " on the Salty Fish " + group + " fitting ("
               + source.support(component) + (source.reason().isEmpty() ? "" : ": " + source.reason()) + ")"
         );
      }
      return planned;
   }

   private static void appendNamed(
      List<Face> standard, List<Face> luminous, Matrix4f pose, NamedBladeRenderPlan.Mounted mounted,
      NamedBladeExportAssembler.Tile tile, int width, int height
   ) throws IOException {
      // The mount matrix is multiplied onto a copy of the target pose, so mesh points are placed
      // by the mount first and then by the pose, and the caller's pose stays unchanged.
      Matrix4f finalPose = new Matrix4f(pose).mul(mounted.mount().matrix());
      // The base view feeds the standard faces and the luminous view the luminous list; a null
      // view is skipped, and all groups of a view are flattened into one face list.
      for (boolean luminousView : List.of(false, true)) {
         WavefrontObject view = luminousView ? mounted.views().luminous() : mounted.views().base();
         if (view != null) {
            List<Face> destination = luminousView ? luminous : standard;
            destination.addAll(NamedBladeExportAssembler.remap(
               view.groupObjects.stream().flatMap(group -> group.faces.stream()).toList(),
               finalPose, tile, width, height
            ));
         }
      }
   }

   /**
    * Returns null when the stack has no part of that kind; otherwise the model id, texture id and
    * mesh all follow from the length and the part name.
    */
   private static Fitting fitting(ResourceManager resources, ItemStack stack, SaltyFishParts.Length length, String part) throws IOException {
      if (length == null) {
         return null;
      }
      ResourceLocation model = LegacyModelPartRenderer.fishModel(length, part);
      return new Fitting(length, model, LegacyModelPartRenderer.fishTexture(stack, length, part), read(resources, model));
   }

   private static WavefrontObject read(ResourceManager resources, ResourceLocation id) throws IOException {
      try (InputStream input = resources.m_215593_(id).m_215507_()) {
         return new WavefrontObject(id.toString(), input);
      }
   }

   /**
    * Each loaded fitting records its model and texture ids in sources, blade before saya,
    * following the try order.
    */
   private static NativeImage texture(ResourceManager resources, Fitting fitting, List<ResourceLocation> sources) throws IOException {
      if (fitting == null) {
         return null;
      }
      sources.add(fitting.modelId());
      sources.add(fitting.textureId());
      return texture(resources, fitting.textureId());
   }

   private static NativeImage texture(ResourceManager resources, ResourceLocation id) throws IOException {
      try (InputStream input = resources.m_215593_(id).m_215507_()) {
         return NativeImage.m_85058_(input);
      }
   }

   /**
    * An absent fitting gives a null tile; the target loop uses fitting tiles only after checking
    * that the fitting exists.
    */
   private static NamedBladeExportAssembler.Tile tile(NativeImage image, int x) {
      return image == null ? null : new NamedBladeExportAssembler.Tile(image.m_84982_(), image.m_85084_(), x);
   }

   private SaltyFishExportArt() {
   }

   /**
    * model is the serialized group text encoded as UTF-8 and texture the atlas bytes; sources
    * lists the fitting model and texture ids, and namedInputs maps each changed part key to its
    * source inputs.
    */
   public record Bake(
      byte[] model, byte[] texture,
      List<ResourceLocation> sources, Map<String, List<ResourceLocation>> namedInputs
   ) {
   }

   private record Fitting(SaltyFishParts.Length length, ResourceLocation modelId, ResourceLocation textureId, WavefrontObject mesh) {
   }
}
