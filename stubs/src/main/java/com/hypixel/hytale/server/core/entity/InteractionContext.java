package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.server.core.asset.type.item.config.Item;

/**
 * Stand-in for the Hytale server's interaction context: the hotbar slot and item a chain started
 * from.
 */
public final class InteractionContext {

    private final byte heldItemSlot;
    private final Item originalItemType;

    public InteractionContext(byte heldItemSlot, Item originalItemType) {
        this.heldItemSlot = heldItemSlot;
        this.originalItemType = originalItemType;
    }

    public byte getHeldItemSlot() {
        return heldItemSlot;
    }

    public Item getOriginalItemType() {
        return originalItemType;
    }
}
