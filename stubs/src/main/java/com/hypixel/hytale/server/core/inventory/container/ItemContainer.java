package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;

/**
 * Stand-in for the Hytale server's item container: a fixed row of slots, null where empty.
 */
public final class ItemContainer {

    private final ItemStack[] slots;

    public ItemContainer(ItemStack... slots) {
        this.slots = slots;
    }

    public ItemStack getItemStack(short slot) {
        return slots[slot];
    }

    public void setItemStackForSlot(short slot, ItemStack stack) {
        slots[slot] = stack;
    }
}
