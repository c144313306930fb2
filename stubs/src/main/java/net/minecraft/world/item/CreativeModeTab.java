// Stand-in for Minecraft's CreativeModeTab: a list of item stacks, built by whoever adds to it.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final ResourceKey<CreativeModeTab> key;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(ResourceKey<CreativeModeTab> key) {
        this.key = key;
    }

    /** Fills the tab anew; the game's own entries are not rebuilt, only the mods' listeners run. */
    public void buildContents() {
        displayItems.clear();
        FabricCreativeModeTabOutput output = new FabricCreativeModeTabOutput(displayItems);
        for (CreativeModeTabEvents.ModifyOutput listener : CreativeModeTabEvents.modifyOutputEvent(key).listeners()) {
            listener.modifyOutput(output);
        }
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }
}
