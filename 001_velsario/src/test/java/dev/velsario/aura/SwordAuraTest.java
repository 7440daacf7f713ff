/*
 * Tests the Lifeng scroll that teaches the sword aura, the drive entity the aura fires, the filter
 * that chooses which moves send a drive, and the renderer that draws it. One game is shared by the
 * class. Tests change the player's persistent data, f_35937_ and slot 0, and clear them again at
 * the end so later tests start without the aura.
 */
package dev.velsario.aura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.velsario.Play;
import dev.velsario.TestGame;
import dev.velsario.client.SwordAuraRenderer;
import dev.velsario.combat.BladeStyle;
import dev.velsario.combat.BladeTechniqueHandler;
import dev.velsario.registry.ModEntities;

import launcher.Game;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;

import net.minecraft.client.renderer.CountingBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Lifeng scroll, the sword aura's drive and how it is drawn. */
class SwordAuraTest {
    /**
     * A local entity type under the drive's id, used to launch drives directly rather than through
     * ModEntities.
     */
    static final EntityType<SwordAuraDriveEntity> DRIVE =
            new EntityType<>("blade_tetra:sword_aura_drive", SwordAuraDriveEntity::new, 0.75F, 0.75F);
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot(null);
    }

    static String run(String... lines) {
        return Play.run(game, lines);
    }

    @Test
    void theLifengScrollTeachesTheAuraOnceAndIsUsedUpUnlessCreative() {
        // Two scrolls are given so that the first use can be seen using one up.
        run("give blade_tetra:lifeng_scroll 2", "select 0");
        assertTrue(run("use").contains("chat: You have learned the sword aura."));
        assertTrue(game.server(() -> SwordAuraMastery.knows(game.player())));
        // The second use is refused and consumes nothing, so slot 0 still holds a single scroll
        // after two uses.
        assertTrue(run("use").contains("chat: [action bar] You already know the sword aura."));
        assertTrue(run("state").contains("slot 0: 1 blade_tetra:lifeng_scroll"));
        game.server(() -> {
            // With PlayerPersisted removed and f_35937_ set to true, the next use teaches the aura
            // again but leaves the scroll count at 1.
            game.player().getPersistentData().m_128473_("PlayerPersisted");
            game.player().m_150110_().f_35937_ = true;
            return null;
        });
        run("use");
        assertTrue(game.server(() -> SwordAuraMastery.knows(game.player())));
        assertTrue(run("state").contains("slot 0: 1 blade_tetra:lifeng_scroll"));
        // f_35937_ is cleared again so later uses consume scrolls as usual.
        game.server(() -> game.player().m_150110_().f_35937_ = false);
    }

    @Test
    void aDriveFliesAheadHurtingWhatItPassesOnceWithTechniqueDamageAndFades() {
        LivingEntity target = game.server(() -> {
            // The player stands at the origin and the zombie three blocks along z, one block up,
            // so the drive's path crosses the zombie.
            game.player().m_6034_(0, 0, 0);
            game.player().m_146922_(0F);
            var zombie = launcher.Launcher.ZOMBIE.m_20615_(game.player().m_9236_());
            zombie.m_6034_(0, 1, 3);
            game.player().m_9236_().m_7967_(zombie);
            return zombie;
        });
        SwordAuraDriveEntity drive = game.server(() -> SwordAuraDriveEntity.launch(game.player(), DRIVE));
        // A damage source built from the drive and the player must count as technique damage.
        assertTrue(BladeTechniqueHandler.isTechniqueDamage(game.player().m_9236_().m_269111_().m_269104_(drive, game.player())));
        for (int i = 0; i < 5; i++) game.tick();
        // Half the player's attack (1): the zombie was passed once.
        assertEquals(19.5F, target.m_21223_());
        // After five ticks the drive has reached z 6, beyond the zombie at z 3.
        assertEquals(6.0D, drive.m_20189_(), 1.0E-6);
        CountingBufferSource buffers = new CountingBufferSource();
        SwordAuraRenderer renderer = new SwordAuraRenderer(new EntityRendererProvider.Context());
        renderer.m_7392_(drive, 0F, 0F, new PoseStack(), buffers, 0xF000F0);
        // The crescent and, the client's player being near, its echo.
        assertEquals(8, buffers.counts().values().stream().mapToInt(Integer::intValue).sum());
        // Fifteen more ticks make twenty in all, after which the drive is gone. A dead drive draws
        // nothing.
        for (int i = 0; i < 15; i++) game.tick();
        assertFalse(drive.m_6084_());
        buffers = new CountingBufferSource();
        renderer.m_7392_(drive, 0F, 0F, new PoseStack(), buffers, 0xF000F0);
        assertTrue(buffers.counts().isEmpty());
    }

    @Test
    void theAuraGoesWithOrdinaryMovesOnly() {
        // Ordinary combo moves pass, while slash arts and the NONE combo don't.
        assertTrue(SwordAuraMotionFilter.permits(ComboStateRegistry.COMBO_A1.getId(), BladeStyle.STANDARD));
        assertTrue(SwordAuraMotionFilter.permits(ComboStateRegistry.AERIAL_CLEAVE.getId(), BladeStyle.RENGEKI));
        assertFalse(SwordAuraMotionFilter.permits(SlashArtsRegistry.JUDGEMENT_CUT.getId(), BladeStyle.STANDARD));
        assertFalse(SwordAuraMotionFilter.permits(ComboStateRegistry.NONE.getId(), BladeStyle.STANDARD));
        ResourceLocation sweep = new ResourceLocation("blade_tetra", "dangaku_sweep");
        // The dangaku sweep passes only under the DANGAKU style.
        assertTrue(SwordAuraMotionFilter.permits(sweep, BladeStyle.DANGAKU));
        assertFalse(SwordAuraMotionFilter.permits(sweep, BladeStyle.STANDARD));
    }

    @Test
    void aPlayerWhoKnowsTheAuraSendsADriveWithEachOrdinaryMoveAndTheClientDrawsIt() {
        assertTrue(game.entityRenderers().get(ModEntities.SWORD_AURA_DRIVE.get()) instanceof SwordAuraRenderer);
        // The blade tag sets the katana module, and the tick follows so the held blade is in place
        // before attacking.
        run("give blade_tetra:modular_slashblade 1 {\"slashblade/blade\":\"slashblade/katana_blade\"}", "select 0", "tick");
        String drive = "SwordAuraDriveEntity[blade_tetra:sword_aura_drive";
        // Without the aura learned, an attack spawns no drive.
        assertFalse(run("attack", "entities").contains(drive));
        game.server(() -> SwordAuraMastery.learn(game.player()));
        run("tick 20");
        assertTrue(run("attack", "entities").contains(drive));
        // The client's frame draws the drive texture eight times, the same total the renderer gave
        // above.
        assertTrue(run("frame").contains("drawn: entity_translucent blade_tetra:textures/entity/sword_aura_drive.png x8"));
        game.server(() -> {
            // Slot 0 is emptied and the aura forgotten so later tests start without either.
            game.player().m_150109_().m_6836_(0, ItemStack.f_41583_);
            game.player().getPersistentData().m_128473_("PlayerPersisted");
            return null;
        });
        run("tick 20");
    }
}
