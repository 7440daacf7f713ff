package dev.velsario.client;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

/** The inventory (icon) groups of a blade model: the item_* groups. */
public final class InventoryBladeModel {
    /** The icon groups are named item_blade, item_bladens, item_damaged and so on. */
    public static boolean isIcon(String group) {
        return group.startsWith("item_");
    }

    /** The model whose icon groups draw the target; a model that has its own keeps them as they are. */
    public static WavefrontObject forTarget(WavefrontObject model, String target) {
        return model;
    }

    private InventoryBladeModel() {
    }
}
