// Stand-in for the blade mod's start: its registries, its named-blade data registry, and the
// input-state and rank capabilities of living entities.
package mods.flammpfeil.slashblade;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.ConcentrationRank;
import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.capability.inputstate.InputState;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.registry.SlashBladeItems;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.AttachCapabilitiesEvent;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DataPackRegistryEvent;
import mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword;
import net.minecraft.world.entity.EntityType;

@Mod(SlashBlade.MODID)
public final class SlashBlade {
    public static final String MODID = "slashblade";

    public SlashBlade(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        ComboStateRegistry.COMBO_STATE.register(bus);
        SlashArtsRegistry.SLASH_ARTS.register(bus);
        SlashBladeItems.ITEMS.register(bus);
        bus.addListener((DataPackRegistryEvent.NewRegistry event) ->
                event.dataPackRegistry(SlashBladeDefinition.REGISTRY_KEY, SlashBladeDefinition::fromJson));
        MinecraftForge.EVENT_BUS.addGenericListener(Entity.class, SlashBlade::attach);
    }

    private static void attach(AttachCapabilitiesEvent<Entity> event) {
        if (!(event.getObject() instanceof LivingEntity)) return;
        InputState input = new InputState();
        ConcentrationRank rank = new ConcentrationRank();
        event.addCapability(new ResourceLocation(MODID, "state"), new ICapabilityProvider() {
            @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                if (cap == CapabilityInputState.INPUT_STATE) return LazyOptional.of(() -> input).cast();
                if (cap == CapabilityConcentrationRank.RANK_POINT) return LazyOptional.of(() -> rank).cast();
                return LazyOptional.empty();
            }
        });
    }

    /** The blade mod's entity types that other mods spawn. */
    public static final class RegistryEvents {
        public static final EntityType<EntityAbstractSummonedSword> SummonedSword =
                new EntityType<>("slashblade:summoned_sword", EntityAbstractSummonedSword::new, 0.5F, 0.5F);

        private RegistryEvents() {}
    }
}
