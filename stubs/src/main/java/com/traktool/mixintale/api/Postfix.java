package com.traktool.mixintale.api;

/**
 * Stand-in for MixinTale's @Postfix: on a public static method, calls it before each normal return of the named method of the target.
 */
public @interface Postfix {

    String value();
}
