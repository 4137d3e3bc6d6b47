package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/**
 * Stand-in for the Hytale server's inventory components: the hotbar and the tools item.
 */
public final class InventoryComponent {

    public static final class Hotbar {

        private static final ComponentType<EntityStore, Hotbar> COMPONENT_TYPE = new ComponentType<>();

        private final ItemContainer inventory;
        private byte activeSlot;

        public Hotbar(ItemContainer inventory) {
            this.inventory = inventory;
        }

        public static ComponentType<EntityStore, Hotbar> getComponentType() {
            return COMPONENT_TYPE;
        }

        public ItemContainer getInventory() {
            return inventory;
        }

        public byte getActiveSlot() {
            return activeSlot;
        }

        public void setActiveSlot(int slot) {
            activeSlot = (byte) slot;
        }

        public ItemStack getActiveItem() {
            return inventory.getItemStack(activeSlot);
        }
    }

    public static final class Tool {

        private static final ComponentType<EntityStore, Tool> COMPONENT_TYPE = new ComponentType<>();

        private boolean usingToolsItem;

        public static ComponentType<EntityStore, Tool> getComponentType() {
            return COMPONENT_TYPE;
        }

        public boolean isUsingToolsItem() {
            return usingToolsItem;
        }

        public void setUsingToolsItem(boolean usingToolsItem) {
            this.usingToolsItem = usingToolsItem;
        }
    }
}
