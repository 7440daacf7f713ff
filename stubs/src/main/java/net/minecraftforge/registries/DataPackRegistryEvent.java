// Stand-in for Forge's DataPackRegistryEvent: a mod names a registry that each server reads from
// data/<ns>/<registry namespace>/<registry path>/*.json (here with a plain JSON reader).
package net.minecraftforge.registries;

import java.util.function.BiFunction;

import com.google.gson.JsonElement;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class DataPackRegistryEvent extends Event implements IModBusEvent {
    public record DataRegistry<T>(ResourceKey<Registry<T>> key, BiFunction<ResourceLocation, JsonElement, T> reader) {}

    /** The launcher gathers what each mod names. */
    public abstract static class NewRegistry extends DataPackRegistryEvent {
        public abstract <T> void dataPackRegistry(ResourceKey<Registry<T>> key, BiFunction<ResourceLocation, JsonElement, T> reader);
    }
}
