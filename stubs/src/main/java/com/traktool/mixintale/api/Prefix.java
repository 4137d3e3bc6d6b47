package com.traktool.mixintale.api;

/**
 * Stand-in for MixinTale's @Prefix: on a public static method, calls it at the start of the named method of the target.
 */
public @interface Prefix {

    String value();
}
