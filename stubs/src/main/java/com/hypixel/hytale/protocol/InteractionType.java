package com.hypixel.hytale.protocol;

/**
 * Stand-in for the Hytale server's interaction types: only the signature ability's.
 */
public enum InteractionType {
    Ability1
}
