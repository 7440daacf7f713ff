// Stand-in for Forge's LootModifier: a global loot modifier that applies when all its conditions pass.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    /**
     * The "conditions" list. No loot condition type exists in the stand-ins, so only an empty list
     * reads; a non-empty one is an error rather than a condition silently ignored.
     */
    private static final Codec<LootItemCondition[]> CONDITIONS = Codec.STRING.listOf().comapFlatMap(
            names -> names.isEmpty()
                    ? DataResult.success(new LootItemCondition[0])
                    : DataResult.error(() -> "Loot conditions are not supported by the stand-in: " + names),
            conditions -> List.of());

    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditions) { this.conditions = conditions.clone(); }

    /** The "conditions" field, to start a modifier's record codec with. */
    protected static <T extends LootModifier> RecordCodecBuilder.P1<T, LootItemCondition[]> codecStart(
            RecordCodecBuilder.Instance<T> instance) {
        return instance.group(CONDITIONS.fieldOf("conditions").forGetter(modifier -> modifier.conditions));
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return generatedLoot;
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
