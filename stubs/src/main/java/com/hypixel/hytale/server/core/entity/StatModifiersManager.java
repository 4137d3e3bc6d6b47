package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

/**
 * Stand-in for the Hytale server's stat modifiers manager. A due recalculation resets each queued
 * stat to 0, which is how a weapon switch loses the signature energy without the mod.
 */
public final class StatModifiersManager {

    private boolean recalculate = true;
    private final IntSet statsToClear = new IntOpenHashSet();

    /**
     * The host calls this when an entity's modifiers change, as on a weapon switch.
     */
    public void scheduleRecalculation(int statToClear) {
        recalculate = true;
        statsToClear.add(statToClear);
    }

    public void recalculateEntityStatModifiers(Ref<EntityStore> ref, EntityStatMap statMap,
            ComponentAccessor<EntityStore> componentAccessor) {
        if (!recalculate) {
            return;
        }
        for (int index : statsToClear) {
            statMap.setStatValue(EntityStatMap.Predictable.SELF, index, 0);
        }
        statsToClear.clear();
        recalculate = false;
    }
}
