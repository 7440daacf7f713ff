// Stand-in for Minecraft's DamageType: a message id and the tags it carries.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

public record DamageType(String f_268677_, Set<TagKey<DamageType>> tags) {
}
