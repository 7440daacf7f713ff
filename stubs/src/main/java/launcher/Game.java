// The launcher's game: the loaded mods, one server level with one operator player, and the
// client side in the same process. Server work runs on a thread of the SERVER thread group.
package launcher;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.gui.ClientTooltipComponentManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.registries.DataPackRegistryEvent;
import net.minecraftforge.registries.ForgeRegistry;

public final class Game {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(Game.class);
    private final ModLoader loader = new ModLoader();
    private final List<Path> packs = new ArrayList<>();
    private final List<PreparableReloadListener> clientListeners = new ArrayList<>();
    private final List<DataPackRegistryEvent.DataRegistry<?>> dataRegistries = new ArrayList<>();
    private final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new LinkedHashMap<>();
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(
            task -> new Thread(SidedThreadGroups.SERVER, task, "Server thread"));
    private final java.util.Queue<Runnable> toClient = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private final Path gameDir = Path.of(System.getProperty("launcher.gameDir", "run"));
    private final ServerData serverData = new ServerData();
    private MinecraftServer server;
    private final java.util.Map<Object, net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?>> blockEntityRenderers =
            new java.util.LinkedHashMap<>();
    private ServerPlayer player;
    private final RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
    private GuiGraphics hud;

    private Game() {}

    /** Loads the mods (and the add-ons named), reloads the client's assets and starts the server. */
    public static Game boot(List<Path> addons) {
        Game game = new Game();
        game.start(addons);
        return game;
    }

    private void start(List<Path> addons) {
        List<Path> roots = new ArrayList<>();
        for (Path addon : addons) {
            try {
                roots.add(ModLoader.open(addon));
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot open add-on " + addon, e);
            }
        }
        // Messages to the client wait until the server's work is done; messages to the server run on its thread.
        SimpleChannel.clientSide = work -> {
            if (Thread.currentThread().getThreadGroup() == SidedThreadGroups.SERVER) toClient.add(work); else work.run();
        };
        SimpleChannel.serverSide = work -> server(() -> { work.run(); return null; });
        loader.discover(roots);
        loader.construct();
        loader.register();
        ConfigFiles.load(loader.containers(), ModConfig.Type.COMMON, gameDir);
        ConfigFiles.load(loader.containers(), ModConfig.Type.CLIENT, gameDir);
        Minecraft.m_91087_().f_91069_ = gameDir.toFile();
        loader.postEach(c -> new DataPackRegistryEvent.NewRegistry() {
            @Override public <T> void dataPackRegistry(net.minecraft.resources.ResourceKey<Registry<T>> key,
                    java.util.function.BiFunction<ResourceLocation, JsonElement, T> reader) {
                dataRegistries.add(new DataPackRegistryEvent.DataRegistry<>(key, reader));
            }
        });
        // Each setup event reaches the mods one after another on this thread; Forge dispatches the
        // common and client setup, InterMod and load-complete events to mods in parallel on worker
        // threads.
        loader.postEach(FMLCommonSetupEvent::new);
        loader.postEach(c -> new EntityAttributeCreationEvent(LivingEntity.DEFAULT_ATTRIBUTES));
        loader.postEach(FMLClientSetupEvent::new);
        // The entity and block-entity renderers the mods register are built, then handed round once complete.
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        loader.postEach(c -> renderers);
        // Entity renderers are built and AddLayers is posted once here; the game rebuilds them and
        // posts AddLayers again on every resource reload, which reloadClient does not do.
        renderers.entityRenderers().forEach((type, provider) -> entityRenderers.put(type, provider.create(new EntityRendererProvider.Context())));
        blockEntityRenderers.putAll(renderers.blockEntityRenderers());
        loader.postEach(c -> new EntityRenderersEvent.AddLayers(entityRenderers));
        List<KeyMapping> keys = new ArrayList<>(List.of(Minecraft.m_91087_().f_91066_.f_92059_));
        loader.postEach(c -> new RegisterKeyMappingsEvent(keys));
        Minecraft.m_91087_().f_91066_.f_92059_ = keys.toArray(KeyMapping[]::new);
        loader.postEach(c -> overlays);
        loader.postEach(c -> new RegisterClientReloadListenersEvent(clientListeners));
        RegisterClientTooltipComponentFactoriesEvent tooltipFactories = new RegisterClientTooltipComponentFactoriesEvent();
        loader.postEach(c -> tooltipFactories);
        ClientTooltipComponentManager.init(tooltipFactories);
        loader.postEach(InterModEnqueueEvent::new);
        loader.postEach(InterModProcessEvent::new);
        loader.postEach(FMLLoadCompleteEvent::new);
        packs.addAll(loader.roots());
        roots.forEach(r -> { if (!packs.contains(r)) packs.add(r); });
        reloadClient();
        // The client ticks once at its title menu before it joins the world.
        Minecraft.m_91087_().m_91152_(new Screen(Component.m_237115_("menu.title")) {});
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        Minecraft.m_91087_().m_91152_(null);
        server(() -> {
            startServer();
            return null;
        });
    }

    public ModLoader loader() { return loader; }
    public MinecraftServer server() { return server; }
    public ServerPlayer player() { return player; }
    public ServerData serverData() { return serverData; }
    public LocalPlayer clientPlayer() { return Minecraft.m_91087_().f_91074_; }
    /** The entity renderers by type, as the mods registered them. */
    public Map<EntityType<?>, EntityRenderer<?>> entityRenderers() { return entityRenderers; }

    /** The renderer registered for a block entity's type, built anew, or null. */
    @SuppressWarnings("unchecked")
    public <T extends net.minecraft.world.level.block.entity.BlockEntity> net.minecraft.client.renderer.blockentity.BlockEntityRenderer<T> renderer(T entity) {
        var provider = (net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<T>) blockEntityRenderers.get(entity.getType());
        // A new renderer is built on each call here; the game builds one per block entity type on
        // resource reload and shares it.
        return provider == null ? null : provider.create(new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context());
    }

    /** Runs work on the server thread and waits for it. */
    public <T> T server(Callable<T> work) {
        if (Thread.currentThread().getThreadGroup() == SidedThreadGroups.SERVER) {
            try {
                return work.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            return serverThread.submit(work).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new IllegalStateException(e.getCause());
        } finally {
            // As in the game, the client's copies are synced before the messages sent meanwhile arrive.
            if (!toClient.isEmpty()) syncClient();
            for (Runnable delivery; (delivery = toClient.poll()) != null; ) delivery.run();
        }
    }

    private void startServer() {
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        ConfigFiles.load(loader.containers(), ModConfig.Type.SERVER, gameDir);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        reloadServer();
        // No ServerAboutToStartEvent is posted here; the game posts it before ServerStartingEvent.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        ServerLevel level = server.m_129783_();
        player = new ServerPlayer(level, "Dev", 4);
        server.m_6846_().m_11314_().add(player);
        level.m_7967_(player);
        // The player logs in before ServerStartedEvent here; in the game a player joins only after
        // the server has started.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        ClientLevel clientLevel = new ClientLevel(server.m_206579_());
        LocalPlayer local = new LocalPlayer(clientLevel, "Dev");
        // The client's copy of the player is the same entity to the game: the same id and UUID.
        local.m_20234_(player.m_19879_());
        local.m_20084_(player.m_20148_());
        Minecraft.m_91087_().f_91073_ = clientLevel;
        Minecraft.m_91087_().f_91074_ = local;
        clientLevel.m_7967_(local);
        syncClient();
    }

    /** The server's data reload: its data registries, then the listeners of AddReloadListenerEvent. */
    public void reloadServer() {
        ResourceManager data = new PackResourceManager("data", packs);
        // Data registries are read again on every call here; the game reads them only when the
        // world loads, and a data reload leaves them as they are.
        for (DataPackRegistryEvent.DataRegistry<?> registry : dataRegistries) loadDataRegistry(data, registry);
        serverData.reload(server, data);
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        event.getListeners().forEach(listener -> reload(listener, data));
    }

    private <T> void loadDataRegistry(ResourceManager data, DataPackRegistryEvent.DataRegistry<T> registry) {
        ResourceLocation key = registry.key().location();
        // The folder always carries the registry's namespace here; Forge uses the registry's path
        // alone when its namespace is minecraft.
        String folder = key.m_135827_() + "/" + key.m_135815_();
        ForgeRegistry<T> values = new ForgeRegistry<>(registry.key());
        data.m_214159_(folder, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.m_215508_()) {
                values.register(id, registry.reader().apply(id, JsonParser.parseReader(reader)));
            } catch (IOException | RuntimeException e) {
                // A failing entry is logged and skipped here; the game refuses to load the world
                // when a data registry entry fails.
                LOGGER.error("Couldn't load {} entry {}", key, id, e);
            }
        });
        server.m_206579_().put(registry.key(), values);
    }

    /** The client's asset reload: the languages, then the client reload listeners. */
    public void reloadClient() {
        ResourceManager assets = new PackResourceManager("assets", packs);
        Minecraft.m_91087_().setResourceManager(assets);
        Language language = new Language();
        // Only lang/en_us.json of each namespace is read here; the game also lays the selected
        // language's files over it.
        assets.m_214159_("lang", id -> id.m_135815_().equals("lang/en_us.json")).values().forEach(resource -> {
            try (Reader reader = resource.m_215508_()) {
                JsonObject table = JsonParser.parseReader(reader).getAsJsonObject();
                table.entrySet().forEach(e -> language.table().put(e.getKey(), e.getValue().getAsString()));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read language file", e);
            }
        });
        Language.m_128114_(language);
        clientListeners.forEach(listener -> reload(listener, assets));
    }

    private static void reload(PreparableReloadListener listener, ResourceManager manager) {
        try {
            listener.reload(manager);
        } catch (RuntimeException e) {
            LOGGER.error("Reload listener {} failed", listener, e);
        }
    }

    /** One game tick: the server's tick events and level, then the client's copy and tick. */
    public void tick() {
        // The client waits for the whole server tick here; in the game the two sides tick on their
        // own threads and packets reach the client later.
        server(() -> {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            ServerLevel level = server.m_129783_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
            server.countTick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            return null;
        });
        syncClient();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, level));
        level.tick();
        level.setGameTime(server.m_129783_().m_46467_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, level));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (Minecraft.m_91087_().f_91080_ != null) Minecraft.m_91087_().f_91080_.m_86600_();
        frame();
    }

    /**
     * One frame of the client: the camera at the player's eyes, the level's render stages, then the
     * HUD with the mods' overlays above it. The buffers count what the frame drew.
     */
    public void frame() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        if (local == null) return;
        mc.m_91269_().newFrame();
        // The partial tick is always 0 here, so renderers get the last tick's state with no
        // interpolation toward the next, unlike the game's frames.
        mc.setPartialTick(0F);
        Camera camera = mc.f_91063_.m_109153_();
        camera.set(local.m_146892_(), local.m_146908_(), local.m_146909_());
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), 0F, camera, new Frustum()));
        int width = mc.m_91268_().m_85445_(), height = mc.m_91268_().m_85446_();
        hud = new GuiGraphics(width, height);
        // No RenderGuiOverlayEvent is posted around each overlay here, as Forge's GUI posts it, so
        // a single overlay can't be cancelled or drawn over.
        if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(hud, 0F)))
            overlays.overlays().values().forEach(overlay -> overlay.render(new ForgeGui(), hud, 0F, width, height));
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud, 0F));
    }

    /** What the last frame's HUD drew. */
    public GuiGraphics hud() { return hud; }

    /** The client's copy of the player, as the game's sync packets would leave it. */
    public void syncClient() {
        LocalPlayer local = clientPlayer();
        if (local == null || player == null) return;
        String seen = move(local.m_21205_());
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            local.m_150109_().m_6836_(i, player.m_150109_().m_8020_(i).m_41777_());
        // A move the server's blade entered, its client copy enters too: BladeMotionEvent for the client's player.
        local.m_21205_().getCapability(mods.flammpfeil.slashblade.item.ItemSlashBlade.BLADESTATE)
                .filter(state -> seen != null && !seen.equals(move(local.m_21205_())))
                .ifPresent(state -> MinecraftForge.EVENT_BUS.post(new mods.flammpfeil.slashblade.event.BladeMotionEvent(local, state.getComboSeq())));
        local.m_150109_().f_35977_ = player.m_150109_().f_35977_;
        local.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        local.m_6853_(player.m_20096_());
        local.m_21153_(player.m_21223_());
        // The open menu's slots, as the server's slot packets would leave the client's menu.
        if (local.f_36096_ != local.f_36095_ && player.f_36096_.f_38840_ == local.f_36096_.f_38840_) {
            for (int i = 0; i < Math.min(player.f_36096_.f_38839_.size(), local.f_36096_.f_38839_.size()); i++)
                local.f_36096_.f_38839_.get(i).m_5852_(player.f_36096_.f_38839_.get(i).m_7993_().m_41777_());
        }
        // Changed blocks, as the block update packets carry them, and each block entity's update packet if it
        // has one: the client's copy at the packet's position loads its tag (Forge's onDataPacket).
        var serverLevel = server.m_129783_();
        var clientLevel = Minecraft.m_91087_().f_91073_;
        for (var pos : List.copyOf(serverLevel.blockUpdates)) {
            clientLevel.m_7731_(pos, serverLevel.m_8055_(pos), 3);
            var entity = serverLevel.m_7702_(pos);
            if (entity != null && entity.m_58483_() instanceof ClientboundBlockEntityDataPacket packet && packet.m_131708_() != null
                    && clientLevel.m_7702_(packet.m_131705_()) != null) clientLevel.m_7702_(packet.m_131705_()).m_142466_(packet.m_131708_());
        }
        serverLevel.blockUpdates.clear();
        // The server's entities, as the game's entity tracking puts them into the client's level: a copy of each
        // (made by its type; players have their own) with the same id, UUID and position, gone once the server's is.
        for (var entity : serverLevel.entities()) {
            // Every server entity is copied here whatever its distance; the game tracks an entity
            // to a client only within its type's tracking range of the player.
            var copy = clientLevel.m_6815_(entity.m_19879_());
            if (copy == null && (copy = entity.m_6095_().m_20615_(clientLevel)) != null) {
                copy.m_20234_(entity.m_19879_());
                copy.m_20084_(entity.m_20148_());
                clientLevel.m_7967_(copy);
            }
            if (copy != null) copy.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        }
        for (var copy : clientLevel.entities()) if (serverLevel.m_6815_(copy.m_19879_()) == null) copy.m_146870_();
        // The effects, as the game's effect packets keep them on the client.
        List.copyOf(local.m_21220_()).forEach(e -> local.m_21195_(e.getEffect()));
        player.m_21220_().forEach(e -> local.m_7292_(new net.minecraft.world.effect.MobEffectInstance(e.getEffect(),
                e.m_19557_(), e.getAmplifier(), e.isAmbient(), e.isVisible(), e.showIcon())));
    }

    /** The blade's move and the time it was entered, or null for a stack without a blade state. */
    private static String move(net.minecraft.world.item.ItemStack stack) {
        return stack.getCapability(mods.flammpfeil.slashblade.item.ItemSlashBlade.BLADESTATE)
                .map(state -> state.getComboSeq() + "@" + state.getLastActionTime()).orElse(null);
    }

    /** Stops the server: ServerStoppedEvent. */
    public void stop() {
        if (server == null) return;
        server(() -> {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            // No ServerStoppingEvent is posted here; the game posts it before saving and stopping,
            // ahead of ServerStoppedEvent.
            MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
            return null;
        });
        server = null;
        serverThread.shutdown();
    }
}
