// Stand-in for Minecraft's LanternBlock: hanging or standing.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LanternBlock extends Block {
    public static final BooleanProperty HANGING = new BooleanProperty("hanging");

    public LanternBlock(Properties properties) {
        super(properties);
        // Only hanging is set here; the game's lantern also has a waterlogged property.
        registerDefaultState(new BlockState(this, Map.of(HANGING, false)));
    }
}
