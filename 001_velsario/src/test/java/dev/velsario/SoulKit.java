/*
 * Helpers for the soul tests: they build modular blades with soul inscriptions, put them in the
 * player's hand, spawn a hostile mob that exists only for tests, and push the held blade through
 * combo states. Each change to the world runs inside game.server, whose lambda result is handed
 * back, so the helpers can return the stack, foe or combo made there. releaseThread depends on the
 * other helpers and on their order. It needs an Akatsuki blade from blade and hold and a sword
 * from orbit. It then uses enter and foe to bank the blood and place its targets. models writes a
 * throwaway add-on folder for TestGame.boot.
 */
package dev.velsario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import dev.velsario.easteregg.AkatsukiBloodTendrils;
import dev.velsario.easteregg.AkatsukiThreadCombos;
import dev.velsario.easteregg.SoulLegacyState;
import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.registry.ModItems;

import launcher.Game;
import launcher.Launcher;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import mods.flammpfeil.slashblade.entity.EntitySpiralSwords;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import se.mickelus.tetra.items.modular.IModularItem;

/** Awakened blades, a hostile mob and the floating blade's model, for the soul tests. */
public final class SoulKit {
    private SoulKit() {}

    /** A hostile mob, placed where a test wants it. */
    public static final class Foe extends Monster {
        Foe(EntityType<Foe> type, Level level) { super(type, level); }
    }

    /**
     * One entity type serves every foe, built directly from its id, its factory and a 0.6 by 1.95
     * box.
     */
    public static final EntityType<Foe> FOE = new EntityType<>("test:foe", Foe::new, 0.6F, 1.95F);

    /** A modular blade of the blade module (e.g. "katana_blade"), its inscription holding the souls; awake unless dormant. */
    public static ItemStack blade(String module, boolean awake, SoulLegacyState.Legacy... souls) {
        ModularSlashBladeItem item = (ModularSlashBladeItem) ModItems.MODULAR_SLASHBLADE.get();
        ItemStack stack = item.createDefaultStack();
        // The blade slot gets the module, that module's material slot and the amethyst material.
        // For "katana_blade" this sets slashblade/katana_blade_material to katana_blade/amethyst.
        IModularItem.putModuleInSlot(stack, "slashblade/blade", "slashblade/" + module, "slashblade/" + module + "_material",
                module + "/amethyst");
        IModularItem.putModuleInSlot(stack, "slashblade/inscription", "slashblade/awakened_soul_inscription",
                "slashblade/awakened_soul_inscription_material", "awakened_soul_inscription/proudsoul_sphere");
        // The identifier update and the derived-state sync run after both modules are placed and
        // before any soul is inscribed.
        IModularItem.updateIdentifier(stack);
        item.syncDerivedBladeState(stack);
        // With no souls the loop is skipped and the stack carries only the inscription module. A
        // dormant blade is inscribed but never unlocked.
        for (SoulLegacyState.Legacy soul : souls) {
            SoulLegacyState.inscribe(stack, soul);
            if (awake) SoulLegacyState.unlock(stack, soul);
        }
        return stack;
    }

    /** Puts the stack into the selected slot on the server and returns the stack held there. */
    public static ItemStack hold(Game game, ItemStack stack) {
        return game.server(() -> {
            // The returned stack is read back from the player after the slot is set, so the caller
            // gets what is actually held.
            game.player().m_150109_().m_6836_(game.player().m_150109_().f_35977_, stack);
            return game.player().m_21205_();
        });
    }

    /** Spawns a foe at the offset from the player and returns it. */
    public static Foe foe(Game game, double dx, double dy, double dz) {
        return game.server(() -> {
            // The foe stands at the player's position plus the offset. For example, (0, 0, 6) puts
            // it six blocks along z.
            Foe foe = FOE.m_20615_(game.player().m_9236_());
            foe.m_6034_(game.player().m_20185_() + dx, game.player().m_20186_() + dy, game.player().m_20189_() + dz);
            game.player().m_9236_().m_7967_(foe);
            return foe;
        });
    }

    /** A launcher on the game that prints nothing. */
    public static Launcher quiet(Game game) {
        // The null output stream throws away everything the launcher prints.
        return new Launcher(game, new PrintStream(OutputStream.nullOutputStream()));
    }

    /** A spiral sword of the player's, circling the player. */
    public static void orbit(Game game) {
        game.server(() -> {
            // The sword gets the player through m_5602_ and rides the player before it is added to
            // the level.
            EntitySpiralSwords sword = new EntitySpiralSwords(SlashBlade.RegistryEvents.SummonedSword, game.player().m_9236_());
            sword.m_5602_(game.player());
            sword.startRiding(game.player());
            return game.player().m_9236_().m_7967_(sword);
        });
    }

    /** The held blade enters a move through its state's combo update, which the mod watches through its mixin, then a tick passes. */
    public static void enter(Game game, Launcher launcher, ResourceLocation combo) {
        game.server(() -> {
            // This throws if the held stack has no blade state, so the caller must hold a blade
            // first.
            game.player().m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElseThrow().updateComboSeq(game.player(), combo);
            return null;
        });
        // The tick lets the mod react to the new combo before the caller's next step.
        launcher.run("tick");
    }

    /**
     * With an Akatsuki blade held and a sword circling: banks three stages of blood and 600 rank
     * points, then releases the blood thread at a foe two blocks ahead and a weak one beside it.
     */
    public static Foe[] releaseThread(Game game, Launcher launcher) {
        launcher.run("tick 30");
        // Each stage is an aerial cleave followed by its landing, and three such pairs bank the
        // three stages.
        for (int stage = 0; stage < 3; stage++) {
            enter(game, launcher, ComboStateRegistry.AERIAL_CLEAVE.getId());
            enter(game, launcher, ComboStateRegistry.AERIAL_CLEAVE_LANDING.getId());
        }
        ServerPlayer player = game.player();
        IConcentrationRank rank = player.getCapability(CapabilityConcentrationRank.RANK_POINT).orElseThrow();
        // From no rank (earlier hits earned some).
        game.server(() -> { rank.setRawRankPoint(0); rank.addRankPoint(player, 600); return null; });
        // Both foes stand two blocks ahead along z; the weak one is also one block to the side.
        Foe bound = foe(game, 0, 0, 2), weak = foe(game, 1, 0, 2);
        // Health 4 makes the side foe the weak one.
        game.server(() -> { weak.m_21153_(4); return null; });
        // The charge action with 12 gives back the combo it entered, and its string is compared
        // with the thrust's id.
        String released = game.server(() -> player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElseThrow()
                .doChargeAction(player, 12).toString());
        // These asserts fail the calling test whenever the release did not reach the thrust or the
        // tendrils are not active.
        assertEquals(AkatsukiThreadCombos.THRUST_ID.toString(), released);
        assertTrue(AkatsukiBloodTendrils.active(player));
        // The foes are returned in a fixed order: bound first, then weak.
        return new Foe[]{bound, weak};
    }

    /** Removes every foe left in the level. */
    public static void clearFoes(Game game) {
        game.server(() -> {
            // Only instances of Foe are removed; other mobs in the level, such as zombies, are
            // left where they are.
            game.player().m_9236_().entities().stream().filter(e -> e instanceof Foe).forEach(e -> e.m_146870_());
            return null;
        });
    }

    /** An add-on folder with the katana and wakizashi models and their texture, which the floating blade draws. */
    public static Path models() throws IOException {
        // Each call makes a new temporary folder, and nothing here deletes it.
        Path root = Files.createTempDirectory("models");
        Path folder = Files.createDirectories(root.resolve("assets/blade_tetra/model/modular/alpha9"));
        // The model is a minimal OBJ: four vertices and four UVs, a "blade" group with one quad,
        // and a "saya" group with one triangle over the same vertices.
        String obj = "v 0 0 0\nv 40 0 0\nv 40 4 0\nv 0 4 0\nvt 0.1 0.1\nvt 0.4 0.1\nvt 0.4 0.2\nvt 0.1 0.2\n"
                + "g blade\nf 1/1 2/2 3/3 4/4\ng saya\nf 1/1 2/2 3/3\n";
        for (String blade : new String[]{"katana", "wakizashi"})
            Files.writeString(folder.resolve(blade + "_basic_simple_stable.obj"), obj);
        // If the resource is missing, png is null and readAllBytes throws a NullPointerException.
        try (var png = SoulKit.class.getResourceAsStream("/assets/blade_tetra/textures/effect/kyouka/water_film.png")) {
            // The texture goes one level up, into the modular folder beside alpha9.
            Files.write(folder.getParent().resolve("standard_256.png"), png.readAllBytes());
        }
        return root;
    }
}
