// Stand-in for Forge's LoadingModList: the mod files found before any mod class loads.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class LoadingModList {
    private static LoadingModList instance = new LoadingModList();
    private final Map<String, ModFileInfo> files = new HashMap<>();

    public static LoadingModList get() { return instance; }
    public static void set(LoadingModList list) { instance = list; }

    public void add(String modId, Path root) { files.put(modId, new ModFileInfo(modId, root)); }

    public ModFileInfo getModFileById(String modId) { return files.get(modId); }

    public record ModFileInfo(String modId, Path root) {
    }
}
