package com.hypixel.hytale.server.core.command.commands.world.entity.stats;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.EntityStatType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.function.ObjIntConsumer;

/**
 * Stand-in for what the Hytale server's /entity stats commands share: the stat is looked up by name
 * and changed on every valid ref that has it.
 */
final class EntityStatsCommands {

    static void change(CommandContext context, List<Ref<EntityStore>> refs, String statName,
            Store<EntityStore> store, ObjIntConsumer<EntityStatMap> change) {
        int index = EntityStatType.getAssetMap().getIndex(statName);
        if (index < 0) {
            context.sendMessage("Unknown stat: " + statName);
            return;
        }
        int changed = 0;
        for (Ref<EntityStore> ref : refs) {
            EntityStatMap statMap = ref.isValid() ? store.getComponent(ref, EntityStatMap.getComponentType()) : null;
            if (statMap != null && statMap.get(index) != null) {
                change.accept(statMap, index);
                changed++;
            }
        }
        context.sendMessage(statName + " changed on " + changed + " entities");
    }
}
