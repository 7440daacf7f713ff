/*
 * Gives each player one awakened soul-fragment item per soul whose smithing lore they have
 * completed. Each hand-over is recorded as a boolean receipt, keyed by soul, in a compound nested
 * under the player's PlayerPersisted persistent data. deliver does the work and runs when a
 * matching blade_tetra advancement is earned, on login, and whenever the player's tick counter is
 * a multiple of 100, so a gift that could not be stored is retried later. clone copies the
 * receipts onto the new player object so that gifts are not handed out again.
 */
package dev.velsario.lore;

import dev.velsario.item.AwakenedSoulFragmentItem;
import dev.velsario.registry.ModItems;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class AwakenedGuideRewards {
    /**
     * Key of the receipt compound; inside it, each soul name maps to true once that soul's
     * fragment has been given.
     */
    private static final String RECEIPTS = "VelsaRioAwakenedGuides";

    private static List<RegistryObject<AwakenedSoulFragmentItem>> guides() {
        return List.of(
                ModItems.AKATSUKI_SOUL_FRAGMENT,
                ModItems.SENBONZAKURA_SOUL_FRAGMENT,
                ModItems.RAIKIRI_SOUL_FRAGMENT,
                ModItems.KYOUKA_SOUL_FRAGMENT);
    }

    public static void deliver(final ServerPlayer player) {
        // Returns at once, with receipts untouched, when m_6084_ is false or m_5833_ is true; the
        // periodic retry calls again later.
        if (!player.m_6084_() || player.m_5833_()) {
            return;
        }
        CompoundTag receipts = receipts(player);
        for (RegistryObject<AwakenedSoulFragmentItem> entry : guides()) {
            AwakenedSoulFragmentItem item = entry.get();
            // A receipted soul is skipped even if the item has since left the inventory, so each
            // soul is given at most once per receipt compound.
            if (receipts.m_128471_(item.soul()) || !SmithingLore.completed(player, item.soul())) {
                continue;
            }
            // Stop before marking delivered if the gift cannot be stored; a later retry hands it over.
            if (player.m_150109_().m_36062_() < 0) {
                return;
            }
            ItemStack gift = item.m_7968_();
            if (!player.m_150109_().m_36054_(gift)) {
                return;
            }
            // The receipt is written only after m_36054_ accepted the stack, so a failed add
            // leaves the soul eligible for the next call.
            receipts.m_128379_(item.soul(), true);
            player.f_36095_.m_38946_();
            player.m_5661_(Component.m_237110_(
                    "message.blade_tetra.soul_fragment.received", item.m_41466_()), false);
        }
    }

    @SubscribeEvent
    public static void earned(final AdvancementEvent.AdvancementEarnEvent event) {
        // Delivery is triggered only by advancements in the blade_tetra namespace whose path
        // equals one of the four souls; other souls are left to login and the periodic retry.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getAdvancement().m_138327_().m_135827_().equals("blade_tetra")
                && guides().stream().anyMatch(g -> g.get().soul().equals(event.getAdvancement().m_138327_().m_135815_()))) {
            deliver(player);
        }
    }

    @SubscribeEvent
    public static void login(final PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            deliver(player);
        }
    }

    @SubscribeEvent
    public static void retry(final TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (player.f_19797_ % 100 == 0) {
            deliver(player);
        }
    }

    @SubscribeEvent
    public static void clone(final PlayerEvent.Clone event) {
        // Reads the original player's PlayerPersisted compound. When it holds receipts, a copy is
        // stored on the new player, and persisted creates the target compound if it is missing.
        CompoundTag old = event.getOriginal().getPersistentData().m_128469_("PlayerPersisted");
        if (old.m_128441_(RECEIPTS)) {
            persisted(event.getEntity()).m_128365_(RECEIPTS, old.m_128469_(RECEIPTS).m_6426_());
        }
    }

    /**
     * Creates the nested compound on first access, so receipts can write into it and the changes
     * land in the player's persistent data.
     */
    private static CompoundTag persisted(final Player player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_("PlayerPersisted")) {
            root.m_128365_("PlayerPersisted", new CompoundTag());
        }
        return root.m_128469_("PlayerPersisted");
    }

    private static CompoundTag receipts(final Player player) {
        CompoundTag root = persisted(player);
        if (!root.m_128441_(RECEIPTS)) {
            root.m_128365_(RECEIPTS, new CompoundTag());
        }
        return root.m_128469_(RECEIPTS);
    }

    private AwakenedGuideRewards() {
    }
}
