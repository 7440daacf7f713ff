// The console launcher: boots the game with the mods on the class path and the add-ons named on
// the command line, then reads lines from standard input. A line starting with '/' is a command
// of the operator player; the other lines are the verbs that help() lists.
package launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import mods.flammpfeil.slashblade.ability.SuperSlashArts;
import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.event.InputCommandEvent;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.client.renderer.CountingBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class Launcher {
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("minecraft:zombie", Zombie::new, 0.6F, 1.95F);

    /** The game's zombie: a hostile creature. */
    public static final class Zombie extends Monster {
        /**
         * Only a constructor: this zombie declares no behaviour of its own, unlike the game's
         * Zombie, which registers its own AI goals and attributes on top of Monster.
         */
        Zombie(EntityType<Zombie> type, net.minecraft.world.level.Level level) { super(type, level); }
    }

    private final Game game;
    private final PrintStream out;

    public Launcher(Game game, PrintStream out) {
        this.game = game;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        List<Path> addons = new ArrayList<>();
        for (String arg : args) addons.add(Path.of(arg));
        Game game = Game.boot(addons);
        Launcher launcher = new Launcher(game, System.out);
        System.out.println("Loaded mods: " + game.loader().containers().stream()
                .map(c -> c.getModId() + " " + c.getModInfo().getVersion()).toList());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.strip().equals("quit")) break;
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                launcher.run(line.strip());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        game.stop();
        System.exit(0);
    }

    /** Runs one line. */
    public void run(String line) {
        if (line.startsWith("/")) {
            ServerPlayer player = game.player();
            int before = player.messages.size();
            int result = game.server(() -> game.server().m_129892_().m_230957_(player.m_20203_(), line));
            out.println("result " + result);
            player.messages.subList(before, player.messages.size()).forEach(m -> out.println("chat: " + m));
            game.syncClient();
            return;
        }
        String[] words = line.split(" ", 4);
        String[] a = Arrays.copyOfRange(words, 1, words.length);
        // Verbs that take any number of arguments.
        String[] all = line.split(" +");
        String[] args = Arrays.copyOfRange(all, 1, all.length);
        switch (words[0]) {
            case "give" -> give(a);
            case "select" -> game.server(() -> game.player().m_150109_().f_35977_ = Integer.parseInt(a[0]));
            case "attack" -> attack(a.length > 0 ? Integer.parseInt(a[0]) : -1);
            case "key" -> key(a[0], a.length < 2 || a[1].equals("down"));
            case "press" -> press(a[0]);
            case "charge" -> charge(Integer.parseInt(a[0]));
            case "hurt" -> hurt(a);
            case "spawn" -> spawn(args);
            case "tick" -> { for (int i = a.length > 0 ? Integer.parseInt(a[0]) : 1; i > 0; i--) game.tick(); }
            case "crouch" -> game.server(() -> { game.player().setCrouching(a[0].equals("on")); return null; });
            case "ground" -> game.server(() -> { game.player().m_6853_(a[0].equals("on")); return null; });
            case "rain" -> game.server(() -> { game.player().m_9236_().setRaining(a[0].equals("on")); return null; });
            case "reload" -> { game.server(() -> { game.reloadServer(); return null; }); game.reloadClient(); }
            case "state" -> state();
            case "entities" -> entities();
            case "tooltip" -> tooltip(line);
            case "craft" -> craft(args);
            case "fish" -> fish();
            case "frame" -> frame();
            case "use" -> { if (a.length >= 3) block("use", pos(a)); else use(); }
            case "place", "break" -> block(words[0], pos(a));
            case "slot" -> slot(Integer.parseInt(a[0]));
            case "screen" -> screen();
            case "click" -> click(line.substring(6));
            case "type" -> type(line.substring(5));
            case "bench" -> new Workbench(game, out).run(args);
            default -> out.println("unknown verb; verbs: /command, give <item> [count] [snbt], select <slot>, "
                    + "attack [entity id], key <input> [down|up], press <key mapping>, charge <ticks>, hurt <player|id> <amount> [attacker id], "
                    + "spawn zombie [x y z], tick [n], crouch on|off, ground on|off, reload, state, entities, "
                    + "tooltip [shift] [alt] [advanced] [draw], craft <9 inventory slots or ->, fish, frame, use [x y z], "
                    + "place|break <x y z>, slot <menu slot>, screen, click <button>, type <field> <text>|<field>=<text>, "
                    + "bench [<x y z>|put [slot]|pick <slot> <schematic>|craft|take], quit");
        }
        game.syncClient();
    }

    private void give(String[] a) {
        try {
            give(a, a.length > 2 ? TagParser.m_129359_(a[2]) : null);
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            out.println("bad tag: " + e.getMessage());
        }
    }

    private void give(String[] a, net.minecraft.nbt.CompoundTag tag) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[0]));
        if (item == null) {
            out.println("no item " + a[0]);
            return;
        }
        ItemStack stack = new ItemStack(item, a.length > 1 ? Integer.parseInt(a[1]) : 1, tag);
        game.server(() -> game.player().m_150109_().m_36054_(stack));
        out.println("gave " + item);
    }

    /** A press of the attack key: the client's key event, then the server's attack or blade swing. */
    private void attack(int targetId) {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(
                0, Minecraft.m_91087_().f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            out.println("attack cancelled" + (event.shouldSwingHand() ? "" : ", no swing"));
            return;
        }
        game.server(() -> {
            ServerPlayer player = game.player();
            Entity target = targetId < 0 ? null : player.m_9236_().m_6815_(targetId);
            if (target != null) player.m_5706_(target);
            else player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).ifPresent(s -> s.progressCombo(player));
            return null;
        });
        out.println("attacked");
    }

    /** The use key held on the held blade for ticks, then let go: from SUPER_TICKS on its super release, else its charge action. */
    private void charge(int ticks) {
        out.println(game.server(() -> game.player().m_21205_().getCapability(ItemSlashBlade.BLADESTATE).map(state -> "released "
                + (ticks >= SuperSlashArts.SUPER_TICKS ? SuperSlashArts.releaseSSA(game.player(), ticks)
                : state.doChargeAction(game.player(), ticks))).orElse("nothing to charge")));
    }

    /** An input held or let go on both sides; the server hears of it as the blade mod's input message tells it (InputCommandEvent). */
    private void key(String input, boolean down) {
        InputCommand command = InputCommand.valueOf(input.toUpperCase());
        for (LivingEntity user : List.of(game.player(), game.clientPlayer())) {
            user.getCapability(CapabilityInputState.INPUT_STATE).ifPresent(state -> {
                EnumSet<InputCommand> old = state.getCommands(user);
                if (down) state.getCommands().add(command); else state.getCommands().remove(command);
                if (user instanceof ServerPlayer player)
                    game.server(() -> MinecraftForge.EVENT_BUS.post(new InputCommandEvent(player, old, state.getCommands(user))));
            });
        }
        out.println(input + (down ? " down" : " up"));
    }

    /** A press and release of a key mapping, by its name, as the keyboard gives it. */
    private void press(String name) {
        for (KeyMapping mapping : Minecraft.m_91087_().f_91066_.f_92059_) {
            if (!mapping.m_90860_().equals(name)) continue;
            for (int action : new int[]{1, 0}) {
                mapping.m_7249_(action == 1);
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key(mapping.key(), 0, action, 0));
            }
            out.println("pressed " + name);
            return;
        }
        out.println("no key mapping " + name);
    }

    private void hurt(String[] a) {
        boolean done = game.server(() -> {
            ServerLevel level = game.player().m_284548_();
            Entity target = a[0].equals("player") ? game.player() : level.m_6815_(Integer.parseInt(a[0]));
            Entity attacker = a.length > 2 ? level.m_6815_(Integer.parseInt(a[2])) : null;
            return target != null && target.m_6469_(attacker instanceof LivingEntity living
                    ? level.m_269111_().m_269333_(living) : level.m_269111_().m_269341_(), Float.parseFloat(a[1]));
        });
        out.println(done ? "hurt" : "not hurt");
    }

    private void spawn(String[] a) {
        int id = game.server(() -> {
            Mob mob = ZOMBIE.m_20615_(game.player().m_9236_());
            if (a.length >= 4) mob.m_6034_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            else mob.m_6034_(game.player().m_20185_(), game.player().m_20186_(), game.player().m_20189_() + 2);
            game.player().m_9236_().m_7967_(mob);
            return mob.m_19879_();
        });
        out.println("spawned zombie #" + id);
    }

    private void state() {
        game.server(() -> {
            ServerPlayer player = game.player();
            out.println("health " + player.m_21223_() + "/" + player.m_21233_() + ", selected slot " + player.m_150109_().f_35977_);
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (!stack.m_41619_()) out.println("slot " + i + ": " + stack);
            }
            player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_).m_22122_()
                    .forEach(m -> out.println("movement modifier: " + m.m_22214_() + " " + m.m_22218_()));
            player.m_21205_().getAttributeModifiers(net.minecraft.world.entity.EquipmentSlot.MAINHAND).forEach((attribute, m) -> out.println(
                    "held modifier: " + ForgeRegistries.ATTRIBUTES.getKey(attribute) + " " + m.m_22214_() + " " + m.m_22218_()));
            long now = player.m_9236_().m_46467_();
            player.getCapability(CapabilityConcentrationRank.RANK_POINT).ifPresent(rank -> out.println(
                    "rank " + rank.getRank(now) + " (" + rank.getRankPoint(now) + " points)"));
            player.getPersistentData().m_128431_().forEach(k -> out.println("data " + k + " = " + player.getPersistentData().m_128423_(k)));
            player.messages.forEach(m -> out.println("chat: " + m));
            mobEffects(player, "");
            player.m_284548_().effects.forEach(e -> out.println("effect: " + e));
            return null;
        });
    }

    private void entities() {
        game.server(() -> {
            for (Entity e : game.player().m_9236_().entities()) {
                String health = e instanceof LivingEntity l ? " health " + l.m_21223_() : "";
                out.println("#" + e.m_19879_() + " " + e + health + " motion " + e.m_20184_()
                        + (e instanceof Mob mob && mob.m_5448_() != null ? " target #" + mob.m_5448_().m_19879_() : "")
                        + (e.getPersistentData().m_128456_() ? "" : " data " + e.getPersistentData()));
                if (e instanceof Mob mob) mobEffects(mob, "  ");
            }
            return null;
        });
    }

    /** One line for each of the entity's mob effects: its id and ticks left. */
    private void mobEffects(LivingEntity entity, String indent) {
        entity.m_21220_().forEach(e -> out.println(indent + "mob effect: " + ForgeRegistries.MOB_EFFECTS.getKey(e.getEffect()) + " " + e.m_19557_()));
    }

    /** The crafting table: one item from each inventory slot named, row by row ("-" leaves a cell empty). */
    private void craft(String[] cells) {
        out.println(game.server(() -> {
            Inventory inventory = game.player().m_150109_();
            ItemStack[] grid = new ItemStack[9];
            for (int i = 0; i < 9; i++) {
                grid[i] = i < cells.length && !cells[i].equals("-")
                        ? inventory.m_8020_(Integer.parseInt(cells[i])).m_41777_() : ItemStack.f_41583_;
                if (!grid[i].m_41619_()) grid[i].m_41764_(1);
            }
            ServerData.Crafted crafted = game.serverData().craft(game.server(), grid);
            if (crafted == null) return "nothing crafted";
            for (int i = 0; i < 9; i++) if (!grid[i].m_41619_()) inventory.m_8020_(Integer.parseInt(cells[i])).m_41774_(1);
            String made = "crafted " + crafted.result();
            crafted.remaining().stream().filter(stack -> !stack.m_41619_()).forEach(inventory::m_36054_);
            inventory.m_36054_(crafted.result());
            return made;
        }));
    }

    /** A catch: a roll of the fishing loot table with the level's random, as the game's catches roll, into the inventory. */
    private void fish() {
        game.server(() -> {
            for (ItemStack stack : game.serverData().roll(new ResourceLocation("gameplay/fishing"), game.player().m_9236_().f_46441_)) {
                out.println("caught " + stack);
                game.player().m_150109_().m_36054_(stack);
            }
            return null;
        });
    }

    /**
     * A use of the held item (a sneak-use while crouching): the client's RightClickItem, then unless
     * that was cancelled the server's and the item's own use; then what chat and the action bar showed.
     */
    private void use() {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(game.clientPlayer(), InteractionHand.MAIN_HAND))) {
            out.println("used on the client");
            return;
        }
        ServerPlayer player = game.player();
        int before = player.messages.size();
        out.println("use " + game.server(() -> {
            if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)))
                return "cancelled";
            ItemStack held = player.m_21205_();
            return held.m_41619_() ? "nothing" : held.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND).getResult();
        }));
        player.messages.subList(before, player.messages.size()).forEach(m -> out.println("chat: " + m));
    }

    /** The client's open screen with its buttons, fields and the text it draws, and what the client showed its player. */
    private void screen() {
        net.minecraft.client.gui.screens.Screen open = Minecraft.m_91087_().f_91080_;
        out.println("screen: " + (open == null ? "none" : open));
        if (open != null) {
            int field = 0;
            for (net.minecraft.client.gui.components.AbstractWidget widget : open.widgets()) {
                if (widget instanceof net.minecraft.client.gui.components.Button button && button.f_93624_)
                    out.println("button: " + button.m_6035_().getString() + (button.f_93623_ ? "" : " (inactive)"));
                else if (widget instanceof EditBox box)
                    out.println("field " + field++ + ": " + box.message().getString() + " = " + box.m_94155_());
                else if (widget instanceof MultiLineEditBox)
                    out.println("field " + field++ + ": " + widget);
            }
            net.minecraft.client.gui.GuiGraphics graphics = new net.minecraft.client.gui.GuiGraphics(open.f_96543_, open.f_96544_);
            open.m_88315_(graphics, 0, 0, 0F);
            graphics.texts().forEach(text -> out.println("text: " + text));
        }
        game.clientPlayer().messages.forEach(m -> out.println("client: " + m));
    }

    /** Clicks, at its centre, the open screen's visible button with this label, as the mouse does. */
    private void click(String label) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        AbstractWidget button = screen == null ? null : screen.widgets().stream().filter(w -> w instanceof Button
                && w.f_93624_ && w.message().getString().equals(label)).findFirst().orElse(null);
        if (button == null) {
            out.println("no button " + label);
            return;
        }
        boolean active = button.f_93623_;
        double x = button.m_252754_() + button.f_93618_ / 2.0, y = button.m_252907_() + button.f_93619_ / 2.0;
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
        out.println(active ? "clicked " + label : label + " is inactive");
    }

    /**
     * Replaces the text of one of the open screen's text fields: "label=text" names it by its label,
     * "n text" by its place among the fields (from 0).
     */
    private void type(String input) {
        boolean byLabel = input.contains("=") && !input.matches("\\d+ .*");
        String key = byLabel ? input.substring(0, input.indexOf('=')) : input.split(" ", 2)[0];
        String text = byLabel ? input.substring(input.indexOf('=') + 1) : input.contains(" ") ? input.split(" ", 2)[1] : "";
        Screen screen = Minecraft.m_91087_().f_91080_;
        int field = 0;
        for (AbstractWidget widget : screen == null ? List.<AbstractWidget>of() : screen.widgets()) {
            if (!(widget instanceof EditBox) && !(widget instanceof MultiLineEditBox)) continue;
            if (byLabel ? !widget.f_93624_ || !widget.message().getString().equals(key) : field++ != Integer.parseInt(key)) continue;
            if (widget instanceof EditBox box) box.m_94144_(text); else ((MultiLineEditBox) widget).m_240159_(text);
            out.println("typed " + text);
            return;
        }
        out.println("no field " + key);
    }

    /** Places the held block item at pos, uses (right-clicks) the block there, or breaks it. */
    private void block(String verb, BlockPos pos) {
        out.println(game.server(() -> {
            ServerPlayer player = game.player();
            ServerLevel level = player.m_284548_();
            BlockState state = level.m_8055_(pos);
            return switch (verb) {
                case "place" -> player.m_21205_().m_41720_() instanceof BlockItem item
                        ? "place " + item.m_40576_(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, player.m_21205_(), pos))
                        : "not a block item";
                case "use" -> "use " + state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false));
                default -> level.m_46961_(pos, true) ? "broke " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()) : "nothing to break";
            };
        }));
    }

    /** Puts the held stack into a slot of the open menu, as a click with it on the slot does. */
    private void slot(int index) {
        out.println(game.server(() -> {
            ServerPlayer player = game.player();
            ItemStack held = player.m_21205_();
            Slot slot = player.f_36096_.f_38839_.get(index);
            if (held.m_41619_() || slot.m_6657_() || !slot.m_5857_(held)) return "slot " + index + " refuses " + held;
            slot.m_5852_(held.m_41777_());
            player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);
            return "put " + slot.m_7993_() + " into slot " + index;
        }));
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
    }

    /**
     * The held item's tooltip, with Shift or Alt held and advanced tooltips on as the line names them;
     * with "draw", also what a screen draws of it.
     */
    private void tooltip(String line) {
        List<String> words = List.of(line.split(" "));
        ItemStack stack = game.clientPlayer().m_21205_();
        Screen.setModifiers(words.contains("shift"), words.contains("alt"));
        try {
            stack.m_41651_(game.clientPlayer(), words.contains("advanced") ? TooltipFlag.f_256730_ : TooltipFlag.f_256752_)
                    .forEach(c -> out.println("tooltip: " + c.getString()));
            if (words.contains("draw")) {
                GuiGraphics graphics = new GuiGraphics(640, 360);
                graphics.m_280153_(Minecraft.m_91087_().f_91062_, stack, 8, 8);
                graphics.drawn().forEach(d -> out.println("drawn: " + d));
            }
        } finally {
            Screen.setModifiers(false, false);
        }
    }

    /**
     * One frame, counted: the held item through its own renderer if it has one; a held blade's base
     * (durability texture) pass, then its blade (or damaged blade), sheath and icon groups, plain
     * and luminous, from its state's model and texture (the default ones where it names none or
     * its model can't be read); then the level's entities through their renderers. In first person
     * the held item is the hand's: RenderHandEvent comes first, and cancelling it hides the item.
     */
    private void frame() {
        ItemStack stack = game.clientPlayer().m_21205_();
        CountingBufferSource buffer = new CountingBufferSource();
        PoseStack pose = new PoseStack();
        if (Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()
                && MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, stack))) stack = ItemStack.f_41583_;
        BlockEntityWithoutLevelRenderer custom = stack.m_41619_() ? null : IClientItemExtensions.of(stack.m_41720_()).getCustomRenderer();
        if (custom != null) custom.m_108829_(stack, ItemDisplayContext.GUI, pose, buffer, 0xF000F0, OverlayTexture.f_118083_);
        ISlashBladeState state = stack.m_41720_() instanceof ItemSlashBlade
                ? stack.getCapability(ItemSlashBlade.BLADESTATE).orElse(null) : null;
        if (state != null) {
            WavefrontObject model = state.getModel().map(BladeModelManager.getInstance()::getModel)
                    .orElseGet(() -> BladeModelManager.getInstance().getModel(DefaultResources.resourceDefaultModel));
            if (model == null) model = BladeModelManager.getInstance().getModel(DefaultResources.resourceDefaultModel);
            ResourceLocation texture = state.getTexture().orElse(DefaultResources.resourceDefaultTexture);
            BladeRenderState.renderOverrided(stack, model, "base", DefaultResources.resourceDurabilityTexture, pose,
                    buffer, 0xF000F0, RenderType::m_110452_, false);
            for (String target : List.of(state.isBroken() ? "blade_damaged" : "blade", "sheath", "item_blade")) {
                BladeRenderState.renderOverrided(stack, model, target, texture, pose, buffer, 0xF000F0, RenderType::m_110452_, false);
                BladeRenderState.renderOverridedLuminous(stack, model, target + "_luminous", texture, pose, buffer, 0xF000F0);
            }
        }
        game.server(() -> {
            for (Entity entity : game.player().m_9236_().entities()) renderEntity(entity, pose, buffer);
            return null;
        });
        // The client level's block entities, each through the renderer registered for its type.
        for (var entity : Minecraft.m_91087_().f_91073_.blockEntities()) {
            var renderer = game.renderer(entity);
            if (renderer != null) renderer.m_6922_(entity, 0F, new PoseStack(), buffer, 0xF000F0, 0);
        }
        for (Map.Entry<String, Integer> e : buffer.counts().entrySet()) out.println("drawn: " + e.getKey() + " x" + e.getValue());
        Minecraft.m_91087_().m_91269_().frame().counts().forEach((k, v) -> out.println("world drawn: " + k + " x" + v));
        if (game.hud() != null) game.hud().texts().forEach(t -> out.println("hud text: " + t));
    }

    /** An entity as the client draws it (the game's entity sync shows the client the server's). */
    @SuppressWarnings("unchecked")
    private <T extends Entity> void renderEntity(T entity, PoseStack pose, CountingBufferSource buffer) {
        EntityRenderer<T> renderer = (EntityRenderer<T>) game.entityRenderers().get(entity.m_6095_());
        if (renderer != null) renderer.m_7392_(entity, entity.m_146908_(), 0F, pose, buffer, 0xF000F0);
    }

}
