package dev.velsario.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dev.velsario.TestGame;

import launcher.Game;

import mods.flammpfeil.slashblade.capability.slashblade.SlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A blade whose Saya and Tsuba are attuned releases its fusion art through the engine. No mixin is
 * applied here, so the blade is one whose state and ticks go through the handler's hooks as
 * CombatBalanceBladeStateMixin and FusionComboTickMixin route them in the game.
 */
class FusionReleaseTest {
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot(null);
    }

    static final class HookedState extends SlashBladeState {
        HookedState(ItemStack stack) {
            super(stack);
        }

        @Override public ResourceLocation doChargeAction(LivingEntity user, int elapsed) {
            return CombatBalanceRuntime.slashArt(user, () -> ProgrammaticFusionHandler.charge(this, user, elapsed,
                    () -> super.doChargeAction(user, elapsed)));
        }

        @Override public void updateComboSeq(LivingEntity user, ResourceLocation next) {
            CombatBalanceRuntime.prepareCombo(this, user, next);
            ProgrammaticFusionHandler.motion(this, user, next, () -> super.updateComboSeq(user, next));
        }

        @Override public SlashArts getSlashArts() {
            SlashArts source = ProgrammaticFusionHandler.contextualArt(this);
            return source != null ? source : super.getSlashArts();
        }

        @Override public Map.Entry<Integer, ResourceLocation> resolvCurrentComboStateTicks(LivingEntity user) {
            return ProgrammaticFusionHandler.resolveTimeout(this, user, () -> super.resolvCurrentComboStateTicks(user));
        }
    }

    static final class HookedBlade extends ItemSlashBlade {
        HookedBlade() {
            super(new Item.Properties().m_41487_(1));
        }

        @Override public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
            HookedState state = new HookedState(stack);
            return new ICapabilityProvider() {
                @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                    return cap == BLADESTATE ? LazyOptional.of(() -> state).cast() : LazyOptional.empty();
                }
            };
        }

        @Override public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            if (!selected || !(entity instanceof LivingEntity user)) return;
            stack.getCapability(BLADESTATE).ifPresent(state -> {
                ComboState combo = ComboStateRegistry.REGISTRY.get().getValue(state.resolvCurrentComboState(user));
                if (combo != null) ProgrammaticFusionHandler.tickAction(combo, user, () -> combo.tickAction(user));
            });
        }
    }

    @Test
    void anAttunedPairReleasesItsReleaseArtThenItsResponseArt() throws Exception {
        ItemStack blade = new ItemStack(new HookedBlade());
        blade.m_41784_().m_128391_(TagParser.m_129359_("{\"slashblade/saya\":\"slashblade/basic_saya\","
                + "\"slashblade/basic_saya_material\":\"basic_saya/named_blade_ingot\",blade_tetra_saya_source:\"blade_tetra:fox_black\","
                + "\"slashblade/tsuba\":\"slashblade/simple_tsuba\",\"slashblade/simple_tsuba_material\":\"simple_tsuba/named_blade_ingot\","
                + "blade_tetra_tsuba_source:\"blade_tetra:wooden_puppet\"}"));
        var state = blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
        ProgrammaticFusionAttunement.confirm(blade);
        LegacyFusionHandler.sync(blade, state);
        List<String> releases = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener((SlashBladeEvent.PerformSlashArtEvent event) -> releases.add(event.getComboState().m_135815_()));
        ResourceLocation released = game.server(() -> {
            game.player().m_150109_().m_6836_(game.player().m_150109_().f_35977_, blade);
            return state.doChargeAction(game.player(), 20);
        });
        // Both fox_black's and wooden_puppet's art is the judgement cut: the release enters it now,
        // and the response once the release has timed out into NONE.
        assertEquals(ComboStateRegistry.JUDGEMENT_CUT.getId(), released);
        assertEquals(List.of("judgement_cut"), releases);
        for (int i = 0; i < 17; i++) game.tick();
        assertEquals(List.of("judgement_cut", "judgement_cut"), releases);
        assertEquals(ComboStateRegistry.JUDGEMENT_CUT.getId(), state.getComboSeq());
        // The response ends the fusion: no third art follows it.
        for (int i = 0; i < 17; i++) game.tick();
        assertEquals(ComboStateRegistry.NONE.getId(), state.getComboSeq());
        assertEquals(2, releases.size());
    }
}
