package com.hypixel.hytale.server.core.modules.entitystats.asset;

/**
 * Stand-in for the Hytale server's built-in stat indices.
 */
public final class DefaultEntityStatTypes {

    public static int getSignatureEnergy() {
        return EntityStatType.getAssetMap().getIndex("SignatureEnergy");
    }
}
