// Stand-in for the modular-tool mod's CraftButtonGui: the workbench's craft button, its state and tooltip (no drawing).
package se.mickelus.tetra.blocks.workbench.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.module.schematic.UpgradeSchematic;

/**
 * This stub keeps only the enabled flag and tooltip lines, whereas Tetra's button is a drawn GUI
 * element that also handles clicks.
 */
public class CraftButtonGui {
    private boolean enabled;
    private List<Component> tooltip = new ArrayList<>();

    /**
     * Refreshes the button for the schematic, target, preview and materials: it is enabled when
     * the materials are valid for the slot and the tools at hand reach every required level; the
     * tooltip names each tool level that is missing.
     */
    public void update(UpgradeSchematic schematic, Player player, ItemStack target, ItemStack preview,
                       ItemStack[] materials, String slot, Map<ToolAction, Integer> tools) {
        List<Component> lines = new ArrayList<>();
        boolean valid = schematic != null && schematic.isMaterialsValid(target, slot, materials);
        if (schematic != null) {
            for (Map.Entry<ToolAction, Integer> required : schematic.getRequiredToolLevels(target, materials).entrySet()) {
                int available = tools == null ? 0 : tools.getOrDefault(required.getKey(), 0);
                if (available < required.getValue()) {
                    valid = false;
                    lines.add(Component.m_237113_(required.getKey().name() + " " + required.getValue())
                            .m_130940_(ChatFormatting.RED));
                }
            }
        }
        enabled = valid;
        tooltip = lines;
    }

    public List<Component> getTooltipLines() { return tooltip; }

    /** Whether the button can be pressed, as the last update found. */
    public boolean isEnabled() { return enabled; }
}
