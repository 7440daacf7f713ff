/*
 * Takes part in the mixin pipeline only after a mixin is applied. It allows every mixin, and
 * supplies no refmap and no extra mixins. postApply passes the ISlashBladeState class node,
 * already carrying NativeBladeCommitMixin, to NativeBladeCommitBridge.
 */
package dev.velsario.mixin;

import dev.velsario.kyouka.NativeBladeCommitBridge;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies every mixin; after the empty NativeBladeCommitMixin lands on the blade mod's
 * ISlashBladeState, it adds the native commit observation to that interface.
 */
public final class BladeTetraMixinPlugin implements IMixinConfigPlugin {
    /**
     * Compared with the target name as the pipeline passes it, in dotted form.
     */
    private static final String BLADE_STATE = "mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState";

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null supplies no refmap from the plugin.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // The mixin is matched by simple-name suffix, so its package does not matter. This runs
        // after the mixin is applied, so the bridge works on the merged class.
        if (BLADE_STATE.equals(targetClassName) && mixinClassName.endsWith(".NativeBladeCommitMixin"))
            NativeBladeCommitBridge.install(targetClass);
    }
}
