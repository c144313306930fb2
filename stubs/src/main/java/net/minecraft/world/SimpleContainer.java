// Stand-in for Minecraft's SimpleContainer: a fixed number of slots holding stacks of up to 64.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    private static final int MAX_STACK = 64;
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /** Fills matching stacks first, then empty slots; returns what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        int left = stack.getCount();
        for (int i = 0; i < items.length && left > 0; i++) {
            if (items[i].is(stack.getItem())) {
                int moved = Math.min(left, MAX_STACK - items[i].getCount());
                items[i] = stack.copyWithCount(items[i].getCount() + moved);
                left -= moved;
            }
        }
        for (int i = 0; i < items.length && left > 0; i++) {
            if (items[i].isEmpty()) {
                int moved = Math.min(left, MAX_STACK);
                items[i] = stack.copyWithCount(moved);
                left -= moved;
            }
        }
        return left == 0 ? ItemStack.EMPTY : stack.copyWithCount(left);
    }
}
