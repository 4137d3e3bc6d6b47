package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.protocol.InteractionType;

/**
 * Stand-in for the Hytale server's interaction chain: one running interaction.
 */
public final class InteractionChain {

    private final InteractionType type;
    private final InteractionContext context;

    public InteractionChain(InteractionType type, InteractionContext context) {
        this.type = type;
        this.context = context;
    }

    public InteractionType getType() {
        return type;
    }

    public InteractionContext getContext() {
        return context;
    }
}
