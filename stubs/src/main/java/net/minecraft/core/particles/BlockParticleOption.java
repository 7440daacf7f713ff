// Stand-in for Minecraft's BlockParticleOption: a particle of a kind that shows a block state.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleOptions type, BlockState state) implements ParticleOptions {
    @Override public String name() { return type.name(); }
}
