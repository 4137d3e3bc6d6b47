package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/**
 * Stand-in for the Hytale server's player component: it marks an entity as a player.
 */
public final class Player {

    private static final ComponentType<EntityStore, Player> COMPONENT_TYPE = new ComponentType<>();

    public static ComponentType<EntityStore, Player> getComponentType() {
        return COMPONENT_TYPE;
    }
}
