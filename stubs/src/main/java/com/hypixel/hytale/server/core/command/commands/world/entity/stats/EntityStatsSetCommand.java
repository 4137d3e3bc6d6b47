package com.hypixel.hytale.server.core.command.commands.world.entity.stats;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

/**
 * Stand-in for the Hytale server's /entity stats set: sets the stat to the value.
 */
public final class EntityStatsSetCommand {

    public static void setEntityStat(CommandContext context, List<Ref<EntityStore>> entities, int newStatValue,
            String entityStatName, Store<EntityStore> store) {
        EntityStatsCommands.change(context, entities, entityStatName, store,
                (statMap, index) -> statMap.setStatValue(EntityStatMap.Predictable.SELF, index, newStatValue));
    }
}
