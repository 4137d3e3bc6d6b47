package com.hypixel.hytale.server.core;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.command.commands.world.entity.stats.EntityStatsAddCommand;
import com.hypixel.hytale.server.core.command.commands.world.entity.stats.EntityStatsResetCommand;
import com.hypixel.hytale.server.core.command.commands.world.entity.stats.EntityStatsSetCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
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
import com.hypixel.hytale.server.core.modules.entitystats.asset.EntityStatType;
import com.hypixel.hytale.server.core.modules.interaction.InteractionModule;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Stand-in for the Hytale server's console, and the start: a world of one player, driven by the
 * lines typed on standard input, with one server tick after each line.
 */
public final class ServerConsole {

    public static final int SIGNATURE_ENERGY = DefaultEntityStatTypes.getSignatureEnergy();

    public final Store<EntityStore> store = new Store<>();
    public final Ref<EntityStore> player = store.addEntity();
    public final InventoryComponent.Hotbar hotbar = new InventoryComponent.Hotbar(new ItemContainer(
            new ItemStack(new Item("Sword", true)), new ItemStack(new Item("Axe", true)),
            new ItemStack(new Item("Pickaxe", false))));
    public final InventoryComponent.Tool tool = new InventoryComponent.Tool();
    public final EntityStatMap stats = new EntityStatMap();
    public final InteractionManager interactions = new InteractionManager();
    public final StatModifiersManager modifiers = new StatModifiersManager();
    public final CommandContext console = new CommandContext(System.out::println);

    public ServerConsole() {
        stats.put(EntityStatType.getAssetMap().getIndex("Health"), new EntityStatValue(100, 100));
        stats.put(SIGNATURE_ENERGY, new EntityStatValue(0, 100));
        store.putComponent(player, Player.getComponentType(), new Player());
        store.putComponent(player, InventoryComponent.Hotbar.getComponentType(), hotbar);
        store.putComponent(player, InventoryComponent.Tool.getComponentType(), tool);
        store.putComponent(player, EntityStatMap.getComponentType(), stats);
        store.putComponent(player, InteractionModule.get().getInteractionManagerComponent(), interactions);
    }

    public static void main(String[] args) throws IOException {
        ServerConsole server = new ServerConsole();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println(server.run(line));
        }
    }

    /**
     * Runs the line, then a tick, and tells the state after it.
     */
    public String run(String line) {
        try {
            execute(line.trim());
        } catch (RuntimeException e) {
            System.out.println("Usage: slot <n> | ability [end] | /entity stats add|set <stat> <n>"
                    + " | /entity stats reset <stat>");
        }
        tick();
        String state = "slot " + hotbar.getActiveSlot() + ", SignatureEnergy " + stats.get(SIGNATURE_ENERGY).get()
                + "/" + stats.get(SIGNATURE_ENERGY).getMax() + ", saved:";
        for (int slot = 0; slot < 3; slot++) {
            state += " " + hotbar.getInventory().getItemStack((short) slot).getItemId() + " " + saved(slot);
        }
        return state;
    }

    public void execute(String line) {
        String[] words = line.split("\\s+");
        List<Ref<EntityStore>> players = List.of(player);
        if (words.length == 2 && words[0].equals("slot")) {
            short slot = Short.parseShort(words[1]);
            hotbar.getInventory().getItemStack(slot); // Throws for a slot outside the hotbar.
            hotbar.setActiveSlot(slot);
            modifiers.scheduleRecalculation(SIGNATURE_ENERGY);
        } else if (line.equals("ability")) {
            interactions.getChains().put(0, new InteractionChain(InteractionType.Ability1,
                    new InteractionContext(hotbar.getActiveSlot(), hotbar.getActiveItem().getItem())));
        } else if (line.equals("ability end")) {
            interactions.getChains().clear();
            stats.setStatValue(EntityStatMap.Predictable.SELF, SIGNATURE_ENERGY, 0);
        } else if (words.length == 5 && line.startsWith("/entity stats add ")) {
            EntityStatsAddCommand.addEntityStat(console, players, Integer.parseInt(words[4]), words[3], store);
        } else if (words.length == 5 && line.startsWith("/entity stats set ")) {
            EntityStatsSetCommand.setEntityStat(console, players, Integer.parseInt(words[4]), words[3], store);
        } else if (words.length == 4 && line.startsWith("/entity stats reset ")) {
            EntityStatsResetCommand.resetEntityStat(console, players, words[3], store);
        } else {
            throw new IllegalArgumentException(line);
        }
    }

    public void tick() {
        modifiers.recalculateEntityStatModifiers(player, stats, store);
    }

    /**
     * The SavedSignatureEnergy metadata of the stack in the slot, or null.
     */
    public Float saved(int slot) {
        return hotbar.getInventory().getItemStack((short) slot).getFromMetadataOrNull("SavedSignatureEnergy",
                Codec.FLOAT);
    }
}
