// Stand-in for Minecraft's LevelAccessor: a level that can be written to.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean addFreshEntity(Entity entity);

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    RegistryAccess registryAccess();
}
