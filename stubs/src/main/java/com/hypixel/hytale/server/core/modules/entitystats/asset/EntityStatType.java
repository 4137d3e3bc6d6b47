package com.hypixel.hytale.server.core.modules.entitystats.asset;

import java.util.List;

/**
 * Stand-in for the Hytale server's stat type assets: the stats known by name, each with an index.
 */
public final class EntityStatType {

    private static final List<String> NAMES = List.of("Health", "SignatureEnergy");
    private static final AssetMap ASSET_MAP = new AssetMap();

    public static AssetMap getAssetMap() {
        return ASSET_MAP;
    }

    public static final class AssetMap {

        /**
         * An unknown name gives -1, which is no stat's index.
         */
        public int getIndex(String name) {
            return NAMES.indexOf(name);
        }
    }
}
