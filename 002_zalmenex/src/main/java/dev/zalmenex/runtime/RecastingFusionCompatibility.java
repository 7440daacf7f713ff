/*
 * Gates Recasting sources in two steps: canSelect rejects only time_beyond, and ready at once
 * passes any source outside the Recasting namespace or the extension list. For extension arts,
 * ready loads Recasting's capability registry by reflection through the art's class loader, reads
 * capability fields from it, and checks them on the held blade and the player. Reflection failures
 * surface as IllegalStateException rather than as a false result.
 */
package dev.zalmenex.runtime;

import java.util.Set;

import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;

/// Per-resource Recasting boundary.
///
/// Recasting extension arts need Recasting's property and render capabilities
/// on the held blade; lightning chain and soul sever also need the player's
/// TIME_RUN capability.
public final class RecastingFusionCompatibility {
    private static final ResourceLocation TIME_BEYOND = new ResourceLocation(
            "recasting", "time_beyond");
    private static final Set<String> EXTENSION_ARTS = Set.of(
            "void_hole", "void_hole_pitch_black", "void_hole_fishy_red",
            "lightning_chain_1", "lightning_chain_2", "lightning_chain_3",
            "lightning_chain_3_lambda", "soul_sever", "soul_sever_lambda");

    public static boolean canSelect(final ResourceLocation source) {
        return !TIME_BEYOND.equals(source);
    }

    public static boolean ready(final ResourceLocation source,
            final SlashArts art, final ServerPlayer player) {
        if (!"recasting".equals(source.m_135827_())
                || !EXTENSION_ARTS.contains(source.m_135815_())) {
            return true;
        }
        try {
            // Passing false loads the class without running its static initializer.
            final Class<?> registry = Class.forName(
                    "com.til.recasting.handler.CapabilityRegistryHandler", false,
                    art.getClass().getClassLoader());
            final ItemStack blade = player.m_21205_();
            if (!blade.getCapability(capability(registry,
                    "PROPERTIES_DEFINITION_EXTENSION")).isPresent()
                    || !blade.getCapability(capability(registry,
                    "RENDER_DEFINITION_EXTENSION")).isPresent()) {
                return false;
            }
            // Void hole arts need only the two blade capabilities; the prefixes also cover the
            // lambda variants of lightning chain and soul sever.
            return (!source.m_135815_().startsWith("lightning_chain_")
                    && !source.m_135815_().startsWith("soul_sever"))
                    || player.getCapability(capability(registry, "TIME_RUN")).isPresent();
        } catch (final ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "Cannot verify Recasting capabilities for " + source, exception);
        }
    }

    private static Capability<?> capability(final Class<?> registry,
            final String field) throws ReflectiveOperationException {
        // Reads a public static field, hence the null receiver; a missing field throws
        // NoSuchFieldException, which ready wraps.
        return (Capability<?>) registry.getField(field).get(null);
    }

    private RecastingFusionCompatibility() {}
}
