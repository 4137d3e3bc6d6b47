package com.hypixel.hytale.server.core.modules.interaction;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/**
 * Stand-in for the Hytale server's interaction module: it owns the interaction manager's component
 * type.
 */
public final class InteractionModule {

    private static final InteractionModule INSTANCE = new InteractionModule();

    private final ComponentType<EntityStore, InteractionManager> interactionManagerComponent =
            new ComponentType<>();

    public static InteractionModule get() {
        return INSTANCE;
    }

    public ComponentType<EntityStore, InteractionManager> getInteractionManagerComponent() {
        return interactionManagerComponent;
    }
}
