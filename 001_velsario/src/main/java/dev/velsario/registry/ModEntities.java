/*
 * Registers the mod's entity types with Forge's deferred entity-type register under the
 * "blade_tetra" namespace: two built from builder chains here, plus a list of retired types
 * supplied by a compatibility helper. ENTITIES must exist before the fields that register on it,
 * which declaration order guarantees.
 */
package dev.velsario.registry;

import dev.velsario.aura.SwordAuraDriveEntity;
import dev.velsario.compat.LegacyMikageCompatibility;
import dev.velsario.kyouka.KyoukaAfterimageEntity;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
  public static final DeferredRegister<EntityType<?>> ENTITIES =
      DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "blade_tetra");

  /**
   * The supplier runs only when the registry fires, so the builder chain is not evaluated at class
   * load.
   */
  public static final RegistryObject<EntityType<KyoukaAfterimageEntity>> KYOUKA_AFTERIMAGE =
      ENTITIES.register("kyouka_afterimage", () -> EntityType.Builder.<KyoukaAfterimageEntity>m_20704_(
              KyoukaAfterimageEntity::new, MobCategory.MISC)
          .m_20699_(0.6F, 1.8F)
          .m_20702_(10)
          .m_20717_(1)
          .m_20712_("blade_tetra:kyouka_afterimage"));

  public static final RegistryObject<EntityType<SwordAuraDriveEntity>> SWORD_AURA_DRIVE =
      ENTITIES.register("sword_aura_drive", () -> EntityType.Builder
          .<SwordAuraDriveEntity>m_20704_(SwordAuraDriveEntity::new, MobCategory.MISC)
          .m_20699_(0.75F, 0.75F)
          .m_20702_(10)
          .m_20717_(1)
          .m_20712_("blade_tetra:sword_aura_drive"));

  /**
   * Depends on ENTITIES being initialised above; declaring this earlier would pass the helper a
   * null register.
   */
  public static final List<RegistryObject<EntityType<LegacyMikageCompatibility.RetiredEntity>>>
      RETIRED_MIKAGE = LegacyMikageCompatibility.registerEntities(ENTITIES);

  private ModEntities() {
  }
}
