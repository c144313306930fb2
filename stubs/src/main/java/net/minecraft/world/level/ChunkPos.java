// Stand-in for Minecraft's ChunkPos: a 16 by 16 column of the world.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    public BlockPos getMiddleBlockPosition(int y) {
        return new BlockPos(getMinBlockX() + 8, y, getMinBlockZ() + 8);
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
