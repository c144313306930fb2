// Stand-in for Minecraft's LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    /** Whether the chunk holding this column is loaded; the height is ignored. */
    boolean hasChunkAt(BlockPos pos);

    boolean isClientSide();
}
