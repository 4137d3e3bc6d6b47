package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hytale server's stat map component: an entity's stat values by stat index.
 */
public final class EntityStatMap {

    private static final ComponentType<EntityStore, EntityStatMap> COMPONENT_TYPE = new ComponentType<>();

    private final Map<Integer, EntityStatValue> values = new HashMap<>();

    public static ComponentType<EntityStore, EntityStatMap> getComponentType() {
        return COMPONENT_TYPE;
    }

    public void put(int index, EntityStatValue value) {
        values.put(index, value);
    }

    /**
     * Null for a stat the entity does not have.
     */
    public EntityStatValue get(int index) {
        return values.get(index);
    }

    /**
     * The value is clamped to 0..max.
     */
    public void setStatValue(Predictable predictable, int index, float value) {
        EntityStatValue stat = values.get(index);
        stat.value = Math.max(0, Math.min(value, stat.max));
    }

    public void resetStatValue(int index) {
        EntityStatValue stat = values.get(index);
        stat.value = stat.initial;
    }

    /**
     * Who predicts a change; the stand-in has no client, so it changes nothing.
     */
    public enum Predictable {
        SELF
    }
}
