package com.hypixel.hytale.component;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hytale server's entity store: its entities and their components.
 */
public final class Store<ECS> implements ComponentAccessor<ECS> {

    private final Map<Ref<ECS>, Map<ComponentType<ECS, ?>, Object>> entities = new HashMap<>();

    public Ref<ECS> addEntity() {
        Ref<ECS> ref = new Ref<>();
        entities.put(ref, new HashMap<>());
        return ref;
    }

    public <T> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        entities.get(ref).put(type, component);
    }

    public void removeEntity(Ref<ECS> ref) {
        entities.remove(ref);
        ref.valid = false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        if (!ref.isValid()) {
            throw new IllegalStateException("Invalid entity reference");
        }
        return (T) entities.get(ref).get(type);
    }
}
