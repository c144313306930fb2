// Stand-in for Minecraft's BedBlock: facing and part.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BedBlock extends Block {
    public static final EnumProperty<Direction> FACING = new EnumProperty<>("facing");
    public static final EnumProperty<BedPart> PART = new EnumProperty<>("part");

    public BedBlock(Properties properties) {
        super(properties);
        // No occupied property here, unlike the game's bed.
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.NORTH, PART, BedPart.FOOT)));
    }
}
