/*
 * Config plugin for the mod's mixins. Mixin calls shouldApplyMixin for each mixin; the three
 * fusion mixins in DEFERRED are applied only when no mod file with id blade_tetra is in the
 * loading list, and every other mixin always applies. The remaining hooks do nothing.
 */
package dev.zalmenex.mixin;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Drops the fusion mixins that blade_tetra also applies. Mixin classes are named by string, since
 * a mixin class must not be loaded directly.
 */
public final class PortableMixinPlugin implements IMixinConfigPlugin {
    // PortableFusion.register already defers to blade_tetra, and both mods redirect the same calls.
    private static final Set<String> DEFERRED = Set.of(
            "dev.zalmenex.mixin.PortableFusionBladeStateMixin",
            "dev.zalmenex.mixin.PortableFusionComboTickMixin",
            "dev.zalmenex.mixin.PortableFusionSuperMixin");

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Null leaves the refmap to the mixin config.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // For example, PortableFusionSuperMixin is skipped when blade_tetra is loaded and applied
        // when it is absent; a mixin not in DEFERRED passes on the first test alone.
        return !DEFERRED.contains(mixinClassName)
                || LoadingModList.get().getModFileById("blade_tetra") == null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName,
                         IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName,
                          IMixinInfo mixinInfo) {
    }
}
