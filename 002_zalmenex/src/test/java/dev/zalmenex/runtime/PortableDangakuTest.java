package dev.zalmenex.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.google.gson.JsonArray;

import launcher.Game;
import launcher.Launcher;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.util.KnockBacks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortableDangakuTest {
    static Game game;
    static ItemStack blade;
    static ISlashBladeState state;

    @BeforeAll
    static void boot() {
        Path addon = Addons.folder();
        Addons.blade(addon, "bt_export_dangaku", Addons.profile("bt_export_runtime:dangaku_root",
                new JsonArray(), new JsonArray(), null, null));
        game = Addons.boot(addon);
        blade = Addons.stack(game, "bt_export_dangaku");
        state = blade.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
    }

    @BeforeEach
    void hold() {
        Addons.hold(game, blade);
        game.server(() -> {
            game.player().m_21153_(20F);
            game.player().m_20256_(Vec3.f_82478_);
            return null;
        });
    }

    private void phase(String path) {
        game.server(() -> {
            state.setComboSeq(new ResourceLocation("bt_export_runtime", path));
            state.setLastActionTime(game.player().m_9236_().m_46467_());
            return null;
        });
    }

    private SlashBladeEvent.DoSlashEvent slash(boolean critical) {
        var event = new SlashBladeEvent.DoSlashEvent(blade, state, game.player(), 0, critical, 10, KnockBacks.cancel);
        game.server(() -> MinecraftForge.EVENT_BUS.post(event));
        return event;
    }

    private Mob zombie(double z) {
        return game.server(() -> {
            Mob mob = Launcher.ZOMBIE.m_20615_(game.player().m_9236_());
            mob.m_6034_(0, 0, z);
            game.player().m_9236_().m_7967_(mob);
            return mob;
        });
    }

    @Test
    void slashesAreScaledByPhase() {
        phase("dangaku_cleave");
        assertEquals(5.5, slash(false).getDamage(), 1e-9);
        assertEquals(KnockBacks.smash, slash(false).getKnockback());
        phase("dangaku_sweep");
        assertEquals(8.5, slash(false).getDamage(), 1e-9);
        assertEquals(KnockBacks.cancel, slash(false).getKnockback());
        phase("dangaku_finish");
        assertEquals(10 * DangakuCircleSlashRules.damageScale(true), slash(true).getDamage(), 1e-9);
        phase("dangaku_spin");
        assertEquals(10 * DangakuSpinRules.damageScale(false), slash(false).getDamage(), 1e-9);
        phase("dangaku_recovery");
        assertEquals(10, slash(false).getDamage(), 1e-9);
    }

    @Test
    void heavySlashesAreDrawnLarger() {
        for (String path : new String[]{"dangaku_cleave", "dangaku_sweep"}) {
            phase(path);
            EntitySlashEffect slash = game.server(() -> {
                EntitySlashEffect effect = new EntitySlashEffect(EntitySlashEffect.TYPE, game.player().m_9236_());
                effect.setOwner(game.player());
                game.player().m_9236_().m_7967_(effect);
                return effect;
            });
            assertEquals(path.equals("dangaku_cleave") ? 1.55F : 1.18F, slash.getBaseSize());
        }
    }

    @Test
    void heavyHitsOutsideTheFrontArcMiss() {
        phase("dangaku_cleave");
        ServerPlayer player = game.player();
        Mob front = zombie(2), behind = zombie(-2), far = zombie(7);
        assertTrue(game.server(() -> front.m_6469_(player.m_9236_().m_269111_().m_269075_(player), 3)));
        assertFalse(game.server(() -> behind.m_6469_(player.m_9236_().m_269111_().m_269075_(player), 3)));
        assertFalse(game.server(() -> far.m_6469_(player.m_9236_().m_269111_().m_269075_(player), 3)));
    }

    @Test
    void theHeavyWindowSoftensDamageAndCancelsKnockbackUntilTick11() {
        Mob mob = zombie(2);
        phase("dangaku_cleave");
        game.server(() -> game.player().m_6469_(game.player().m_9236_().m_269111_().m_269333_(mob), 10));
        assertEquals(13.5F, game.player().m_21223_(), 1e-4);
        assertEquals(Vec3.f_82478_, game.player().m_20184_());
        hold();
        game.server(() -> { state.setLastActionTime(game.player().m_9236_().m_46467_() - 12); return null; });
        game.server(() -> game.player().m_6469_(game.player().m_9236_().m_269111_().m_269333_(mob), 10));
        assertEquals(10F, game.player().m_21223_(), 1e-4);
    }

    @Test
    void anAirPhaseThatLandsGoesToItsGroundedRecovery() {
        phase("dangaku_air_first");
        game.tick();
        assertEquals("bt_export_runtime:dangaku_recovery", Addons.combo(blade));
    }
}
