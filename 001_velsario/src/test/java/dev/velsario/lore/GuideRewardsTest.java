/*
 * Checks the blade guide's rewards with the guide-book mod made present. Before the game starts,
 * boot writes a temporary mod folder declaring modId patchouli and registers a plain item as
 * patchouli:guide_book, so the mod under test sees that mod and its book. count sums the player's
 * stacks of one item, and done reads whether a blade_tetra advancement is complete for the player.
 * All tests share one game and player: the starter manual has already been given at login, and the
 * Kyouka fragment test expects no fragment yet.
 */
package dev.velsario.lore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dev.velsario.TestGame;
import dev.velsario.registry.ModItems;

import launcher.Game;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The guide rewards as a player earns them, with the guide-book mod present (an add-on naming it, and its book item). */
class GuideRewardsTest {
    static Game game;
    /**
     * Registered as patchouli:guide_book in boot; stacks are matched against it by identity.
     */
    static final Item BOOK = new Item(new Item.Properties());

    @BeforeAll
    static void boot() throws IOException {
        Path books = Files.createTempDirectory("patchouli");
        Files.createDirectories(books.resolve("META-INF"));
        // The mods.toml declares only a modId and a version, which is enough for the folder to
        // load as a mod named patchouli.
        Files.writeString(books.resolve("META-INF/mods.toml"), "[[mods]]\nmodId = \"patchouli\"\nversion = \"1.0\"\n");
        // Registered before boot so the item exists when the game hands out the manual.
        ForgeRegistry.of(Registries.f_256913_).register(new ResourceLocation("patchouli", "guide_book"), BOOK);
        game = TestGame.boot(null, books);
    }

    static long count(Item item) {
        // Stack sizes are summed, so two stacks of 1 count as 2 and an emptied stack adds 0.
        return game.player().m_150109_().f_35974_.stream().filter(stack -> stack.m_41720_() == item)
                .mapToInt(ItemStack::m_41613_).sum();
    }

    static boolean done(String path) {
        ServerPlayer player = game.player();
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("blade_tetra", path));
        // The advancement is looked up as blade_tetra:path, and its progress for this player is
        // tested with m_8193_.
        return player.m_8960_().m_135996_(advancement).m_8193_();
    }

    @Test
    void theStarterManualIsGivenOnceOnLogin() {
        assertEquals(1, count(BOOK));
        ItemStack manual = game.player().m_150109_().f_35974_.stream().filter(stack -> stack.m_41720_() == BOOK)
                .findFirst().orElseThrow();
        // The book's tag names blade_tetra:blade_guide under the key patchouli:book.
        assertEquals("blade_tetra:blade_guide", manual.m_41783_().m_128461_("patchouli:book"));
        assertTrue(done("manual/starter_manual"));
        game.server(() -> {
            // The manual is emptied to 0 and a fresh login event is posted; a count that stays at
            // 0 shows the book is not given twice.
            manual.m_41764_(0);
            return MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game.player()));
        });
        assertEquals(0, count(BOOK));
    }

    @Test
    void aCompletedSoulGivesItsFragmentOnceAndOpensItsManualPages() {
        ServerPlayer player = game.player();
        assertEquals(0, count(ModItems.KYOUKA_SOUL_FRAGMENT.get()));
        // Awarding the criterion "completed" of blade_tetra:kyouka completes that soul.
        game.server(() -> player.m_8960_().m_135988_(
                player.f_8924_.m_129889_().m_136041_(new ResourceLocation("blade_tetra", "kyouka")), "completed"));
        assertEquals(1, count(ModItems.KYOUKA_SOUL_FRAGMENT.get()));
        assertTrue(player.messages.stream().anyMatch(message -> message.contains("Kyouka Soul Fragment")), player.messages.toString());
        assertTrue(done("manual/kyouka"));
        assertTrue(done("manual/guide/kyouka"));
        assertEquals(false, done("manual/guide/akatsuki"));
        // A later login must not give a second fragment.
        game.server(() -> MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player)));
        assertEquals(1, count(ModItems.KYOUKA_SOUL_FRAGMENT.get()));
    }

    @Test
    void eachDiscoveryAdvancementThatShipsLocksAnEntryOfTheManual() throws Exception {
        Set<String> locks = new HashSet<>();
        // Reads every entry JSON of the English blade guide and collects the advancement that
        // locks it, if the entry names one.
        for (Resource entry : Minecraft.m_91087_().m_91098_().m_214159_("patchouli_books/blade_guide/en_us/entries", id -> true).values()) {
            var advancement = JsonParser.parseReader(entry.m_215508_()).getAsJsonObject().get("advancement");
            if (advancement != null) locks.add(advancement.getAsString());
        }
        // Every manual/ advancement but the starter manual's receipt, which the gift of the book grants.
        Path manual = Path.of(GuideRewardsTest.class.getResource("/data/blade_tetra/advancements/manual").toURI());
        try (var files = Files.walk(manual)) {
            List<String> discoveries = files.filter(Files::isRegularFile)
                    .map(file -> "blade_tetra:manual/" + manual.relativize(file).toString().replace(".json", ""))
                    .filter(id -> !id.equals("blade_tetra:manual/starter_manual")).toList();
            // Exactly nine discovery advancements ship beside the starter manual's.
            assertEquals(9, discoveries.size());
            assertTrue(locks.containsAll(discoveries), discoveries + " locking " + locks);
        }
    }
}
