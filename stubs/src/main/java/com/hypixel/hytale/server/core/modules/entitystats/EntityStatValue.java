package com.hypixel.hytale.server.core.modules.entitystats;

/**
 * Stand-in for the Hytale server's stat value: the current value, which starts at the initial one,
 * and its max.
 */
public final class EntityStatValue {

    final float initial;
    final float max;
    float value;

    public EntityStatValue(float initial, float max) {
        this.initial = initial;
        this.max = max;
        value = initial;
    }

    public float get() {
        return value;
    }

    public float getMax() {
        return max;
    }
}
