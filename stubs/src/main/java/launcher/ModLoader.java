// The launcher's part of Forge's loader: finds each mod by its META-INF/mods.toml (on the class
// path and in the folders or jars named on the command line), orders them by their dependencies,
// constructs each @Mod class with its mod bus, registers its @Mod.EventBusSubscriber classes for
// the client side, and posts the registry and lifecycle events.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MOD = Type.getDescriptor(Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(Mod.EventBusSubscriber.class);

    /** A mod found: its descriptor, the root holding it, and its @Mod and subscriber classes. */
    public record FoundMod(ModDescriptor descriptor, Path root, String modClass, List<AnnotationNode> subscribers,
                           List<String> subscriberClasses) {}

    private final List<ModContainer> containers = new ArrayList<>();
    private final Map<String, FoundMod> found = new LinkedHashMap<>();

    public List<ModContainer> containers() { return containers; }
    public List<Path> roots() { return found.values().stream().map(FoundMod::root).distinct().toList(); }

    /** Finds the mods of the class path and of the extra roots. */
    public void discover(List<Path> extraRoots) {
        try {
            Enumeration<URL> descriptors = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
            while (descriptors.hasMoreElements()) add(rootOf(descriptors.nextElement()));
            for (Path root : extraRoots) if (Files.isRegularFile(root.resolve("META-INF/mods.toml"))) add(root);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The folder or the opened jar that holds a META-INF/mods.toml. */
    public static Path rootOf(URL descriptor) throws IOException {
        try {
            if (descriptor.getProtocol().equals("jar")) {
                String spec = descriptor.toString();
                return open(Path.of(URI.create(spec.substring(4, spec.indexOf("!/")))));
            }
            return Path.of(descriptor.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** A folder as it is, or the root of a jar opened as a file system. */
    public static Path open(Path path) throws IOException {
        if (Files.isDirectory(path)) return path;
        FileSystem jar = FileSystems.newFileSystem(path, (ClassLoader) null);
        return jar.getPath("/");
    }

    private void add(Path root) throws IOException {
        List<ModDescriptor> mods = ModDescriptor.parse(Files.readString(root.resolve("META-INF/mods.toml")));
        for (ModDescriptor descriptor : mods)
            if (!found.containsKey(descriptor.modId())) add(root, descriptor, descriptor == mods.get(0));
    }

    /** A subscriber that names no mod belongs to the file's first mod. */
    private void add(Path root, ModDescriptor descriptor, boolean first) throws IOException {
        String modClass = null;
        List<AnnotationNode> subscribers = new ArrayList<>();
        List<String> subscriberClasses = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                try (InputStream in = Files.newInputStream(file)) {
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                }
                if (node.visibleAnnotations == null) continue;
                for (AnnotationNode annotation : node.visibleAnnotations) {
                    if (annotation.desc.equals(MOD) && descriptor.modId().equals(value(annotation, "value")))
                        modClass = node.name.replace('/', '.');
                    Object owner = value(annotation, "modid");
                    if (annotation.desc.equals(SUBSCRIBER)
                            && (descriptor.modId().equals(owner) || first && (owner == null || "".equals(owner)))) {
                        subscribers.add(annotation);
                        subscriberClasses.add(node.name.replace('/', '.'));
                    }
                }
            }
        }
        found.put(descriptor.modId(), new FoundMod(descriptor, root, modClass, subscribers, subscriberClasses));
    }

    private static Object value(AnnotationNode annotation, String name) {
        if (annotation.values == null) return null;
        for (int i = 0; i + 1 < annotation.values.size(); i += 2)
            if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
        return null;
    }

    /** Mods in load order: each after the mods it orders itself AFTER, and before those it orders BEFORE. */
    public List<FoundMod> ordered() {
        Map<String, List<String>> after = new LinkedHashMap<>();
        found.keySet().forEach(id -> after.put(id, new ArrayList<>()));
        for (FoundMod mod : found.values()) {
            for (ModDescriptor.Dependency d : mod.descriptor().dependencies()) {
                if (!found.containsKey(d.modId())) continue;
                if (d.ordering().equals("AFTER")) after.get(mod.descriptor().modId()).add(d.modId());
                if (d.ordering().equals("BEFORE")) after.get(d.modId()).add(mod.descriptor().modId());
            }
        }
        List<FoundMod> order = new ArrayList<>();
        List<String> visiting = new ArrayList<>();
        for (String id : found.keySet()) visit(id, after, order, visiting);
        return order;
    }

    private void visit(String id, Map<String, List<String>> after, List<FoundMod> order, List<String> visiting) {
        if (order.contains(found.get(id))) return;
        if (visiting.contains(id)) throw new IllegalStateException("Mod ordering cycle at " + id);
        visiting.add(id);
        for (String first : after.get(id)) visit(first, after, order, visiting);
        visiting.remove(id);
        order.add(found.get(id));
    }

    /** Checks the mandatory dependencies against the versions found (minecraft and forge are the host). */
    private void checkDependencies() {
        for (FoundMod mod : found.values()) {
            for (ModDescriptor.Dependency d : mod.descriptor().dependencies()) {
                // The minecraft and forge entries are skipped without looking at their version
                // ranges, whereas Forge's loader checks those ranges against the running game and
                // itself. Every other mandatory dependency must have been found, and an empty
                // range accepts any version it has.
                if (!d.mandatory() || d.modId().equals("minecraft") || d.modId().equals("forge")) continue;
                FoundMod dependency = found.get(d.modId());
                if (dependency == null)
                    throw new IllegalStateException(mod.descriptor().modId() + " needs " + d.modId() + " " + d.versionRange());
                try {
                    if (!d.versionRange().isEmpty() && !VersionRange.createFromVersionSpec(d.versionRange())
                            .containsVersion(new DefaultArtifactVersion(dependency.descriptor().version())))
                        throw new IllegalStateException(mod.descriptor().modId() + " needs " + d.modId() + " "
                                + d.versionRange() + ", found " + dependency.descriptor().version());
                } catch (InvalidVersionSpecificationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Constructs every mod in order; the mod list is complete before the first constructor runs. */
    public void construct() {
        checkDependencies();
        LoadingModList loading = new LoadingModList();
        List<FoundMod> order = ordered();
        for (FoundMod mod : order) {
            loading.add(mod.descriptor().modId(), mod.root());
            containers.add(new ModContainer(info(mod.descriptor())));
        }
        LoadingModList.set(loading);
        ModList.set(new ModList(containers));
        Attributes.bootstrap();
        net.minecraft.world.item.Items.bootstrap();
        net.minecraft.world.item.enchantment.Enchantments.bootstrap();
        for (int i = 0; i < order.size(); i++) {
            FoundMod mod = order.get(i);
            ModContainer container = containers.get(i);
            withContext(container, () -> {
                if (mod.modClass() != null) container.setMod(instantiate(mod.modClass()));
                for (int s = 0; s < mod.subscribers().size(); s++) subscribe(mod.subscribers().get(s), mod.subscriberClasses().get(s));
            });
        }
    }

    private static Object instantiate(String name) {
        try {
            Class<?> type = Class.forName(name);
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == FMLJavaModLoadingContext.class)
                    return constructor.newInstance(FMLJavaModLoadingContext.get());
            }
            return type.getDeclaredConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + name, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void subscribe(AnnotationNode annotation, String className) {
        Object sides = value(annotation, "value");
        if (sides instanceof List<?> list && !list.isEmpty()
                && list.stream().noneMatch(side -> ((String[]) side)[1].equals(FMLEnvironment.dist.name()))) return;
        Object bus = value(annotation, "bus");
        boolean modBus = bus instanceof String[] pair && pair[1].equals("MOD");
        try {
            Class<?> type = Class.forName(className);
            (modBus ? FMLJavaModLoadingContext.get().getModEventBus() : MinecraftForge.EVENT_BUS).register(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs work as the given mod: its loading context is current meanwhile. */
    public static void withContext(ModContainer container, Runnable work) {
        FMLJavaModLoadingContext previous = FMLJavaModLoadingContext.get();
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(container));
        try {
            work.run();
        } finally {
            FMLJavaModLoadingContext.set(previous);
        }
    }

    /** Posts an event on every mod bus in order, each as its mod. */
    public <E extends Event> void postEach(Function<ModContainer, E> event) {
        for (ModContainer container : containers) withContext(container, () -> container.bus().post(event.apply(container)));
    }

    /** Fires the registries: blocks, then items (block items need their blocks), then each registry that a DeferredRegister names. */
    public void register() {
        // RegisterEvent goes out only for blocks, items and the keys that a DeferredRegister
        // names, each key once, whereas Forge posts it for every registry. Each key reaches every
        // mod bus, in load order, before the next key is posted.
        List<net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<?>>> keys = new ArrayList<>();
        keys.add(net.minecraftforge.registries.ForgeRegistries.BLOCKS.getRegistryKey());
        keys.add(Registries.f_256913_);
        DeferredRegister.keys().forEach(k -> { if (!keys.contains(k)) keys.add(k); });
        for (var key : keys) postEach(c -> new RegisterEvent(key));
    }

    private static IModInfo info(ModDescriptor descriptor) {
        ArtifactVersion version = new DefaultArtifactVersion(descriptor.version());
        return new IModInfo() {
            @Override public String getModId() { return descriptor.modId(); }
            @Override public String getDisplayName() { return descriptor.displayName(); }
            @Override public ArtifactVersion getVersion() { return version; }
        };
    }
}
