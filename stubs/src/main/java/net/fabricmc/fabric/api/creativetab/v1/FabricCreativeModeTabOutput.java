// Stand-in for Fabric API's FabricCreativeModeTabOutput: appends entries to a tab's list.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class FabricCreativeModeTabOutput implements CreativeModeTab.Output {
    private final List<ItemStack> entries;

    public FabricCreativeModeTabOutput(List<ItemStack> entries) {
        this.entries = entries;
    }

    @Override
    public void accept(ItemStack stack) {
        entries.add(stack);
    }
}
