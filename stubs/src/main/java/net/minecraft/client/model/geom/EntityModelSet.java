// Stand-in for Minecraft's EntityModelSet: handed to item renderers; it holds no models here.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
