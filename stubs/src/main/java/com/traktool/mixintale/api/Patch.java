package com.traktool.mixintale.api;

/**
 * Stand-in for MixinTale's @Patch: on a class, names the class its hooks and accessors patch.
 */
public @interface Patch {

    Class<?> value();
}
