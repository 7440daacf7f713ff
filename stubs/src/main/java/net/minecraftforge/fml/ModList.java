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

    public List<IModInfo> getMods() {
        List<IModInfo> infos = new ArrayList<>();
        mods.forEach(m -> infos.add(m.getModInfo()));
        return infos;
    }

    public List<ModContainer> containers() { return mods; }
}
