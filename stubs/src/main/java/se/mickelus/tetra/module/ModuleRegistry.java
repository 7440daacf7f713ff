// Stand-in for the modular-tool mod's ModuleRegistry: builds the modules from the loaded data and holds them.
package se.mickelus.tetra.module;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import se.mickelus.tetra.data.DataManager;
import se.mickelus.tetra.module.data.MaterialData;
import se.mickelus.tetra.module.data.MaterialVariantData;
import se.mickelus.tetra.module.data.ModuleData;
import se.mickelus.tetra.module.data.VariantData;

public class ModuleRegistry {
    public static final ModuleRegistry instance = new ModuleRegistry();

    private final Map<String, ItemModule> modules = new LinkedHashMap<>();

    /** Drops every module and builds one from each loaded module data. */
    public void setupModules() {
        modules.clear();
        for (ModuleData data : DataManager.instance.moduleData.getData().values()) setupModule(data);
    }

    /** Builds the module of the data, with each material variant expanded, and registers it. */
    public void setupModule(ModuleData data) {
        VariantData[] variants = Arrays.stream(data.variants)
                .flatMap(variant -> variant instanceof MaterialVariantData template
                        ? expandMaterialVariant(template) : Stream.of(variant))
                .toArray(VariantData[]::new);
        registerModule(new ItemModule(data.slot, data.key, variants));
    }

    /**
     * The template combined with each loaded material it lists (an id ending in {@code /} lists
     * every material under that folder), in the order the materials were loaded.
     */
    public Stream<VariantData> expandMaterialVariant(MaterialVariantData template) {
        Map<ResourceLocation, MaterialData> materials = DataManager.instance.materialData.getData();
        return Arrays.stream(template.materials)
                .flatMap(id -> materials.entrySet().stream()
                        .filter(entry -> matches(id, entry.getKey()))
                        .map(Map.Entry::getValue))
                .map(template::combine);
    }

    private static boolean matches(ResourceLocation listed, ResourceLocation material) {
        if (!listed.m_135827_().equals(material.m_135827_())) return false;
        return listed.m_135815_().endsWith("/") ? material.m_135815_().startsWith(listed.m_135815_())
                : listed.m_135815_().equals(material.m_135815_());
    }

    public void registerModule(ItemModule module) { modules.put(module.getKey(), module); }

    /** The module of the key, or null. */
    public ItemModule getModule(String key) { return modules.get(key); }

    public Collection<ItemModule> getAllModules() { return Collections.unmodifiableCollection(modules.values()); }
}
