// Stand-in for Forge's ForgeRegistries: the game registries the project reads.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public final class ForgeRegistries {
    /**
     * Each registry here starts empty and holds only what code registers into it, unlike Forge,
     * whose item, block and other game registries also hold every vanilla entry.
     */
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.of(Registries.f_256913_);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = ForgeRegistry.of(Registries.f_256728_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = ForgeRegistry.of(Registries.f_256929_);
    public static final IForgeRegistry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPES = ForgeRegistry.of(Registries.f_256939_);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = ForgeRegistry.of(key("enchantment"));
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = ForgeRegistry.of(key("recipe_serializer"));
    public static final IForgeRegistry<net.minecraft.world.level.block.Block> BLOCKS = ForgeRegistry.of(key("block"));
    public static final IForgeRegistry<net.minecraft.world.inventory.MenuType<?>> MENU_TYPES = ForgeRegistry.of(key("menu"));
    public static final IForgeRegistry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            ForgeRegistry.of(key("block_entity_type"));

    public static final class Keys {
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.m_135788_(new ResourceLocation("forge", "global_loot_modifier_serializers"));

        private Keys() {}
    }

    private static <T> ResourceKey<Registry<T>> key(String name) { return ResourceKey.m_135788_(new ResourceLocation(name)); }

    private ForgeRegistries() {}
}
