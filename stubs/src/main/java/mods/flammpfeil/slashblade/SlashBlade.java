// Stand-in for the blade mod's start: its registries, its named-blade data registry, the
// input-state and rank capabilities of living entities, rank from the hits of a blade's holder, the
// summon key, and the style arts that a blade holder's inputs make.
package mods.flammpfeil.slashblade;

import mods.flammpfeil.slashblade.ability.SlayerStyleArts;
import mods.flammpfeil.slashblade.ability.SummonedSwordArts;
import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.ConcentrationRank;
import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.capability.inputstate.InputState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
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
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DataPackRegistryEvent;
import mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword;
import net.minecraft.world.entity.EntityType;

/**
 * Registers the blade mod's deferred registries and its data-pack registry of blade definitions.
 * It attaches one input state and one concentration rank to every living entity. It also wires the
 * summon key and the style arts, which react to input changes, to the Forge event buses.
 */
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
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, SlashBlade::rank);
        bus.addListener(SummonedSwordArts::registerKey);
        MinecraftForge.EVENT_BUS.addListener(SummonedSwordArts::key);
        MinecraftForge.EVENT_BUS.addListener(new SlayerStyleArts()::onInputChange);
    }

    /** A hit that lands for one holding a blade (its own, its slash's or its swords') adds to its rank. */
    private static void rank(LivingDamageEvent event) {
        if (event.getAmount() > 0 && event.getSource().m_7639_() instanceof LivingEntity user
                && user.m_21205_().m_41720_() instanceof ItemSlashBlade)
            user.getCapability(CapabilityConcentrationRank.RANK_POINT).ifPresent(rank -> rank.addRankPoint(event.getSource()));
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
        /**
         * This entity type is built directly from a constructor and never registered, whereas
         * Minecraft's entity types come from EntityType.Builder and live in the entity type
         * registry.
         */
        public static final EntityType<EntityAbstractSummonedSword> SummonedSword =
                new EntityType<>("slashblade:summoned_sword", EntityAbstractSummonedSword::new, 0.5F, 0.5F);

        private RegistryEvents() {}
    }
}
