/*
 * Grants the mod's manual/ advancements, which unlock entries of the blade guide, based on what a
 * player has learned, completed or carries. sync awards manual/<clue> for each known or completed
 * smithing clue, manual/nbt_sage, and manual/guide/<soul> for each soul the player can read about.
 * It runs on login, whenever the tick counter hits a multiple of 100, and after any non-manual
 * blade_tetra advancement. On login, giveStarterManual first hands out a tagged Patchouli guide
 * book when Patchouli is loaded and the config allows it, and records the hand-over as an
 * advancement criterion.
 */
package dev.velsario.lore;

import dev.velsario.config.GameplayConfig;
import dev.velsario.easteregg.SoulLegacyState;
import dev.velsario.item.AwakenedSoulFragmentItem;
import dev.velsario.item.ModularSlashBladeItem;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class ManualDiscovery {
    /**
     * Only these names can produce guide/ awards; any other inscribed legacy name is dropped by
     * the filter at the end of sync.
     */
    private static final List<String> SOULS = List.of("akatsuki", "senbonzakura", "raikiri", "kyouka");
    private static final ResourceLocation STARTER_MANUAL = ResourceLocation.fromNamespaceAndPath(
            "blade_tetra", "manual/starter_manual");
    private static final ResourceLocation PATCHOULI_BOOK_ITEM = ResourceLocation.fromNamespaceAndPath(
            "patchouli", "guide_book");
    private static final String BOOK_TAG = "patchouli:book";
    private static final String GUIDE_BOOK_ID = "blade_tetra:blade_guide";

    public static void sync(final ServerPlayer player) {
        for (String clue : SmithingLore.CLUES) {
            if (SmithingLore.knows(player, clue) || SmithingLore.completed(player, clue)) {
                award(player, clue);
            }
        }

        // Three completion bits are enough: a mask of 0b1011 has bitCount 3 and awards nbt_sage,
        // while 0b0011 needs nbtSageCompleted to hold instead.
        if (Integer.bitCount(SmithingLore.completionMask(player)) >= 3
                || SmithingLore.nbtSageCompleted(player)) {
            award(player, "nbt_sage");
        }

        // A soul is readable if its lore is completed, a fragment of it is carried, or a modular
        // blade carries it inscribed and unlocked. The set removes duplicates, so each guide is
        // awarded once per pass.
        HashSet<String> readable = new HashSet<>();
        for (String soul : SOULS) {
            if (SmithingLore.completed(player, soul)) {
                readable.add(soul);
            }
        }
        // Both the f_35974_ and f_35976_ lists of the inventory are scanned.
        for (ItemStack stack : Stream.concat(player.m_150109_().f_35974_.stream(),
                player.m_150109_().f_35976_.stream()).toList()) {
            if (stack.m_41720_() instanceof AwakenedSoulFragmentItem relic) {
                readable.add(relic.soul());
            }
            if (stack.m_41720_() instanceof ModularSlashBladeItem) {
                for (SoulLegacyState.Legacy soul : SoulLegacyState.inscribed(stack)) {
                    if (SoulLegacyState.isUnlocked(stack, soul)) {
                        // Legacy enum names are lowercased to match the entries in SOULS; for
                        // example, RAIKIRI becomes raikiri.
                        readable.add(soul.name().toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        for (String soul : readable) {
            if (SOULS.contains(soul)) {
                award(player, "guide/" + soul);
            }
        }
    }

    /**
     * Looks up blade_tetra:manual/<clue>. A missing advancement is ignored, and one already done
     * is not granted again, so repeated syncs change nothing.
     */
    private static void award(final ServerPlayer player, final String clue) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(
                new ResourceLocation("blade_tetra", "manual/" + clue));
        if (advancement != null && !player.m_8960_().m_135996_(advancement).m_8193_()) {
            player.m_8960_().m_135988_(advancement, "discovered");
        }
    }

    @SubscribeEvent
    public static void login(final PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            giveStarterManual(player);
            sync(player);
        }
    }

    /**
     * Each early return leaves the starter_manual criterion ungranted, so the next login tries
     * again.
     */
    private static void giveStarterManual(final ServerPlayer player) {
        if (!ModList.get().isLoaded("patchouli") || !GameplayConfig.GIVE_STARTER_MANUAL.get()) {
            return;
        }
        Advancement receipt = player.f_8924_.m_129889_().m_136041_(STARTER_MANUAL);
        if (receipt == null || player.m_8960_().m_135996_(receipt).m_8193_()) {
            return;
        }
        Item item = ForgeRegistries.ITEMS.getValue(PATCHOULI_BOOK_ITEM);
        if (item == null) {
            return;
        }
        ItemStack manual = new ItemStack(item);
        if (manual.m_41619_()) {
            return;
        }
        // The book tag selects which Patchouli book the generic item opens, and the same id is
        // matched when looking for a copy the player already holds.
        manual.m_41784_().m_128359_(BOOK_TAG, GUIDE_BOOK_ID);
        Inventory inventory = player.m_150109_();
        boolean alreadyHasManual = Stream.concat(inventory.f_35974_.stream(), inventory.f_35976_.stream())
                .anyMatch(stack -> stack.m_150930_(item)
                        && stack.m_41783_() != null
                        && GUIDE_BOOK_ID.equals(stack.m_41783_().m_128461_(BOOK_TAG)));
        // The criterion is granted when a tagged copy is already present or the add succeeded. A
        // full inventory records nothing, so the manual is offered again at the next login.
        if (alreadyHasManual || (inventory.m_36062_() >= 0 && inventory.m_36054_(manual))) {
            player.m_8960_().m_135988_(receipt, "received");
        }
    }

    @SubscribeEvent
    public static void tick(final TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (player.f_19797_ % 100 == 0) {
            sync(player);
        }
    }

    @SubscribeEvent
    public static void earned(final AdvancementEvent.AdvancementEarnEvent event) {
        ResourceLocation id = event.getAdvancement().m_138327_();
        if (event.getEntity() instanceof ServerPlayer player
                && id.m_135827_().equals("blade_tetra")
                && !id.m_135815_().startsWith("manual/")) {
            sync(player);
        }
    }

    private ManualDiscovery() {
    }
}
