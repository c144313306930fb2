// Stand-in for Minecraft's ChunkGenerator: an all-ocean flat world, with a gravel floor below
// y 45, water up to y 62 and air above.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkGenerator {
    public int getSeaLevel() {
        return 63;
    }

    public void fillFromNoise(ChunkAccess chunk) {
        BlockState floor = Blocks.GRAVEL.defaultBlockState();
        BlockState water = Blocks.WATER.defaultBlockState();
        for (int y = 0; y < getSeaLevel(); y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.setBlockState(new BlockPos(chunk.getPos().getMinBlockX() + x, y, chunk.getPos().getMinBlockZ() + z),
                            y < 45 ? floor : water);
                }
            }
        }
    }

    /** The game's search for starts near the chunk is not rebuilt: references come from mods. */
    public void createReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {
    }
}
