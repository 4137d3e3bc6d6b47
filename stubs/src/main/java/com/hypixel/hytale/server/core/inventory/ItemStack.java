package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hytale server's item stack: an item with metadata. A stack never changes;
 * withMetadata gives a new one.
 */
public final class ItemStack {

    private final Item item;
    private final Map<String, String> metadata;

    public ItemStack(Item item) {
        this(item, Map.of());
    }

    private ItemStack(Item item, Map<String, String> metadata) {
        this.item = item;
        this.metadata = metadata;
    }

    public static boolean isEmpty(ItemStack stack) {
        return stack == null;
    }

    public Item getItem() {
        return item;
    }

    public String getItemId() {
        return item.getId();
    }

    /**
     * A null value removes the key.
     */
    public <T> ItemStack withMetadata(String key, Codec<T> codec, T value) {
        Map<String, String> copy = new HashMap<>(metadata);
        if (value == null) {
            copy.remove(key);
        } else {
            copy.put(key, codec.encode(value));
        }
        return new ItemStack(item, copy);
    }

    public <T> T getFromMetadataOrNull(String key, Codec<T> codec) {
        String text = metadata.get(key);
        return text != null ? codec.decode(text) : null;
    }
}
