/*
 * Guards slash arts from Recasting for selection and use. canSelect excludes only the time_beyond
 * art. ready passes any art outside the listed Recasting extension ids. For a listed art, it loads
 * Recasting's capability handler through the art's class loader and reads capability constants by
 * name. The blade from m_21205_ must then hold both extension capabilities, and lightning chain
 * and soul sever arts also need the player's TIME_RUN capability.
 */
package dev.velsario.compat.fusion;

import java.util.Set;

import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;

public final class RecastingFusionCompatibility {
    private static final ResourceLocation TIME_BEYOND =
            new ResourceLocation("recasting", "time_beyond");
    /**
     * Paths of the nine arts that must find both extension capabilities on the blade.
     */
    private static final Set<String> EXTENSION_ARTS = Set.of(
            "void_hole", "void_hole_pitch_black", "void_hole_fishy_red",
            "lightning_chain_1", "lightning_chain_2",
            "lightning_chain_3", "lightning_chain_3_lambda",
            "soul_sever", "soul_sever_lambda");

    private RecastingFusionCompatibility() {}

    public static boolean canSelect(ResourceLocation id) {
        return !TIME_BEYOND.equals(id);
    }

    public static boolean ready(ResourceLocation id, SlashArts art,
                                ServerPlayer player) {
        // Recasting's capabilities are resolved reflectively through the art's class loader.
        if (!"recasting".equals(id.m_135827_())
                || !EXTENSION_ARTS.contains(id.m_135815_())) return true;
        try {
            // Passing false loads the class without initializing it; initialization happens later,
            // when capability reads a static field.
            Class<?> handler = Class.forName(
                    "com.til.recasting.handler.CapabilityRegistryHandler",
                    false, art.getClass().getClassLoader());
            ItemStack blade = player.m_21205_();
            if (!blade.getCapability(capability(handler,
                    "PROPERTIES_DEFINITION_EXTENSION")).isPresent()
                    || !blade.getCapability(capability(handler,
                            "RENDER_DEFINITION_EXTENSION")).isPresent()) {
                return false;
            }
            // For example, void_hole passes once the blade checks succeed, while lightning_chain_2
            // and soul_sever_lambda also need TIME_RUN on the player.
            return (!id.m_135815_().startsWith("lightning_chain_")
                    && !id.m_135815_().startsWith("soul_sever"))
                    || player.getCapability(capability(handler,
                            "TIME_RUN")).isPresent();
        } catch (ReflectiveOperationException e) {
            // A missing class or field becomes an unchecked error rather than a false result, so a
            // broken Recasting setup fails loudly.
            throw new IllegalStateException(
                    "Cannot verify Recasting capabilities for " + id, e);
        }
    }

    private static Capability<?> capability(Class<?> handler, String field)
            throws ReflectiveOperationException {
        // Reads a public static field, and a value that is not a Capability fails the cast with
        // ClassCastException, which the caller does not catch.
        return (Capability<?>) handler.getField(field).get(null);
    }
}
