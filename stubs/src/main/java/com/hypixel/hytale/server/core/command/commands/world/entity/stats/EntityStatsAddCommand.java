package com.hypixel.hytale.server.core.command.commands.world.entity.stats;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

/**
 * Stand-in for the Hytale server's /entity stats add: adds the amount to the stat.
 */
public final class EntityStatsAddCommand {

    public static void addEntityStat(CommandContext context, List<Ref<EntityStore>> entityRefs, int statAmount,
            String entityStatName, Store<EntityStore> store) {
        EntityStatsCommands.change(context, entityRefs, entityStatName, store, (statMap, index) -> statMap
                .setStatValue(EntityStatMap.Predictable.SELF, index, statMap.get(index).get() + statAmount));
    }
}
