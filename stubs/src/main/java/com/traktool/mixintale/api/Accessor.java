package com.traktool.mixintale.api;

/**
 * Stand-in for MixinTale's @Accessor: on a static method, makes it return the named field of its @This target.
 */
public @interface Accessor {

    String value();
}
