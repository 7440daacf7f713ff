/*
 * Listens for right-clicks with the one checked item on the client and opens SmithingJournalClient
 * on that stack. The event is then cancelled.
 */
package dev.velsario.client;

import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Written books, the smith's journals among them, open rewrapped to the client's font. */
@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class SmithingJournalInput {
    @SubscribeEvent
    public static void use(PlayerInteractEvent.RightClickItem event) {
        // The server side of the same click, and any other item, pass through unchanged.
        if (!event.getEntity().m_9236_().m_5776_() || event.getItemStack().m_41720_() != Items.f_42615_) return;
        SmithingJournalClient.open(event.getItemStack());
        // The book is open; the game's own book view stays shut.
        event.setCanceled(true);
    }

    private SmithingJournalInput() {
    }
}
