package com.traktool.mixintale.api;

/**
 * Stand-in for MixinTale's @Arg: the parameter gets the target method's argument at this index.
 */
public @interface Arg {

    int value();
}
