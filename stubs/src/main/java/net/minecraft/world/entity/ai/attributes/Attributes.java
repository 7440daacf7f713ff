// Stand-in for Minecraft's Attributes, registered under their game ids.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Attributes {
    public static final Attribute f_22276_ = register("generic.max_health", 20.0);
    public static final Attribute f_22278_ = register("generic.knockback_resistance", 0.0);
    public static final Attribute f_22277_ = register("generic.follow_range", 32.0);
    public static final Attribute f_22279_ = register("generic.movement_speed", 0.1);
    public static final Attribute f_22281_ = register("generic.attack_damage", 1.0);
    public static final Attribute f_22283_ = register("generic.attack_speed", 4.0);
    public static final Attribute f_22284_ = register("generic.armor", 0.0);

    private Attributes() {}

    private static Attribute register(String id, double value) {
        // A plain attribute here, where the game registers ranged ones whose values are clamped to
        // a minimum and maximum.
        Attribute attribute = new Attribute("attribute.name." + id, value);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("minecraft", id), attribute);
        return attribute;
    }

    /** Loads the class, and with it the game's attributes. */
    public static void bootstrap() {}
}
