// Stand-in for the modular-tool mod's DataManager: holds the loaded materials and modules.
package se.mickelus.tetra.data;

import se.mickelus.tetra.module.data.MaterialData;
import se.mickelus.tetra.module.data.ModuleData;

public class DataManager {
    public static final DataManager instance = new DataManager();

    public final DataStore<MaterialData> materialData = new DataStore<>("materials");
    public final DataStore<ModuleData> moduleData = new DataStore<>("modules");
}
