package com.hypixel.hytale.server.core.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hytale server's interaction manager component: an entity's running chains by
 * id.
 */
public final class InteractionManager {

    private final Map<Integer, InteractionChain> chains = new HashMap<>();

    public Map<Integer, InteractionChain> getChains() {
        return chains;
    }
}
