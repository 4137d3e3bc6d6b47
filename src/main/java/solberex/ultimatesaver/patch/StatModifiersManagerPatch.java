/*
 * Keeps a player's signature energy tied to the weapon in their active hotbar slot across stat
 * modifier recalculation. The prefix marks player entities, removes signature energy from the
 * manager's statsToClear set and records its recalculate flag. The postfix then compares the held
 * weapon with the one last synced. On a match it either restores the item's saved charge into the
 * stat or saves the stat into the item's metadata. On a change it drops or adopts the new weapon.
 * State lives in a per-manager Object array in STATES that only the prefix creates, and it must
 * run before the postfix.
 */
package solberex.ultimatesaver.patch;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.entity.InteractionChain;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.entity.StatModifiersManager;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.interaction.InteractionModule;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.traktool.mixintale.api.Accessor;
import com.traktool.mixintale.api.Arg;
import com.traktool.mixintale.api.Patch;
import com.traktool.mixintale.api.Postfix;
import com.traktool.mixintale.api.Prefix;
import com.traktool.mixintale.api.This;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Patch(StatModifiersManager.class)
public final class StatModifiersManagerPatch {

    private static final String SIGNATURE_ENERGY_KEY = "SavedSignatureEnergy";

    // Indices into the per-manager state array.
    private static final int PLAYER = 0;
    /**
     * RECALCULATING holds the flag captured by the prefix. SLOT, WEAPON_ID and STORED describe the
     * weapon whose charge was last synced. FULL records whether that charge had reached the stat's
     * maximum.
     */
    private static final int RECALCULATING = 1;
    private static final int SLOT = 2;
    private static final int WEAPON_ID = 3;
    private static final int STORED = 4;
    private static final int FULL = 5;

    /**
     * Entries are created only in the prefix and only for players. The weak keys let an entry go
     * once its manager is otherwise unreachable. synchronizedMap guards each get and put but not
     * the contents of the arrays.
     */
    private static final Map<StatModifiersManager, Object[]> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private StatModifiersManagerPatch() {
    }

    @Accessor("recalculate")
    private static boolean recalculate(@This StatModifiersManager self) {
        throw new AssertionError();
    }

    @Accessor("statsToClear")
    private static IntSet statsToClear(@This StatModifiersManager self) {
        throw new AssertionError();
    }

    /**
     * Runs before recalculateEntityStatModifiers. The postfix depends on the PLAYER and
     * RECALCULATING values it stores.
     */
    @Prefix("recalculateEntityStatModifiers")
    public static void onBeforeRecalculate(@This StatModifiersManager self,
            @Arg(0) Ref<EntityStore> ref, @Arg(1) EntityStatMap statMap,
            @Arg(2) ComponentAccessor<EntityStore> componentAccessor) {
        // An entity counts as a player only with both a Hotbar and a Player component. For
        // anything else an existing entry is just flagged, so the postfix returns early.
        boolean player = componentAccessor.getComponent(ref, InventoryComponent.Hotbar.getComponentType()) != null
                && componentAccessor.getComponent(ref, Player.getComponentType()) != null;

        Object[] state = STATES.get(self);
        if (!player) {
            if (state != null) {
                state[PLAYER] = false;
            }
            return;
        }
        if (state == null) {
            // Starting state: slot -1 and a null weapon id, so the first postfix never finds the
            // same weapon. Stored charge starts at 0F and the weapon is not marked full.
            state = new Object[] {false, false, (byte) -1, null, 0F, false};
            STATES.put(self, state);
        }
        state[PLAYER] = true;

        // Keep signature energy from being cleared during the recalculation.
        statsToClear(self).remove(DefaultEntityStatTypes.getSignatureEnergy());

        // Read before the original method runs. The postfix uses it to decide whether a weapon
        // with a different id is adopted.
        state[RECALCULATING] = recalculate(self);
    }

    @Postfix("recalculateEntityStatModifiers")
    public static void onAfterRecalculate(@This StatModifiersManager self,
            @Arg(0) Ref<EntityStore> ref, @Arg(1) EntityStatMap statMap,
            @Arg(2) ComponentAccessor<EntityStore> componentAccessor) {
        Object[] state = STATES.get(self);
        // Returns unless the prefix marked this manager's entity as a player on this call.
        if (state == null || !(Boolean) state[PLAYER]) {
            return;
        }

        InventoryComponent.Hotbar hotbar =
                componentAccessor.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
        int energyIndex = DefaultEntityStatTypes.getSignatureEnergy();
        EntityStatValue energyStat = statMap.get(energyIndex);
        if (hotbar == null || energyStat == null) {
            return;
        }

        // The saved values are copied into locals and written back in the finally block, so each
        // early return below still persists whatever was changed.
        boolean recalculating = (Boolean) state[RECALCULATING];
        byte savedSlot = (Byte) state[SLOT];
        String savedWeaponId = (String) state[WEAPON_ID];
        float savedStored = (Float) state[STORED];
        boolean savedFull = (Boolean) state[FULL];
        try {
            ItemContainer container = hotbar.getInventory();
            byte slot = hotbar.getActiveSlot();
            ItemStack item = heldWeapon(ref, componentAccessor, hotbar);
            String weaponId = item != null ? item.getItemId() : null;
            float stored = item != null ? storedEnergy(item) : 0F;

            // Same weapon means the same active slot, the same item id and unchanged stored
            // metadata. After a write below, savedStored is updated too, so the next call still
            // matches.
            boolean sameWeapon = item != null && slot == savedSlot
                    && weaponId.equals(savedWeaponId) && stored == savedStored;
            if (!sameWeapon) {
                // A full charge spent on the previous weapon is cleared from that item.
                if (savedFull && savedWeaponId != null
                        && signatureRunning(ref, componentAccessor, savedSlot, savedWeaponId)) {
                    ItemStack previous = container.getItemStack(savedSlot);
                    // The stack still in the saved slot must be a different object from the
                    // current item, carry the saved id and still hold exactly the saved positive
                    // charge. An item that was moved or already rewritten is not zeroed.
                    if (previous != null && previous != item && savedWeaponId.equals(previous.getItemId())
                            && savedStored > 0 && storedEnergy(previous) == savedStored) {
                        write(container, savedSlot, previous, 0);
                    }
                }
                // FULL is always reset on a change. From here the method either forgets the saved
                // weapon or adopts the current one.
                savedFull = false;
                if (item == null) {
                    savedSlot = -1;
                    savedWeaponId = null;
                    return;
                }
                // Outside a recalculation, a weapon with a different id is not adopted. The saved
                // weapon is forgotten and the stat is left as it is. The same id in another slot,
                // or the same slot with changed metadata, falls through and is adopted.
                if (!recalculating && !weaponId.equals(savedWeaponId)) {
                    savedSlot = -1;
                    savedWeaponId = null;
                    return;
                }
                savedSlot = slot;
                savedWeaponId = weaponId;
                savedStored = stored;

                // Loads the item's charge into the stat, capped at the stat's maximum. For
                // example, stored 150 with max 100 sets 100. Nothing is set when the stat already
                // matches.
                float value = Math.min(stored, energyStat.getMax());
                if (value != energyStat.get()) {
                    statMap.setStatValue(EntityStatMap.Predictable.SELF, energyIndex, value);
                }
                return;
            }

            float energy = energyStat.get();
            // Checked on the current slot and weapon, so spending a signature is told apart from
            // an ordinary drop in energy.
            boolean running = signatureRunning(ref, componentAccessor, slot, weaponId);
            // The stat has fallen below the item's charge with no signature running, so the item's
            // charge is put back. FULL is true only when the capped value reaches a positive
            // maximum. For example, stored 100 with max 100 gives FULL true, and stored 60 gives
            // false.
            if (energy < stored && !running) {
                float value = Math.min(stored, energyStat.getMax());
                savedFull = energyStat.getMax() > 0 && value >= energyStat.getMax();
                if (value != energy) {
                    statMap.setStatValue(EntityStatMap.Predictable.SELF, energyIndex, value);
                }
                return;
            }

            // Otherwise the stat is taken as correct. A full charge whose signature is running is
            // saved as 0 because it is being spent. For example, energy 100 of max 100 while
            // running writes 0, and energy 35 writes 35.
            savedFull = energyStat.getMax() > 0 && energy >= energyStat.getMax();
            float value = savedFull && running ? 0F : energy;
            if (value != stored) {
                write(container, slot, item, value);
                savedStored = value;
            }
        } finally {
            state[SLOT] = savedSlot;
            state[WEAPON_ID] = savedWeaponId;
            state[STORED] = savedStored;
            state[FULL] = savedFull;
        }
    }

    /**
     * Missing metadata counts as 0F, so an item with no saved charge compares equal to one saved
     * at 0.
     */
    private static float storedEnergy(@Nonnull ItemStack item) {
        Float saved = item.getFromMetadataOrNull(SIGNATURE_ENERGY_KEY, Codec.FLOAT);
        return saved != null ? saved : 0F;
    }

    /**
     * Replaces the whole stack in the slot with a copy carrying the metadata. A charge of zero or
     * below is passed as null instead of 0F. The byte slots the callers pass widen to short.
     */
    private static void write(@Nonnull ItemContainer container, short slot,
            @Nonnull ItemStack item, float energy) {
        container.setItemStackForSlot(slot, item.withMetadata(SIGNATURE_ENERGY_KEY, Codec.FLOAT,
                energy > 0 ? Float.valueOf(energy) : null));
    }

    /**
     * Returns the active hotbar item only when the tool item is not in use and the item is
     * non-empty with weapon data. Otherwise it returns null, which the postfix treats as holding
     * no weapon.
     */
    @Nullable
    private static ItemStack heldWeapon(@Nonnull Ref<EntityStore> ref,
            @Nonnull ComponentAccessor<EntityStore> componentAccessor, @Nonnull InventoryComponent.Hotbar hotbar) {
        InventoryComponent.Tool tool = componentAccessor.getComponent(ref, InventoryComponent.Tool.getComponentType());
        if (tool != null && tool.isUsingToolsItem()) {
            return null;
        }
        ItemStack item = hotbar.getActiveItem();
        return !ItemStack.isEmpty(item) && item.getItem().getWeapon() != null ? item : null;
    }

    /**
     * True when any Ability1 interaction chain was started from the given hotbar slot with an
     * original item of the given id. A missing interaction manager counts as nothing running.
     */
    private static boolean signatureRunning(@Nonnull Ref<EntityStore> ref,
            @Nonnull ComponentAccessor<EntityStore> componentAccessor, byte slot,
            @Nonnull String weaponId) {
        InteractionManager interactionManager =
                componentAccessor.getComponent(ref, InteractionModule.get().getInteractionManagerComponent());
        if (interactionManager == null) {
            return false;
        }
        for (InteractionChain chain : interactionManager.getChains().values()) {
            if (chain.getType() != InteractionType.Ability1) {
                continue;
            }
            InteractionContext context = chain.getContext();
            Item weapon = context.getOriginalItemType();
            if (context.getHeldItemSlot() == slot && weapon != null && weaponId.equals(weapon.getId())) {
                return true;
            }
        }
        return false;
    }
}
