package com.hypixel.hytale.component;

/**
 * Stand-in for the Hytale server's component type: the key a Store files one kind of component
 * under.
 */
public final class ComponentType<ECS, T> {
}
