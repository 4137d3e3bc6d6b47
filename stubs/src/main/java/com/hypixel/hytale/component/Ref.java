package com.hypixel.hytale.component;

/**
 * Stand-in for the Hytale server's entity reference: valid until its Store removes the entity.
 */
public final class Ref<ECS> {

    boolean valid = true;

    public boolean isValid() {
        return valid;
    }
}
