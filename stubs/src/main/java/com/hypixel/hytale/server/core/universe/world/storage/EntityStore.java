package com.hypixel.hytale.server.core.universe.world.storage;

/**
 * Stand-in for the Hytale server's entity store type: it only marks refs, stores and component
 * types as the world's entities'.
 */
public final class EntityStore {
}
