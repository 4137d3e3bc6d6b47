/*
 * After the entity stats reset command has run, copies each targeted player's signature energy
 * onto the weapon in their active hotbar slot. onAfterReset forwards the targets, stat name and
 * store to saveHeldCharge, which only acts when the named stat is signature energy. The value is
 * written to the same item metadata entry that StatModifiersManagerPatch uses, so a reset is
 * reflected on the item rather than later overwritten by its older saved charge.
 */
package solberex.ultimatesaver.patch;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.commands.world.entity.stats.EntityStatsResetCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.entitystats.asset.EntityStatType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.traktool.mixintale.api.Arg;
import com.traktool.mixintale.api.Patch;
import com.traktool.mixintale.api.Postfix;

import java.util.List;

import javax.annotation.Nonnull;

@Patch(EntityStatsResetCommand.class)
public final class EntityStatsResetCommandPatch {

    /**
     * Has to equal the key used by the other patch classes, since they all share this one item
     * metadata entry.
     */
    private static final String SIGNATURE_ENERGY_KEY = "SavedSignatureEnergy";

    private EntityStatsResetCommandPatch() {
    }

    /**
     * Runs as a postfix on resetEntityStat. The context argument is unused because the charge is
     * read from the stat map once the reset has been applied.
     */
    @Postfix("resetEntityStat")
    public static void onAfterReset(@Arg(0) CommandContext context, @Arg(1) List<Ref<EntityStore>> entities,
            @Arg(2) String entityStatName, @Arg(3) Store<EntityStore> store) {
        saveHeldCharge(entities, entityStatName, store);
    }

    private static void saveHeldCharge(@Nonnull List<Ref<EntityStore>> entities, @Nonnull String statName,
            @Nonnull Store<EntityStore> store) {
        int energyIndex = DefaultEntityStatTypes.getSignatureEnergy();
        // Asset indices are compared, so any stat other than signature energy returns immediately.
        if (EntityStatType.getAssetMap().getIndex(statName) != energyIndex) {
            return;
        }
        for (Ref<EntityStore> ref : entities) {
            // Invalid refs and entities without a Player component are skipped, as are players
            // missing a hotbar or stat map below.
            if (!ref.isValid() || store.getComponent(ref, Player.getComponentType()) == null) {
                continue;
            }
            InventoryComponent.Hotbar hotbar = store.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
            InventoryComponent.Tool tool = store.getComponent(ref, InventoryComponent.Tool.getComponentType());
            EntityStatMap statMap = store.getComponent(ref, EntityStatMap.getComponentType());
            if (hotbar == null || statMap == null) {
                continue;
            }
            // When the tool component reports its item in use, the slot is left untouched, as
            // heldWeapon in StatModifiersManagerPatch does.
            if (tool != null && tool.isUsingToolsItem()) {
                continue;
            }
            ItemStack item = hotbar.getActiveItem();
            EntityStatValue energy = statMap.get(energyIndex);
            // Only a non-empty item with weapon data receives the charge, and only if the energy
            // stat exists.
            if (ItemStack.isEmpty(item) || item.getItem().getWeapon() == null || energy == null) {
                continue;
            }
            // The active slot gets a copy of the stack with the metadata. A value of zero or below
            // is passed as null instead of 0F, so for example a reset that leaves the stat at 0
            // passes null, while one leaving 50 stores 50F.
            float value = energy.get();
            hotbar.getInventory().setItemStackForSlot(hotbar.getActiveSlot(),
                    item.withMetadata(SIGNATURE_ENERGY_KEY, Codec.FLOAT,
                            value > 0 ? Float.valueOf(value) : null));
        }
    }
}
