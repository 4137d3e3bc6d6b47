package com.hypixel.hytale.component;

/**
 * Stand-in for the Hytale server's component accessor.
 */
public interface ComponentAccessor<ECS> {

    /**
     * Null when the entity has no such component.
     */
    <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type);
}
