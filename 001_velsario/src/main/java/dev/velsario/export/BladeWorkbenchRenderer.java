/*
 * Client renderer that shows the blade in slot 0 of a workbench block's inventory, standing above
 * the block and turned with its facing. It uses the blade's own model and texture, sized from
 * per-model bounds cached in an identity map that resourcesReloaded empties. register hooks the
 * renderer onto the workbench storage block entity type through the mod event bus.
 */
package dev.velsario.export;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.IdentityHashMap;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BladeWorkbenchRenderer implements BlockEntityRenderer<BladeSealWorkbenchStorage> {
    /**
     * Keyed by model instance rather than equality; each value holds centre x, y, z and the
     * largest extent.
     */
    private static final Map<WavefrontObject, float[]> FRAMES = new IdentityHashMap<>();

    /**
     * Cleared on reload so bounds are recomputed for the model instances loaded afterwards.
     */
    static void resourcesReloaded() {
        FRAMES.clear();
    }

    /**
     * Measures the blade and sheath groups together, so the frame covers the sheathed blade even
     * when only the broken blade is drawn.
     */
    private static float[] bounds(WavefrontObject model) {
        float minX = Float.POSITIVE_INFINITY, minY = minX, minZ = minX;
        float maxX = Float.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
        for (var group : model.groupObjects) {
            if (!group.name.equals("blade") && !group.name.equals("sheath")) continue;
            for (var face : group.faces) for (var v : face.vertices) {
                minX = Math.min(minX, v.x); minY = Math.min(minY, v.y); minZ = Math.min(minZ, v.z);
                maxX = Math.max(maxX, v.x); maxY = Math.max(maxY, v.y); maxZ = Math.max(maxZ, v.z);
            }
        }
        float length = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
        // Empty or degenerate models fall back to an origin centre and length 100, giving a small
        // scale rather than a division by zero.
        if (!Float.isFinite(length) || length < 1e-3f) return new float[]{0, 0, 0, 100};
        return new float[]{(minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2, length};
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(BladeSealWorkbench.STORAGE.get(),
                context -> new BladeWorkbenchRenderer());
    }

    @Override
    public void m_6922_(BladeSealWorkbenchStorage table, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        ItemStack blade = table.inventory().m_8020_(0);
        if (blade.m_41619_()) return;
        // Pushed before the checks so the pop in the finally block always pairs with it, including
        // on the early returns.
        pose.m_85836_();
        try {
            var state = blade.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
            if (state == null) return;
            ResourceLocation id = state.getModel().orElse(null);
            ResourceLocation texture = state.getTexture().orElse(null);
            if (id == null || texture == null) return;
            var model = BladeModelManager.getInstance().getModel(id);
            var bounds = FRAMES.computeIfAbsent(model, BladeWorkbenchRenderer::bounds);
            // Places the blade at the block's horizontal centre just above a full block top, then
            // turns it about the vertical axis by the negated angle taken from FACING.
            pose.m_85837_(0.5, 1.03, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(-table.m_58900_().m_61143_(BladeSealWorkbench.FACING).m_122435_()));
            // The largest extent becomes 1.35 blocks: a model 27 units long gets scale 0.05, and
            // is then centred on its bounds.
            float scale = 1.35f / bounds[3];
            pose.m_85841_(scale, scale, scale);
            pose.m_252880_(-bounds[0], -bounds[1], -bounds[2]);
            BladeRenderState.resetCol();
            // A broken blade shows the damaged group without its sheath.
            String group = state.isBroken() ? "blade_damaged" : "blade";
            BladeRenderState.renderOverrided(blade, model, group, texture, pose, buffers, light);
            if (!state.isBroken()) BladeRenderState.renderOverrided(blade, model, "sheath", texture, pose, buffers, light);
        } finally {
            pose.m_85849_();
        }
    }
}
