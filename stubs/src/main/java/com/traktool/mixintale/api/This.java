package com.traktool.mixintale.api;

/**
 * Stand-in for MixinTale's @This: the parameter gets the target instance.
 */
public @interface This {
}
