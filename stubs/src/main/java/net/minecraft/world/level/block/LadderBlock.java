// Stand-in for Minecraft's LadderBlock: facing.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class LadderBlock extends Block {
    public static final EnumProperty<Direction> FACING = new EnumProperty<>("facing");

    public LadderBlock(Properties properties) {
        super(properties);
        // Unlike the game's ladder, no waterlogged state.
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.NORTH)));
    }
}
