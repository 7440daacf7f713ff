// Stand-in for the blade mod's slash-art registry.
package mods.flammpfeil.slashblade.registry;

import java.util.function.Supplier;

import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryBuilder;
import net.minecraftforge.registries.RegistryObject;

public final class SlashArtsRegistry {
    public static final DeferredRegister<SlashArts> SLASH_ARTS = DeferredRegister.create(SlashArts.REGISTRY_KEY, "slashblade");
    public static final Supplier<IForgeRegistry<SlashArts>> REGISTRY = SLASH_ARTS.makeRegistry(RegistryBuilder::new);

    public static final RegistryObject<SlashArts> NONE = SLASH_ARTS.register("none",
            () -> new SlashArts(user -> ComboStateRegistry.NONE.getId()));
    public static final RegistryObject<SlashArts> JUDGEMENT_CUT = SLASH_ARTS.register("judgement_cut",
            () -> new SlashArts(user -> ComboStateRegistry.JUDGEMENT_CUT.getId())
                    .setComboStateSuper(user -> ComboStateRegistry.JUDGEMENT_CUT_END.getId()));

    private SlashArtsRegistry() {}
}
