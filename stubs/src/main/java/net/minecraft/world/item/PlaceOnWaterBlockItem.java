// Stand-in for Minecraft's PlaceOnWaterBlockItem: a block item placed on the water surface. The
// stand-in has no players, so nothing uses it to place a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class PlaceOnWaterBlockItem extends BlockItem {
    public PlaceOnWaterBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
