// Stand-in for Forge's ModContainer: one loaded mod, its info, instance and mod bus.
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final EventBus bus = new EventBus();
    private final java.util.List<net.minecraftforge.fml.config.ModConfig> configs = new java.util.ArrayList<>();
    private Object instance;

    public ModContainer(IModInfo info) { this.info = info; }

    public String getModId() { return info.getModId(); }
    public IModInfo getModInfo() { return info; }
    public EventBus bus() { return bus; }
    public void setMod(Object mod) { instance = mod; }
    public java.util.List<net.minecraftforge.fml.config.ModConfig> configs() { return configs; }
}
