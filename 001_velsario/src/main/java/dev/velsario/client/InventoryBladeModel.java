package dev.velsario.client;

/** The inventory icon's part of a blade model: its groups are the item_* ones. */
final class InventoryBladeModel {
    private InventoryBladeModel() {
    }

    static boolean isIcon(String group) {
        return group != null && group.startsWith("item_");
    }
}
