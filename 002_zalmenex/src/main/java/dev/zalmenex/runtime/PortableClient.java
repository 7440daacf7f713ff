package dev.zalmenex.runtime;

import java.util.List;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.SlashBladeItems;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = PortableBladeRuntime.ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PortableClient {
    @SubscribeEvent
    public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(PortableProfiles.clientListener());
    }

    @Mod.EventBusSubscriber(modid = PortableBladeRuntime.ID, value = Dist.CLIENT)
    public static final class ForgeEvents {
        @SubscribeEvent
        public static void tooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            // Stacks that do not match the SlashBlade item are ignored before the capability is
            // read.
            if (!stack.m_150930_(SlashBladeItems.SLASHBLADE.get())) return;
            stack.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state -> {
                String key = state.getTranslationKey();
                if (!key.startsWith("item.bt_export_") || !key.endsWith(".sealed_blade")) return;
                // Fusion naming applies only when the slash art key equals the dispatcher id and
                // the profile carries a fusion pair.
                if (SealedFusionSources.DISPATCHER.equals(state.getSlashArtsKey())) {
                    PortableProfiles.Profile profile =
                            PortableProfiles.forBlade(stack, LogicalSide.CLIENT);
                    if (profile != null && profile.fusion() != null) {
                        replaceFusionName(event, profile.fusion());
                    }
                }
                String lore = key + ".lore";
                // Without a translation for <key>.lore no lore is added; e.g.
                // item.bt_export_foo.sealed_blade looks up item.bt_export_foo.sealed_blade.lore.
                if (!I18n.m_118936_(lore)) return;
                // The lore goes to the font with width 220, and each returned sequence becomes one
                // tooltip line. Its code points are copied into plain text, so styling inside the
                // translation gives way to gray.
                for (FormattedCharSequence line : Minecraft.m_91087_().f_91062_.m_92923_(
                        Component.m_237115_(lore), 220)) {
                    StringBuilder text = new StringBuilder();
                    line.m_13731_((index, style, codePoint) -> {
                        text.appendCodePoint(codePoint);
                        return true;
                    });
                    event.getToolTip().add(Component.m_237113_(text.toString()).m_130940_(ChatFormatting.GRAY));
                }
            });
        }

        private static void replaceFusionName(ItemTooltipEvent event, NativeFusionEngine.Pair fusion) {
            String lineKey = "slashblade.tooltip.slash_art";
            Component combination = Component.m_237110_("name.bt_export_runtime.fusion.format",
                    artName(fusion.releaseAbility()), artName(fusion.responseAbility()));
            Component replacement = Component.m_237110_(lineKey, combination)
                    .m_130940_(ChatFormatting.GRAY);
            List<Component> tooltip = event.getToolTip();
            // The first line whose contents are translatable with the slash-art key is replaced in
            // place; if none matches, the replacement is appended at the end.
            for (int index = 0; index < tooltip.size(); index++) {
                if (tooltip.get(index).m_214077_()
                        instanceof TranslatableContents contents
                        && lineKey.equals(contents.m_237508_())) {
                    tooltip.set(index, replacement);
                    return;
                }
            }
            tooltip.add(replacement);
        }

        private static Component artName(ResourceLocation id) {
            // The key built from the art id is paired with a readable fallback taken from the id's
            // path.
            String translationKey = Util.m_137492_("slash_art", id);
            String raw = id.m_135815_();
            // The fallback keeps the last path segment and turns underscores and hyphens into
            // spaces; e.g. combo/rising_star becomes Rising star after the capital is applied
            // below.
            String fallback = raw.substring(raw.lastIndexOf('/') + 1)
                    .replace('_', ' ').replace('-', ' ').strip();
            // A path ending in a slash, or made only of separators, leaves the fallback empty, so
            // a generic unknown-art name is used instead.
            if (fallback.isEmpty()) {
                return Component.m_237115_("name.bt_export_runtime.fusion.unknown_art");
            }
            fallback = Character.toUpperCase(fallback.charAt(0)) + fallback.substring(1);
            return Component.m_264568_(translationKey, fallback);
        }

        @SubscribeEvent
        public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // A null local player lets the press through; so does any press that is not an attack.
            if (event.isAttack() && player != null && PortableDangakuSpin.ownsCombo(player)) {
                event.setCanceled(true);
                // The swing is disabled as well, so the cancelled attack plays no hand swing.
                event.setSwingHand(false);
            }
        }
    }

    private PortableClient() {
    }
}
