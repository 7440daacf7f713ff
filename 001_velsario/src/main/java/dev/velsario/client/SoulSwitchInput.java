/*
 * Sends a soul switch request to the server when the bound key is pressed while the player holds a
 * qualifying blade, and registers that key mapping on the mod bus. The request carries the held
 * slot, the blade's id tag and the current selection ordinal.
 */
package dev.velsario.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.velsario.easteregg.AwakenedBladeCombat;
import dev.velsario.easteregg.SoulSkillState;
import dev.velsario.network.ModNetwork;
import dev.velsario.network.SoulSwitchPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT)
public final class SoulSwitchInput {
    public static final KeyMapping SWITCH = new KeyMapping(
            "key.blade_tetra.switch_soul", InputConstants.Type.KEYSYM,
            96, "key.categories.blade_tetra");

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        var minecraft = Minecraft.m_91087_();
        // Action 1 is a press, so repeats and releases never send a request; nothing is sent while
        // a screen is open.
        if (event.getAction() != 1
                || !SWITCH.m_90832_(event.getKey(), event.getScanCode())
                || minecraft.f_91080_ != null || minecraft.f_91074_ == null
                || minecraft.f_91073_ == null || !minecraft.f_91074_.m_6084_()
                || minecraft.f_91074_.m_5833_() || !AwakenedBladeCombat.replacesLegacy()) return;
        var blade = minecraft.f_91074_.m_21205_();
        var tag = blade.m_41783_();
        // Only blades that pass the fusion check and carry an id tag can request a switch.
        if (!SoulSkillState.fusion(blade) || tag == null
                || !tag.m_128403_("blade_tetra_awakened_v2_id")) return;
        // Sends the current selection, not a chosen target soul.
        ModNetwork.CHANNEL.sendToServer(new SoulSwitchPacket(
                minecraft.f_91074_.m_150109_().f_35977_,
                tag.m_128342_("blade_tetra_awakened_v2_id"),
                SoulSkillState.selected(blade).ordinal()));
    }
    @Mod.EventBusSubscriber(modid = "blade_tetra", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(SWITCH);
        }

        private Registration() {
        }
    }

    private SoulSwitchInput() {
    }
}
