// Stand-in for Forge's LootModifier: a global loot modifier that applies when all its conditions pass.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    /**
     * The "conditions" list. The one condition type the stand-ins know is Forge's
     * {"condition": "forge:loot_table_id", "loot_table_id": id}: the roll must be of that table.
     */
    private static final Codec<LootItemCondition> CONDITION = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.comapFlatMap(type -> type.equals(TableId.TYPE) ? DataResult.success(type)
                    : DataResult.error(() -> "Loot condition not supported by the stand-in: " + type), type -> type)
                    .fieldOf("condition").forGetter(condition -> TableId.TYPE),
            Codec.STRING.fieldOf("loot_table_id").forGetter(condition -> ((TableId) condition).table().toString())
    ).apply(instance, (type, table) -> new TableId(new ResourceLocation(table))));
    private static final Codec<LootItemCondition[]> CONDITIONS =
            CONDITION.listOf().xmap(list -> list.toArray(LootItemCondition[]::new), List::of);

    private record TableId(ResourceLocation table) implements LootItemCondition {
        static final String TYPE = "forge:loot_table_id";

        @Override public boolean test(LootContext context) { return table.equals(context.getQueriedLootTableId()); }
    }

    protected final LootItemCondition[] conditions;

    /**
     * Copies the array, so later writes to the caller's array leave the modifier alone; Forge's
     * LootModifier keeps the array it is given.
     */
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
