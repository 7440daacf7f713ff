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
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.CountingBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

public final class Launcher {
    public static final EntityType<Mob> ZOMBIE = new EntityType<>("minecraft:zombie", Mob::new, 0.6F, 1.95F);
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
            return;
        }
        String[] words = line.split(" ", 4);
        String[] a = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "give" -> give(a);
            case "select" -> game.server(() -> game.player().m_150109_().f_35977_ = Integer.parseInt(a[0]));
            case "attack" -> attack(a.length > 0 ? Integer.parseInt(a[0]) : -1);
            case "key" -> key(a[0], a.length < 2 || a[1].equals("down"));
            case "press" -> press(a[0]);
            case "charge" -> out.println(game.server(() -> game.player().m_21205_().getCapability(ItemSlashBlade.BLADESTATE)
                    .map(state -> "released " + state.doChargeAction(game.player(), Integer.parseInt(a[0]))).orElse("nothing to charge")));
            case "hurt" -> hurt(a);
            case "spawn" -> spawn(a);
            case "tick" -> { for (int i = a.length > 0 ? Integer.parseInt(a[0]) : 1; i > 0; i--) game.tick(); }
            case "crouch" -> game.server(() -> { game.player().setCrouching(a[0].equals("on")); return null; });
            case "ground" -> game.server(() -> { game.player().m_6853_(a[0].equals("on")); return null; });
            case "reload" -> { game.server(() -> { game.reloadServer(); return null; }); game.reloadClient(); }
            case "state" -> state();
            case "entities" -> entities();
            case "tooltip" -> tooltip();
            case "craft" -> craft(Arrays.copyOfRange(line.split(" +"), 1, line.split(" +").length));
            case "fish" -> fish();
            case "frame" -> frame();
            default -> out.println("unknown verb; verbs: /command, give <item> [count] [snbt], select <slot>, "
                    + "attack [entity id], key <input> [down|up], press <key mapping>, charge <ticks>, hurt <player|id> <amount> [attacker id], "
                    + "spawn zombie [x y z], tick [n], crouch on|off, ground on|off, reload, state, entities, "
                    + "tooltip, craft <9 inventory slots or ->, fish, frame, quit");
        }
        game.syncClient();
    }

    private void give(String[] a) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[0]));
        if (item == null) {
            out.println("no item " + a[0]);
            return;
        }
        ItemStack stack = new ItemStack(item, a.length > 1 ? Integer.parseInt(a[1]) : 1,
                a.length > 2 ? TagParser.m_129359_(a[2]) : null);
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

    private void key(String input, boolean down) {
        InputCommand command = InputCommand.valueOf(input.toUpperCase());
        for (LivingEntity user : List.of(game.player(), game.clientPlayer())) {
            user.getCapability(CapabilityInputState.INPUT_STATE).ifPresent(state -> {
                if (down) state.getCommands().add(command); else state.getCommands().remove(command);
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
            player.getPersistentData().m_128431_().forEach(k -> out.println("data " + k + " = " + player.getPersistentData().m_128423_(k)));
            player.messages.forEach(m -> out.println("chat: " + m));
            player.m_21220_().forEach(e -> out.println("mob effect: " + ForgeRegistries.MOB_EFFECTS.getKey(e.getEffect())
                    + " " + e.m_19557_()));
            player.m_284548_().effects.forEach(e -> out.println("effect: " + e));
            return null;
        });
    }

    private void entities() {
        game.server(() -> {
            for (Entity e : game.player().m_9236_().entities()) {
                String health = e instanceof LivingEntity l ? " health " + l.m_21223_() : "";
                out.println("#" + e.m_19879_() + " " + e + health + " motion " + e.m_20184_());
            }
            return null;
        });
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
            crafted.remaining().stream().filter(stack -> !stack.m_41619_()).forEach(inventory::m_36054_);
            inventory.m_36054_(crafted.result());
            return "crafted " + crafted.result();
        }));
    }

    /** A catch: a roll of the fishing loot table, into the inventory. */
    private void fish() {
        game.server(() -> {
            for (ItemStack stack : game.serverData().roll(new ResourceLocation("gameplay/fishing"), RandomSource.m_216327_())) {
                game.player().m_150109_().m_36054_(stack);
                out.println("caught " + stack);
            }
            return null;
        });
    }

    private void tooltip() {
        ItemStack stack = game.clientPlayer().m_21205_();
        stack.m_41651_(game.clientPlayer(), TooltipFlag.f_256752_).forEach(c -> out.println("tooltip: " + c.getString()));
    }

    /** One frame of the held blade: its base (durability texture) and blade passes, counted. */
    private void frame() {
        ItemStack stack = game.clientPlayer().m_21205_();
        WavefrontObject model = BladeModelManager.getInstance().getModel(DefaultResources.resourceDefaultModel);
        CountingBufferSource buffer = new CountingBufferSource();
        if (model != null && stack.m_41720_() instanceof ItemSlashBlade) {
            PoseStack pose = new PoseStack();
            BladeRenderState.renderOverrided(stack, model, "base", DefaultResources.resourceDurabilityTexture, pose,
                    buffer, 0xF000F0, RenderType::m_110452_, false);
            BladeRenderState.renderOverrided(stack, model, "blade", DefaultResources.resourceDefaultTexture, pose,
                    buffer, 0xF000F0, RenderType::m_110452_, false);
        }
        for (Map.Entry<String, Integer> e : buffer.counts().entrySet()) out.println("drawn: " + e.getKey() + " x" + e.getValue());
        Minecraft.m_91087_().m_91269_().frame().counts().forEach((k, v) -> out.println("world drawn: " + k + " x" + v));
        if (game.hud() != null) game.hud().texts().forEach(t -> out.println("hud text: " + t));
    }

}
