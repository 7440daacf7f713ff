package dev.velsario.aura;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The sword aura's drive, registered as blade_tetra:sword_aura_drive. */
public class SwordAuraDriveEntity extends Entity {
    public SwordAuraDriveEntity(EntityType<? extends SwordAuraDriveEntity> type, Level level) {
        super(type, level);
    }
}
