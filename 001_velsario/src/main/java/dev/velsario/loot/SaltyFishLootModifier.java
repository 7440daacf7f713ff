/*
 * Adds loot to whatever tables the modifier's conditions match: a salty-fish forging scroll and a
 * worn salty-fish blade, each rolled on its own against its configured chance. The blade gets a
 * random blade variant and a guard drawn by chooseGuard. chooseGuard only accepts kinds that
 * hasPackagedGuard can find with both a model and a texture in some loaded mod file, and whose
 * model analysis reports usable. findAsset walks the loaded mod files and returns the first
 * regular file matching the asset's namespace and path. CODEC carries only the loot conditions,
 * and codec returns it for serialization.
 */
package dev.velsario.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.velsario.config.GameplayConfig;
import dev.velsario.forging.ForgingScrolls;
import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.LegacyModelAdapter;
import dev.velsario.forging.LegacyModelAnalysis;
import dev.velsario.forging.NamedLegacyCatalog;
import dev.velsario.item.SaltyFishParts;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

import org.jetbrains.annotations.NotNull;

public final class SaltyFishLootModifier extends LootModifier {
        /**
         * Only the common loot conditions are decoded through codecStart, so the constructor needs
         * nothing but the conditions array.
         */
        public static final Codec<SaltyFishLootModifier> CODEC = RecordCodecBuilder.create(instance ->
                        codecStart(instance).apply(instance, SaltyFishLootModifier::new));

        public SaltyFishLootModifier(final LootItemCondition[] conditions) {
                super(conditions);
        }

        @Override
        protected @NotNull ObjectArrayList<ItemStack> doApply(final ObjectArrayList<ItemStack> loot, final LootContext context) {
                RandomSource random = context.m_230907_();
                // Two separate draws are taken before either is used, so one catch can yield the
                // scroll, the blade, both or neither.
                boolean scroll = random.m_188500_() < GameplayConfig.SALTY_FISH_SCROLL_CHANCE.get();
                boolean saltyBlade = random.m_188500_() < GameplayConfig.SALTY_FISH_BLADE_CHANCE.get();

                if (scroll) {
                        loot.add(ForgingScrolls.create(ForgingScrolls.Kind.SALTY_FISH));
                }

                if (saltyBlade) {
                        loot.add(catchBlade(random));
                }

                return loot;
        }

        static ItemStack catchBlade(final RandomSource random) {
                SaltyFishParts.Blade[] blades = SaltyFishParts.Blade.values();
                // Each Blade constant is equally likely, since the index comes from a single
                // bounded draw over the values array.
                SaltyFishParts.Blade blade = blades[random.m_188503_(blades.length)];
                // guard is null when no catalog kind passes hasPackagedGuard, and that null is
                // passed straight into SaltyFishParts.create.
                LegacyImprintKind guard = chooseGuard(
                                random,
                                NamedLegacyCatalog.values(),
                                SaltyFishLootModifier::hasPackagedGuard);
                ItemStack stack = SaltyFishParts.create(blade, guard);
                // Catches arrive worn: between 15% and 70% of the durability is already spent.
                stack.m_41721_(Math.max(1, Math.round(stack.m_41776_() * (0.15F + 0.55F * random.m_188501_()))));
                return stack;
        }

        /**
         * Draws without replacement from a sorted copy of sources, so each candidate is tested at
         * most once and the caller's collection is never modified. Returns null when sources is
         * empty or nothing passes compatible, and WOODEN_PUPPET is never a candidate. Example: for
         * sorted [a, b, c], a draw of index 1 tests b; if b fails, the list becomes [a, c] and the
         * next draw uses bound 2.
         */
        static LegacyImprintKind chooseGuard(final RandomSource random, final Collection<LegacyImprintKind> sources,
                        final Predicate<LegacyImprintKind> compatible) {
                ArrayList<LegacyImprintKind> candidates = new ArrayList<>(sources);
                candidates.remove(LegacyImprintKind.WOODEN_PUPPET);
                // Sorted so the pick depends only on the random source, not on the catalog's order.
                candidates.sort(Comparator.comparing(LegacyImprintKind::id));
                while (!candidates.isEmpty()) {
                        LegacyImprintKind candidate = candidates.remove(random.m_188503_(candidates.size()));
                        if (compatible.test(candidate)) {
                                return candidate;
                        }
                }
                return null;
        }

        /**
         * The model is read and analyzed, using the adapter resolved for that model id, only after
         * both the model and the texture are found as files. IO errors and runtime failures during
         * analysis count as incompatible instead of aborting loot generation.
         */
        private static boolean hasPackagedGuard(final LegacyImprintKind kind) {
                Path model = findAsset(kind.model());
                if (model == null || findAsset(kind.texture()) == null) {
                        return false;
                }
                try (BufferedReader reader = Files.newBufferedReader(model)) {
                        return LegacyModelAnalysis.analyze(reader, LegacyModelAdapter.resolve(kind.model())).usable();
                } catch (IOException | RuntimeException ignored) {
                        return false;
                }
        }

        private static Path findAsset(final ResourceLocation asset) {
                // Mod files are searched in ModList order and the first regular file wins, so an
                // asset shipped by several mods resolves to the earliest one.
                for (IModFileInfo info : ModList.get().getModFiles()) {
                        Path path = info.getFile().findResource("assets", asset.m_135827_(), asset.m_135815_());
                        if (Files.isRegularFile(path)) {
                                return path;
                        }
                }
                return null;
        }

        @Override
        public Codec<? extends IGlobalLootModifier> codec() {
                return CODEC;
        }
}
