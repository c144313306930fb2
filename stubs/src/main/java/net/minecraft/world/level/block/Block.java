// Stand-in for Minecraft's Block: a block type with its default state.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private BlockState defaultState = new BlockState(this, Map.of());

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        // Gives the bare id, where the game wraps it as Block{id}.
        return id.location().toString();
    }
}
