/*
 * Checks that signature energy is saved on and restored from the held weapon's
 * SavedSignatureEnergy metadata while the player switches slots, uses the ability and runs the
 * /entity stats commands. Each test feeds console lines through run, which executes the line and
 * then ticks once, or calls execute or the server's fields directly when it needs no tick. The
 * hotbar holds Sword, Axe and Pickaxe in slots 0 to 2, and energy starts at 0 of 100.
 */
package solberex.ultimatesaver.patch;

import static com.hypixel.hytale.server.core.ServerConsole.SIGNATURE_ENERGY;
import static com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap.Predictable.SELF;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.ServerConsole;
import com.hypixel.hytale.server.core.command.commands.world.entity.stats.EntityStatsAddCommand;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Drives the stand-in server, with the patches woven in, as the player and the commands would.
 */
class SignatureEnergyTest {

    /**
     * JUnit 5 makes a new test instance for each method, so every test starts from a fresh world.
     */
    private final ServerConsole server = new ServerConsole();

    /**
     * A null swordCharge expects no metadata at all on the Sword in slot 0, which is not the same
     * as a saved 0.
     */
    private void assertEnergyAndSwordCharge(float energy, Float swordCharge) {
        assertEquals(energy, server.stats.get(SIGNATURE_ENERGY).get());
        assertEquals(swordCharge, server.saved(0));
    }

    @Test
    void energyFollowsTheHeldWeapon() {
        // The 40 is kept on the Sword. Moving to the Axe reads 0, and moving back to the Sword
        // gives the 40 again.
        server.run("/entity stats add SignatureEnergy 40");
        server.run("slot 1");
        assertEnergyAndSwordCharge(0, 40F);
        server.run("slot 0");
        assertEnergyAndSwordCharge(40, 40F);
        server.stats.setStatValue(SELF, SIGNATURE_ENERGY, 5);
        server.tick();
        assertEnergyAndSwordCharge(40, 40F);
    }

    @Test
    void spentFullChargeIsNotGivenBack() {
        server.run("/entity stats set SignatureEnergy 100");
        // While the ability chain started from the Sword is running, the full 100 is not written
        // to the Sword. Ending it drops energy to 0 and still leaves the Sword without a charge.
        server.run("ability");
        assertEnergyAndSwordCharge(100, null);
        server.run("ability end");
        assertEnergyAndSwordCharge(0, null);
    }

    @Test
    void addCommandKeepsTheCharge() {
        server.run("/entity stats add SignatureEnergy 40");
        // 40 minus 30 leaves 10, and the Sword's charge follows it to 10.
        server.run("/entity stats add SignatureEnergy -30");
        assertEnergyAndSwordCharge(10, 10F);
    }

    @Test
    void setCommandKeepsTheCharge() {
        server.run("/entity stats add SignatureEnergy 40");
        server.run("/entity stats set SignatureEnergy 10");
        assertEnergyAndSwordCharge(10, 10F);
    }

    @Test
    void resetCommandKeepsTheChargeAndZeroLeavesNoMetadata() {
        server.run("/entity stats set SignatureEnergy 40");
        // Reset goes back to the initial value of 0, and the expected null shows that a charge of
        // 0 removes the key.
        server.run("/entity stats reset SignatureEnergy");
        assertEnergyAndSwordCharge(0, null);
    }

    @Test
    void otherStatsLeaveTheItemsAlone() {
        server.run("/entity stats set SignatureEnergy 40");
        // The direct write changes the energy but not the Sword's 40. The Health command, run
        // without a tick, must leave that 40 alone.
        server.stats.setStatValue(SELF, SIGNATURE_ENERGY, 10);
        server.execute("/entity stats set Health 50");
        assertEnergyAndSwordCharge(10, 40F);
    }

    @Test
    void commandsSkipRemovedRefsAndNonPlayers() {
        Ref<EntityStore> removed = server.store.addEntity();
        server.store.removeEntity(removed);
        // The NPC shares the player's hotbar and stat map but has no Player component. The shared
        // map therefore reaches 40 while the Sword gets no charge, and the removed ref is skipped.
        Ref<EntityStore> npc = server.store.addEntity();
        server.store.putComponent(npc, InventoryComponent.Hotbar.getComponentType(), server.hotbar);
        server.store.putComponent(npc, EntityStatMap.getComponentType(), server.stats);
        EntityStatsAddCommand.addEntityStat(server.console, List.of(removed, npc), 40, "SignatureEnergy", server.store);
        assertEnergyAndSwordCharge(40, null);
    }

    @Test
    void noWeaponIsHeldWhileUsingTheToolsItemNorAnItemThatIsNotAWeapon() {
        server.tool.setUsingToolsItem(true);
        server.run("/entity stats add SignatureEnergy 40");
        assertEnergyAndSwordCharge(40, null);
        server.tool.setUsingToolsItem(false);
        // Slot 2 holds the Pickaxe, which has no weapon settings. Its energy of 40 plus 20 makes
        // 60, and neither stack is given metadata.
        server.run("slot 2");
        server.run("/entity stats add SignatureEnergy 20");
        assertEnergyAndSwordCharge(60, null);
        assertNull(server.saved(2));
    }

    @Test
    void fullChargeSpentOnTheWeaponJustLeftIsCleared() {
        server.run("/entity stats set SignatureEnergy 100");
        server.tick();
        // execute starts the chain without a tick, so the switch in the next line is the first
        // tick after the full charge is spent.
        server.execute("ability");
        server.run("slot 1");
        assertEnergyAndSwordCharge(0, null);
    }

    @Test
    void switchOutsideARecalculationLoadsOnTheNextRecalculatingPass() {
        server.run("/entity stats set SignatureEnergy 40");
        // Setting the slot directly schedules no recalculation, so this tick leaves 40 and the Axe
        // unsaved. The later slot command triggers the recalculation that unloads the energy.
        server.hotbar.setActiveSlot(1);
        server.tick();
        assertEnergyAndSwordCharge(40, 40F);
        assertNull(server.saved(1));
        server.run("slot 1");
        assertEnergyAndSwordCharge(0, 40F);
    }
}
