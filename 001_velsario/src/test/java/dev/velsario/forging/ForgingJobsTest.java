/*
 * Drives the forging features through a booted test game, mostly the way a player would: console
 * lines handed to Play.run give items, craft, fish, spawn, attack and read tooltips, and results
 * are read back from the player's inventory slots. A few tests call the workbench hooks
 * (TreatiseForging.applyOutcome, the fuse schematic, the imprint condition) directly on stacks.
 * One Game is shared by every test, so each test starts from an inventory emptied before it runs.
 * Slot positions matter: given stacks fill slots from 0, and the craft lines name those slot
 * indices.
 */
package dev.velsario.forging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dev.velsario.BladeTetra;
import dev.velsario.Play;
import dev.velsario.TestGame;
import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.registry.ModItems;

import launcher.Game;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.mickelus.tetra.TetraMod;
import se.mickelus.tetra.craftingeffect.CraftingEffectRegistry;
import se.mickelus.tetra.craftingeffect.condition.CraftingEffectCondition;
import se.mickelus.tetra.data.DataManager;
import se.mickelus.tetra.module.SchematicRegistry;
import se.mickelus.tetra.module.schematic.OutcomeDefinition;
import se.mickelus.tetra.module.schematic.UpgradeSchematic;

/** The forging jobs as a player reaches them: given stacks, the crafting grid, a catch and the workbench's hooks. */
class ForgingJobsTest {
    /**
     * Booted once for the whole class and shared by every test; state left in the world, such as
     * spawned mobs or the event listener, carries over between tests.
     */
    static Game game;

    @BeforeAll
    static void boot() throws IOException {
        // Both chances are set to 1.0 so that a single catch always yields the scroll and the fish
        // blade, which keeps the fishing test deterministic.
        game = TestGame.boot("[general]\nsaltyFishScrollChance = 1.0\nsaltyFishBladeChance = 1.0\n");
    }

    @BeforeEach
    void emptyInventory() {
        // Runs on the server thread; every slot the container reports is set to
        // ItemStack.f_41583_, so the next given stack lands in slot 0.
        game.server(() -> {
            for (int i = 0; i < game.player().m_150109_().m_6643_(); i++) game.player().m_150109_().m_6836_(i, ItemStack.f_41583_);
            return null;
        });
    }

    /**
     * Returns the text output of the console line, which the tests match against.
     */
    static String run(String line) {
        return Play.run(game, line);
    }

    static ItemStack slot(int slot) {
        return game.player().m_150109_().m_8020_(slot);
    }

    static ISlashBladeState state(ItemStack stack) {
        // Throws if the stack has no blade-state capability, so a wrong item fails the test at
        // once.
        return stack.getCapability(ItemSlashBlade.BLADESTATE).orElseThrow();
    }

    @Test
    void aGivenModularBladeTakesItsStateAttributesNameAndCoreFromItsModules() {
        run("give blade_tetra:modular_slashblade 1 {\"slashblade/blade\":\"slashblade/katana_blade\","
                + "\"slashblade/katana_blade_material\":\"katana_blade/iron\",\"slashblade/saya\":\"slashblade/basic_saya\","
                + "\"slashblade/basic_saya_material\":\"basic_saya/iron\",\"slashblade/blade:blade_tetra/construction/sanmai\":1,"
                + "blade_tetra_forging_core:\"tetra:slashblade/amethyst\"}");
        // One tick lets the freshly given stack settle before its state is read.
        run("tick");
        ItemStack blade = slot(0);
        ISlashBladeState state = state(blade);
        // Katana 150 + iron 250, basic saya 40 + iron 250; attack 2 + 0.5 x 4 + 0.25 x 4, raised 12 % by sanmai.
        assertEquals(690, state.getMaxDamage());
        assertEquals(5.6F, state.getBaseAttackModifier(), 1e-4);
        assertEquals(new ResourceLocation("blade_tetra", "model/modular/alpha9/katana_basic_simple_stable.obj"),
                state.getModel().orElseThrow());
        // The same 5.6 has to show up as the stack's main-hand attack modifier, which keeps the
        // attribute and the blade state in step.
        assertEquals(5.6, blade.m_41720_().getAttributeModifiers(EquipmentSlot.MAINHAND, blade)
                .get(Attributes.f_22281_).iterator().next().m_22218_(), 1e-4);
        assertEquals("Iron Katana", blade.m_41786_().getString());
        // Amethyst's stun core at sanmai: level 2 x 0.75 rounds to 2, above the iron blade's none.
        String tooltip = run("tooltip");
        assertTrue(tooltip.contains("Forging core: stun chance 2"), tooltip);
        ModularSlashBladeItem item = (ModularSlashBladeItem) blade.m_41720_();
        assertEquals(2, item.getEffectData(blade).getLevel(se.mickelus.tetra.effect.ItemEffect.stun));
        // With an amethyst core the native chance passes through unchanged: 0.3 in, 0.3 out.
        assertEquals(0.3F, item.getForgingBleedingChance(blade, 0.3F), 1e-6);
    }

    @Test
    void aForgedCoreBleedsAndStunsWhatTheBladeHits() {
        // Iron katanas forged by shihozume: a bone core bleeds at the full 30 % chance, an amethyst core stuns at 2 %.
        String katana = "give blade_tetra:modular_slashblade 1 {\"slashblade/blade\":\"slashblade/katana_blade\","
                + "\"slashblade/katana_blade_material\":\"katana_blade/iron\",\"slashblade/blade:blade_tetra/construction/shihozume\":1,"
                + "blade_tetra_forging_core:\"tetra:slashblade/";
        run(katana + "bone\"}");
        run(katana + "amethyst\"}");
        // The spawn output carries the entity id after a '#', which is parsed on the next line.
        String spawned = run("spawn zombie").strip();
        LivingEntity zombie = game.server(() -> {
            LivingEntity mob = (LivingEntity) game.player().m_9236_().m_6815_(Integer.parseInt(spawned.substring(spawned.indexOf('#') + 1)));
            // Both values are lifted to 1.0E6 so the same mob stays the target through up to 2200
            // attacks.
            mob.m_21051_(Attributes.f_22276_).m_22100_(1.0E6);
            mob.m_21153_(1.0E6F);
            return mob;
        });
        List<DamageSource> hurts = new ArrayList<>();
        // Collects the damage source of every hurt event on this zombie only, so other entities'
        // hits don't count.
        MinecraftForge.EVENT_BUS.addListener((LivingHurtEvent event) -> { if (event.getEntity() == zombie) hurts.add(event.getSource()); });
        run("select 0");
        // The blade's slashes hit until one bleeds (magic damage), then with the amethyst core until one stuns.
        for (int i = 0; i < 200 && hurts.stream().noneMatch(source -> source.m_269533_(DamageTypeTags.f_268490_)); i++)
            run("attack " + zombie.m_19879_());
        assertTrue(hurts.stream().anyMatch(source -> source.m_269533_(DamageTypeTags.f_268490_)), "bled");
        run("select 1");
        // At 2 % per hit about 50 attacks are expected; with a cap of 2000 the odds of a miss are
        // 0.98^2000, effectively zero.
        for (int i = 0; i < 2000 && !zombie.m_21023_(TetraMod.STUN.get()); i++) run("attack " + zombie.m_19879_());
        assertTrue(zombie.m_21023_(TetraMod.STUN.get()), "stunned");
        // The stun must also show in the entities listing, not only on the entity object.
        assertTrue(run("entities").contains("  mob effect: tetra:stun "));
    }

    @Test
    void aConstructionOutcomeRecordsItsMaterialAsTheCoreAndANewBladeModuleDropsIt() {
        ModularSlashBladeItem item = (ModularSlashBladeItem) ModItems.MODULAR_SLASHBLADE.get();
        ItemStack blade = item.createDefaultStack();
        OutcomeDefinition kobuse = new OutcomeDefinition();
        kobuse.material = DataManager.instance.materialData.getData(new ResourceLocation("tetra", "slashblade/bone")).material;
        kobuse.improvements = Map.of("blade_tetra/construction/kobuse", 1);
        // Applying a construction outcome that carries a material records that material's key
        // under blade_tetra_forging_core.
        TreatiseForging.applyOutcome(blade, "slashblade/blade", kobuse);
        assertEquals("tetra:slashblade/bone", blade.m_41783_().m_128461_("blade_tetra_forging_core"));
        // The improvement is written by hand because the bleeding chance reads it from the tag;
        // without it no core scaling applies.
        blade.m_41783_().m_128405_("slashblade/blade:blade_tetra/construction/kobuse", 1);
        // Bone's bleeding core at kobuse halves the native chance, but never replaces a blade's own bleeding.
        assertEquals(0.15F, item.getForgingBleedingChance(blade, 0.3F), 1e-6);
        // Swapping in a bone fish blade gives the blade its own bleeding, so the native 0.3 must
        // come back instead of the core's 0.15.
        blade.m_41783_().m_128359_("slashblade/blade", "slashblade/fish_blade_standard");
        blade.m_41783_().m_128359_("slashblade/fish_blade_standard_material", "fish_blade_standard/bone");
        assertEquals(0.3F, item.getForgingBleedingChance(blade, 0.3F), 1e-6);
        OutcomeDefinition katana = new OutcomeDefinition();
        katana.moduleKey = "slashblade/katana_blade";
        // An outcome that installs a new blade module must drop the recorded core.
        TreatiseForging.applyOutcome(blade, "slashblade/blade", katana);
        assertFalse(blade.m_41783_().m_128441_("blade_tetra_forging_core"));
    }

    @Test
    void aNamedBladeWithEightTinySoulsGivesItsIngotAndComesBackWorn() {
        run("give slashblade:slashblade 1 {bladeState:{translationKey:\"item.blade_tetra.fox_black\"}}");
        run("give slashblade:proudsoul_tiny 8");
        // The blade sits in slot 0 at the centre of the grid and the eight souls from slot 1 fill
        // the ring around it.
        assertTrue(run("craft 1 1 1 1 0 1 1 1 1").startsWith("crafted"));
        // The blade stays in slot 0 and the ingot is added to slot 1.
        ItemStack blade = slot(0), ingot = slot(1);
        assertEquals(ModItems.NAMED_BLADE_INGOT.get(), ingot.m_41720_());
        assertEquals("Black Fox Ingot", ingot.m_41786_().getString());
        // Ten percent of the blade's 40, as damage.
        assertEquals(4, blade.m_41773_());
        assertTrue(blade.m_41720_() instanceof ItemSlashBlade);
        run("select 1");
        assertTrue(run("tooltip").contains("Forges a blade, saya or tsuba after its blade."));

        // A blade without a named translation key must not match the same grid.
        emptyInventory();
        run("give slashblade:slashblade 1");
        run("give slashblade:proudsoul_tiny 8");
        assertEquals("nothing crafted", run("craft 1 1 1 1 0 1 1 1 1").strip());
    }

    @Test
    void theSaltyFishGridWithACodGivesTheSaltyFishScroll() {
        run("give minecraft:paper 4");
        run("give minecraft:cod 1");
        run("give minecraft:bone 2");
        run("give minecraft:ink_sac 1");
        run("give minecraft:string 1");
        // Slots 0 to 4 hold paper, cod, bones, ink sac and string, so the grid reads paper, cod,
        // paper / bone, ink, bone / paper, string, paper.
        assertTrue(run("craft 0 1 0 2 3 2 0 4 0").startsWith("crafted"));
        ItemStack scroll = slot(0);
        assertEquals("salty_fish", scroll.m_41783_().m_128469_("blade_tetra_scroll").m_128461_("key"));
        // Every ingredient was used up by the first craft, so the same grid now produces nothing.
        assertEquals("nothing crafted", run("craft 0 1 0 2 3 2 0 4 0").strip());
    }

    @Test
    void aCatchAddsTheScrollAndAWornFishBladeOnlyToFishing() {
        // The chances set at boot make this one catch give both the scroll and the blade.
        run("fish");
        ItemStack scroll = slot(0), blade = slot(1);
        assertTrue(scroll.m_41783_().m_128441_("blade_tetra_scroll"));
        assertTrue(blade.m_41720_() instanceof ModularSlashBladeItem);
        // Damage must fall between 15 % and 70 % of the maximum, with one point of slack on each
        // side for rounding.
        assertTrue(blade.m_41773_() >= 0.15 * blade.m_41776_() - 1 && blade.m_41773_() <= 0.7 * blade.m_41776_() + 1,
                blade.m_41773_() + " of " + blade.m_41776_());
        assertTrue(blade.m_41786_().getString().contains("Fish"), blade.m_41786_().getString());
        // The dungeon chest roll, seeded with 1, must yield an empty list: the scroll and blade
        // only ever come from fishing.
        assertEquals(List.of(), game.server(() -> game.serverData().roll(
                new ResourceLocation("chests/simple_dungeon"), RandomSource.m_216335_(1))));
    }

    @Test
    void theSoulContractTakesOnlyModularBladesAtOneLevel() {
        Enchantment contract = ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation("blade_tetra", "soul_contract"));
        assertEquals(BladeTetra.SOUL_CONTRACT.get(), contract);
        // A default modular blade accepts the enchantment while a plain slashblade item does not.
        assertTrue(contract.m_6081_(((ModularSlashBladeItem) ModItems.MODULAR_SLASHBLADE.get()).createDefaultStack()));
        Item plain = ForgeRegistries.ITEMS.getValue(new ResourceLocation("slashblade", "slashblade"));
        assertFalse(contract.m_6081_(new ItemStack(plain)));
        assertEquals(1, contract.m_6586_());
        assertFalse(contract.isAllowedOnBooks());
    }

    @Test
    void theFuseSchematicAttunesADistinctSayaTsubaPairOnce() throws Exception {
        ModularSlashBladeItem item = (ModularSlashBladeItem) ModItems.MODULAR_SLASHBLADE.get();
        ItemStack blade = item.createDefaultStack();
        blade.m_41784_().m_128391_(TagParser.m_129359_("{\"slashblade/saya\":\"slashblade/basic_saya\","
                + "\"slashblade/basic_saya_material\":\"basic_saya/named_blade_ingot\",blade_tetra_saya_source:\"blade_tetra:fox_black\","
                + "\"slashblade/tsuba\":\"slashblade/simple_tsuba\",\"slashblade/simple_tsuba_material\":\"simple_tsuba/named_blade_ingot\","
                + "blade_tetra_tsuba_source:\"blade_tetra:wooden_puppet\"}"));
        UpgradeSchematic fuse = SchematicRegistry.instance.getSchematic(ProgrammaticFusionSchematic.KEY);
        assertNotNull(fuse);
        assertTrue(fuse.isRelevant(blade));
        // applyUpgrade runs on the server thread because it is given the player; it returns a new
        // stack and leaves the input unchanged.
        ItemStack fused = game.server(() -> fuse.applyUpgrade(blade, new ItemStack[0], false, "slashblade/blade", game.player()));
        assertEquals(new ResourceLocation("blade_tetra", "programmatic_fusion"), state(fused).getSlashArtsKey());
        // The pair is recorded saya first, then tsuba.
        assertEquals("blade_tetra:fox_black->blade_tetra:wooden_puppet", fused.m_41783_().m_128461_("blade_tetra_fused_pair"));
        // Once fused, the same blade is no longer eligible, so the pair attunes only once.
        assertFalse(fuse.isRelevant(fused));
        assertNull(state(blade).getSlashArtsKey());

        // A pair of the same kind is no pair.
        blade.m_41783_().m_128359_("blade_tetra_tsuba_source", "blade_tetra:fox_black");
        assertFalse(fuse.isRelevant(blade));
    }

    @Test
    void theImprintConditionPassesNamedOrImprintedBladeMaterialsAndEveryFitting() {
        // The condition comes from the crafting-effect registry by key, the same way data files
        // reach it.
        CraftingEffectCondition condition = CraftingEffectRegistry.createCondition("blade_tetra:legacy_imprint");
        assertNotNull(condition);
        // Named-ingot and legacy variants pass; a plain iron variant fails.
        for (Map.Entry<String, Boolean> material : Map.of("katana_blade/named_blade_ingot", true,
                "legacy_blade/generic", true, "katana_blade/iron", false).entrySet()) {
            ItemStack blade = new ItemStack(ModItems.MODULAR_SLASHBLADE.get());
            blade.m_41784_().m_128359_("slashblade/blade", "slashblade/katana_blade");
            blade.m_41784_().m_128359_("slashblade/katana_blade_material", material.getKey());
            assertEquals(material.getValue(), test(condition, blade, "slashblade/blade"), material.getKey());
        }
        // An empty stack passes at the tsuba slot but fails at the tsuka slot.
        assertTrue(test(condition, ItemStack.f_41583_, "slashblade/tsuba"));
        assertFalse(test(condition, ItemStack.f_41583_, "slashblade/tsuka"));
    }

    /**
     * Only the stack, slot, player and level matter to these checks; the other arguments are empty
     * or null.
     */
    private static boolean test(CraftingEffectCondition condition, ItemStack stack, String slot) {
        return condition.test(new ResourceLocation[0], stack, slot, false, game.player(), new ItemStack[0], Map.of(),
                null, game.player().m_9236_(), null, null);
    }
}
