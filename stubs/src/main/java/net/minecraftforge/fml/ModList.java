// Stand-in for Forge's ModList: the mods that the launcher loaded, in load order.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static ModList instance = new ModList(List.of());
    private final List<ModContainer> mods;

    public ModList(List<ModContainer> mods) { this.mods = List.copyOf(mods); }

    public static ModList get() { return instance; }
    public static void set(ModList list) { instance = list; }

    public boolean isLoaded(String modId) { return getModContainerById(modId).isPresent(); }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
    }

    public List<ModContainer> containers() { return mods; }

    /** getModFileById: the file the mod was found in, or null. */
    public net.minecraftforge.forgespi.language.IModFileInfo getModFileById(String modId) {
        var found = net.minecraftforge.fml.loading.LoadingModList.get().getModFileById(modId);
        return found == null ? null : () -> path -> found.root().resolve(String.join("/", path));
    }

    /** The mods' files in load order; a resource is looked up under the root the loader found the mod at. */
    public List<net.minecraftforge.forgespi.language.IModFileInfo> getModFiles() {
        List<net.minecraftforge.forgespi.language.IModFileInfo> files = new ArrayList<>();
        for (ModContainer mod : mods) {
            var found = net.minecraftforge.fml.loading.LoadingModList.get().getModFileById(mod.getModId());
            if (found != null) files.add(() -> path -> found.root().resolve(String.join("/", path)));
        }
        return files;
    }
}
