// The launcher's part of Forge's mixin loading: a Java agent (the stand-in jar's Premain-Class)
// that boots the real Mixin library with the configs that each mod's META-INF/MANIFEST.MF names
// (MixinConfigs), and applies them to the game's and the mods' classes as they load. A class
// whose mixins fail to apply does not load, as under Forge's loader.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterJava;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

import net.minecraftforge.fml.loading.LoadingModList;

public final class MixinHost {
    /** Classes of the libraries, which no mixin targets. */
    private static final String[] LIBRARIES = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/", "com/google/",
            "it/unimi/", "net/jodah/", "launcher/MixinHost"};
    private static IMixinTransformer transformer;

    private MixinHost() {}

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        System.setProperty("mixin.service", Service.class.getName());
        MixinBootstrap.init();
        LoadingModList mods = new LoadingModList();
        Enumeration<URL> descriptors = ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml");
        while (descriptors.hasMoreElements()) {
            Path root = ModLoader.rootOf(descriptors.nextElement());
            for (ModDescriptor mod : ModDescriptor.parse(Files.readString(root.resolve("META-INF/mods.toml"))))
                mods.add(mod.modId(), root);
            Path manifest = root.resolve("META-INF/MANIFEST.MF");
            if (!Files.isRegularFile(manifest)) continue;
            try (InputStream in = Files.newInputStream(manifest)) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs != null) for (String config : configs.split(",")) Mixins.addConfiguration(config.strip());
            }
        }
        // The mod files are known before any config's plugin is asked, as Forge's loader has them.
        LoadingModList.set(mods);
        // The side is always CLIENT here, whatever dist the game runs as, while Forge's loader
        // sets it from the running dist, so mixins listed only for the server never apply in this
        // stub.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        var gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain,
                                    byte[] bytes) {
                if (loader == null || className == null || redefined != null) return null;
                for (String library : LIBRARIES) if (className.startsWith(library)) return null;
                String name = className.replace('/', '.');
                try {
                    byte[] transformed = transformer.transformClassBytes(name, name, bytes);
                    return transformed == bytes ? null : transformed;
                } catch (Throwable e) {
                    System.err.println("Mixins failed to apply to " + name + "; the class does not load");
                    e.printStackTrace();
                    return new byte[0];
                }
            }
        });
    }

    /** Mixin's service: classes and their bytes come from the system class loader, which loads the game. */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        private final ClassLoader loader = ClassLoader.getSystemClassLoader();

        @Override public String getName() { return "Launcher"; }
        @Override public boolean isValid() { return true; }

        @Override
        public void offer(org.spongepowered.asm.service.IMixinInternal internal) {
            super.offer(internal);
            if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
        }

        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of(); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public InputStream getResourceAsStream(String name) { return loader.getResourceAsStream(name); }
        /** Mixin's messages go to the JDK's logging, which prints its warnings and errors. */
        @Override protected ILogger createLogger(String name) { return new LoggerAdapterJava(name); }

        @Override public URL[] getClassPath() { return new URL[0]; }
        @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
        @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, loader);
        }
        @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            return findClass(name, initialize);
        }

        @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
            return getClassNode(name, true);
        }
        @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            // The runTransformers flag is dropped on the way down, so the node always comes
            // straight from the class file, whereas Forge's Mixin service runs the launcher's
            // transformers first when that flag is true.
            return getClassNode(name, runTransformers, 0);
        }
        /** The class as it stands on the class path, before any mixin. */
        @Override public ClassNode getClassNode(String name, boolean runTransformers, int flags)
                throws ClassNotFoundException, IOException {
            try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, flags);
                return node;
            }
        }
    }

    /** Mixin's global properties, kept in this process. */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {}

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }
        @Override public void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }
        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(((Key) key).name(), defaultValue);
        }
        @Override public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(((Key) key).name());
            return value == null ? defaultValue : value.toString();
        }
    }
}
