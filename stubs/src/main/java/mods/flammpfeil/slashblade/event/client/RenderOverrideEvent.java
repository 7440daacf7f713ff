// Stand-in for the blade mod's render override: posted before a model group is drawn; a listener
// may swap the model, the texture, the render type and the light, or draw it itself and cancel.
package mods.flammpfeil.slashblade.event.client;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class RenderOverrideEvent extends Event {
    private final ItemStack stack;
    private final ResourceLocation originalTexture;
    private final String originalTarget;
    private final PoseStack poseStack;
    private final MultiBufferSource buffer;
    private WavefrontObject model;
    private ResourceLocation texture;
    private int packedLightIn;
    private Function<ResourceLocation, RenderType> getRenderType;

    public RenderOverrideEvent(ItemStack stack, WavefrontObject model, String target, ResourceLocation texture,
                               PoseStack poseStack, MultiBufferSource buffer, int packedLightIn,
                               Function<ResourceLocation, RenderType> getRenderType) {
        this.stack = stack;
        this.model = model;
        this.originalModel = model;
        this.originalTarget = target;
        this.originalTexture = texture;
        this.texture = texture;
        this.poseStack = poseStack;
        this.buffer = buffer;
        this.packedLightIn = packedLightIn;
        this.getRenderType = getRenderType;
    }

    public ItemStack getStack() { return stack; }
    public ResourceLocation getOriginalTexture() { return originalTexture; }
    public String getOriginalTarget() { return originalTarget; }
    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getBuffer() { return buffer; }
    public WavefrontObject getModel() { return model; }
    public void setModel(WavefrontObject model) { this.model = model; }
    public ResourceLocation getTexture() { return texture; }
    public void setTexture(ResourceLocation texture) { this.texture = texture; }
    public int getPackedLightIn() { return packedLightIn; }
    public void setPackedLightIn(int light) { packedLightIn = light; }
    public Function<ResourceLocation, RenderType> getGetRenderType() { return getRenderType; }
    public void setGetRenderType(Function<ResourceLocation, RenderType> value) { getRenderType = value; }

    private final WavefrontObject originalModel;
    private boolean enableEffect = true;

    public WavefrontObject getOriginalModel() { return originalModel; }
    /** The group being drawn. */
    public String getTarget() { return originalTarget; }
    public boolean isEnableEffect() { return enableEffect; }
    public void setEnableEffect(boolean value) { enableEffect = value; }
}
