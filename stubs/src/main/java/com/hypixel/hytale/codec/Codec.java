package com.hypixel.hytale.codec;

import java.util.function.Function;

/**
 * Stand-in for the Hytale server's codec: turns a value into the text stored in item metadata and
 * back.
 */
public final class Codec<T> {

    public static final Codec<Float> FLOAT = new Codec<>(Float::valueOf);

    private final Function<String, T> decoder;

    private Codec(Function<String, T> decoder) {
        this.decoder = decoder;
    }

    public String encode(T value) {
        return String.valueOf(value);
    }

    public T decode(String text) {
        return decoder.apply(text);
    }
}
