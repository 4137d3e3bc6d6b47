package com.hypixel.hytale.server.core.asset.type.item.config;

/**
 * Stand-in for the Hytale server's item asset: an id, and weapon settings for weapons only.
 */
public final class Item {

    private final String id;
    private final Weapon weapon;

    public Item(String id, boolean weapon) {
        this.id = id;
        this.weapon = weapon ? new Weapon() : null;
    }

    public String getId() {
        return id;
    }

    public Weapon getWeapon() {
        return weapon;
    }

    /**
     * A weapon's settings; the mod only asks whether an item has them.
     */
    public static final class Weapon {
    }
}
