// The launcher's modular-tool workbench verbs: a player at a placed tetra:basic_workbench puts a modular
// item, materials and a scroll into it, picks one of the schematics that apply to a slot, and crafts.
package launcher;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.registries.ForgeRegistries;

import se.mickelus.tetra.blocks.scroll.ScrollItem;
import se.mickelus.tetra.blocks.workbench.gui.CraftButtonGui;
import se.mickelus.tetra.craftingeffect.CraftingEffectRegistry;
import se.mickelus.tetra.items.modular.IModularItem;
import se.mickelus.tetra.module.ItemModule;
import se.mickelus.tetra.module.ModuleRegistry;
import se.mickelus.tetra.module.SchematicRegistry;
import se.mickelus.tetra.module.data.VariantData;
import se.mickelus.tetra.module.schematic.CraftingContext;
import se.mickelus.tetra.module.schematic.RemoveSchematic;
import se.mickelus.tetra.module.schematic.UpgradeSchematic;

/**
 * Verbs: {@code bench <x y z>} opens the workbench there; {@code bench} shows the open one;
 * {@code bench put [inventory slot]} puts a stack (the held one) in: a modular item onto an empty
 * bench, a scroll onto its scroll place, anything else into the next material slot;
 * {@code bench pick <slot> <schematic>} picks a schematic (a module's removal is
 * {@code remove/<module>}); {@code bench craft} presses the craft button; {@code bench take} takes
 * everything back, {@code bench take materials} the materials only.
 * <p>
 * The schematics offered for a slot are those applicable to it whose requirements hold, a locked
 * one only when the scroll lists its key; the removal of each installed module is offered for its
 * slot. The craft button is updated with the picked schematic, the preview (the upgrade without
 * consuming), the materials (the material slots, then the scroll) and the tool levels at hand: the
 * highest of each tool over the modules of the modular items in the inventory. Crafting applies the
 * upgrade, consuming the materials, then the crafting effects whose conditions pass.
 */
final class Workbench {
    /**
     * Bench contents live only in these in-memory maps, keyed by level and then by position, not
     * in the workbench's block entity, so nothing put in is saved with the world. The maps are
     * weak on the level, so a bench drops away with its level. A run first resolves the open
     * position, then gets or creates that position's Bench and dispatches the verb against it.
     * Every verb runs on the server thread through game.server.
     */
    private static final Map<ServerLevel, Map<BlockPos, Bench>> BENCHES = new WeakHashMap<>();
    private static final Map<ServerLevel, BlockPos> OPEN = new WeakHashMap<>();

    private static final class Bench {
        ItemStack target = ItemStack.f_41583_;
        ItemStack scroll = ItemStack.f_41583_;
        final List<ItemStack> materials = new ArrayList<>();
        String slot;
        UpgradeSchematic schematic;
    }

    private final Game game;
    private final PrintStream out;

    Workbench(Game game, PrintStream out) {
        this.game = game;
        this.out = out;
    }

    void run(String[] args) {
        game.server(() -> {
            ServerPlayer player = game.player();
            ServerLevel level = player.m_284548_();
            if (args.length >= 3 && args[0].matches("-?\\d+")) {
                BlockPos pos = new BlockPos(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                if (!isWorkbench(level, pos)) {
                    out.println("no workbench at " + pos);
                    return null;
                }
                OPEN.put(level, pos);
            }
            BlockPos pos = OPEN.get(level);
            if (pos == null || !isWorkbench(level, pos)) {
                out.println("no workbench open");
                return null;
            }
            Bench bench = BENCHES.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(pos, p -> new Bench());
            switch (args.length == 0 || args.length >= 3 && args[0].matches("-?\\d+") ? "show" : args[0]) {
                case "put" -> put(bench, player, args.length > 1 ? Integer.parseInt(args[1]) : player.m_150109_().f_35977_);
                case "pick" -> {
                    bench.schematic = schematics(bench, player).getOrDefault(args[1], Map.of()).get(args[2]);
                    bench.slot = bench.schematic == null ? null : args[1];
                    if (bench.schematic == null) out.println("no schematic " + args[2] + " for " + args[1]);
                    else picked(bench, player);
                }
                case "craft" -> craft(bench, player, level, pos);
                case "take" -> {
                    List<ItemStack> taken = new ArrayList<>(bench.materials);
                    bench.materials.clear();
                    if (args.length < 2) {
                        taken.add(0, bench.target);
                        taken.add(bench.scroll);
                        // Taking everything back forgets the bench entirely, so the next verb at
                        // this position starts from a fresh, empty Bench.
                        BENCHES.get(level).remove(pos);
                    }
                    out.println("took back " + taken.stream().filter(stack -> !stack.m_41619_()).toList());
                    for (ItemStack stack : taken) if (!stack.m_41619_()) player.m_150109_().m_36054_(stack);
                }
                default -> show(bench, player);
            }
            return null;
        });
    }

    private static boolean isWorkbench(ServerLevel level, BlockPos pos) {
        return new ResourceLocation("tetra", "basic_workbench").equals(ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_()));
    }

    private void put(Bench bench, ServerPlayer player, int index) {
        Inventory inventory = player.m_150109_();
        ItemStack stack = inventory.m_8020_(index);
        if (stack.m_41619_()) {
            out.println("nothing in slot " + index);
            return;
        }
        if (stack.m_41720_() instanceof IModularItem && bench.target.m_41619_()) bench.target = stack;
        else if (stack.m_41720_() instanceof ScrollItem && bench.scroll.m_41619_()) bench.scroll = stack;
        else if (stack.m_41720_() instanceof IModularItem || stack.m_41720_() instanceof ScrollItem) {
            out.println("the workbench holds one already");
            return;
        } else bench.materials.add(stack);
        inventory.m_6836_(index, ItemStack.f_41583_);
        out.println("put " + stack);
    }

    /** The schematics offered, by slot and key. */
    private static Map<String, Map<String, UpgradeSchematic>> schematics(Bench bench, ServerPlayer player) {
        Map<String, Map<String, UpgradeSchematic>> offered = new LinkedHashMap<>();
        if (!(bench.target.m_41720_() instanceof IModularItem item)) return offered;
        ResourceLocation[] unlocks = unlocks(bench.scroll);
        for (ItemModule module : ModuleRegistry.instance.getAllModules()) {
            String slot = module.getSlot();
            if (offered.containsKey(slot)) continue;
            Map<String, UpgradeSchematic> forSlot = new LinkedHashMap<>();
            for (UpgradeSchematic schematic : SchematicRegistry.instance.getAllSchematics()) {
                if (schematic.isApplicableForSlot(slot, bench.target)
                        && schematic.matchesRequirements(new CraftingContext(bench.target, slot, player, unlocks)))
                    forSlot.put(schematic.getKey(), schematic);
            }
            for (ItemModule installed : item.getAllModules(bench.target)) {
                if (installed.getSlot().equals(slot)) {
                    RemoveSchematic remove = new RemoveSchematic(installed);
                    forSlot.put(remove.getKey(), remove);
                }
            }
            if (!forSlot.isEmpty()) offered.put(slot, forSlot);
        }
        return offered;
    }

    /** The schematics a scroll teaches: each list "schematics" of the compounds in its tag. */
    private static ResourceLocation[] unlocks(ItemStack scroll) {
        List<ResourceLocation> keys = new ArrayList<>();
        CompoundTag tag = scroll.m_41783_();
        for (String name : tag == null ? List.<String>of() : tag.m_128431_()) {
            ListTag list = tag.m_128469_(name).m_128437_("schematics", 8);
            for (int i = 0; i < list.size(); i++) keys.add(new ResourceLocation(list.m_128778_(i)));
        }
        return keys.toArray(ResourceLocation[]::new);
    }

    /** The material slots the picked schematic has (empty where nothing was put), then the scroll. */
    private static ItemStack[] materials(Bench bench) {
        List<ItemStack> materials = new ArrayList<>();
        for (int i = 0; i < Math.max(bench.schematic.getNumMaterialSlots(), bench.materials.size()); i++)
            materials.add(i < bench.materials.size() ? bench.materials.get(i) : ItemStack.f_41583_);
        if (!bench.scroll.m_41619_()) materials.add(bench.scroll);
        return materials.toArray(ItemStack[]::new);
    }

    /** The highest level of each tool over the modules of the modular items in the inventory. */
    private static Map<ToolAction, Integer> tools(ServerPlayer player) {
        Map<ToolAction, Integer> tools = new HashMap<>();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!(stack.m_41720_() instanceof IModularItem item)) continue;
            for (ItemModule module : item.getAllModules(stack)) {
                VariantData variant = module.getVariantData(stack);
                if (variant != null) variant.tools.levelMap.forEach((tool, level) -> tools.merge(tool, level, Math::max));
            }
        }
        return tools;
    }

    private CraftButtonGui button(Bench bench, ServerPlayer player) {
        ItemStack[] materials = materials(bench);
        ItemStack[] copies = new ItemStack[materials.length];
        for (int i = 0; i < materials.length; i++) copies[i] = materials[i].m_41777_();
        // The preview is applied to copies of the target and of every material with consume set to
        // false, so showing or picking never shrinks the stacks the player put in.
        ItemStack preview = bench.schematic.applyUpgrade(bench.target.m_41777_(), copies, false, bench.slot, player);
        CraftButtonGui button = new CraftButtonGui();
        button.update(bench.schematic, player, bench.target, preview, materials, bench.slot, tools(player));
        out.println("preview: " + preview);
        return button;
    }

    private void craft(Bench bench, ServerPlayer player, ServerLevel level, BlockPos pos) {
        CraftButtonGui button = bench.schematic == null ? null : button(bench, player);
        if (button == null || !button.isEnabled()) {
            out.println("the craft button is disabled");
            if (button != null) button.getTooltipLines().forEach(line -> out.println("craft tooltip: " + line.getString()));
            return;
        }
        ItemStack[] materials = materials(bench);
        boolean replacing = bench.target.m_41783_() != null && bench.target.m_41783_().m_128441_(bench.slot);
        ItemStack result = bench.schematic.applyUpgrade(bench.target, materials, true, bench.slot, player);
        List<ResourceLocation> effects = CraftingEffectRegistry.applyEffects(unlocks(bench.scroll), result, bench.slot,
                replacing, player, materials, tools(player), bench.schematic, level, pos, level.m_8055_(pos));
        bench.target = result;
        // Applying the upgrade with consume set to true shrinks the real material stacks, and the
        // ones used up are dropped here so that later material slots move forward.
        bench.materials.removeIf(ItemStack::m_41619_);
        out.println("crafted " + bench.schematic.getKey() + (effects.isEmpty() ? "" : ", crafting effects " + effects));
        out.println("workbench: " + result);
        bench.schematic = null;
        bench.slot = null;
    }

    private void show(Bench bench, ServerPlayer player) {
        out.println("workbench: " + bench.target + (bench.scroll.m_41619_() ? "" : ", scroll " + bench.scroll));
        for (int i = 0; i < bench.materials.size(); i++) out.println("material " + i + ": " + bench.materials.get(i));
        schematics(bench, player).forEach((slot, offered) -> out.println(slot + ": " + String.join(", ", offered.keySet())));
        if (bench.schematic != null) picked(bench, player);
    }

    private void picked(Bench bench, ServerPlayer player) {
        CraftButtonGui button = button(bench, player);
        out.println("picked " + bench.schematic.getKey() + " for " + bench.slot + ", craft "
                + (button.isEnabled() ? "enabled" : "disabled"));
        button.getTooltipLines().forEach(line -> out.println("craft tooltip: " + line.getString()));
    }
}
