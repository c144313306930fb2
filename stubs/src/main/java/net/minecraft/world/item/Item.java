// Stand-in for Minecraft's Item: an item type with its id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final ResourceKey<Item> id;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        this.id = properties.id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return id.location().toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
