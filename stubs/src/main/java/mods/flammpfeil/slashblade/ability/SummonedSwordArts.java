// Stand-in for the blade mod's summoned-sword arts: its summon key (key.slashblade.summon_blade), pressed
// with back held while a blade is in hand, calls spiral swords that circle the wielder.
package mods.flammpfeil.slashblade.ability;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySpiralSwords;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The client's key press travels as an empty message on the summon channel. The server queues the
 * summon onto its main thread, checks for an unbroken blade and the held back input, and then
 * spawns six spiral swords at the player. Each sword rides the player and carries the blade's
 * colour and a damage of 1.
 */
public final class SummonedSwordArts {
    /** 86 is the GLFW key code for V. */
    public static final KeyMapping SUMMON_BLADE = new KeyMapping("key.slashblade.summon_blade", 86, "key.category.slashblade");
    /** Spiral swords called at once, and the damage of each. */
    static final int SPIRAL_SWORDS = 6;
    static final double SPIRAL_DAMAGE = 1.0;
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(SlashBlade.MODID, "summon"), () -> "1", "1"::equals, "1"::equals);

    /** The client's press of the summon key, sent to the server. */
    private record Summon() {}

    static {
        CHANNEL.registerMessage(0, Summon.class, (message, buffer) -> {}, buffer -> new Summon(), (message, context) -> {
            ServerPlayer player = context.get().getSender();
            context.get().enqueueWork(() -> summon(player));
            context.get().setPacketHandled(true);
        }, java.util.Optional.empty());
    }

    private SummonedSwordArts() {}

    public static void registerKey(RegisterKeyMappingsEvent event) { event.register(SUMMON_BLADE); }

    /** A press of the summon key while the client holds a blade. */
    public static void key(InputEvent.Key event) {
        var player = Minecraft.m_91087_().f_91074_;
        if (event.getAction() == 1 && SUMMON_BLADE.m_90832_(event.getKey(), event.getScanCode()) && player != null
                && player.m_21205_().m_41720_() instanceof ItemSlashBlade) CHANNEL.sendToServer(new Summon());
    }

    /** With back held and an unbroken blade in hand, the spiral swords rise around the wielder. */
    static void summon(ServerPlayer player) {
        ISlashBladeState state = player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        boolean back = player.getCapability(CapabilityInputState.INPUT_STATE)
                .map(input -> input.getCommands().contains(InputCommand.BACK)).orElse(false);
        if (state == null || state.isBroken() || !back) return;
        for (int i = 0; i < SPIRAL_SWORDS; i++) {
            EntitySpiralSwords sword = new EntitySpiralSwords(SlashBlade.RegistryEvents.SummonedSword, player.m_9236_());
            sword.m_5602_(player);
            sword.setColor(state.getColorCode());
            sword.setDamage(SPIRAL_DAMAGE);
            sword.m_146884_(player.m_20182_());
            sword.startRiding(player);
            player.m_9236_().m_7967_(sword);
        }
    }
}
