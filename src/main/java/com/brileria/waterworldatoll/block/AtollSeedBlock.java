/*
 * A plain block type that adds no behaviour beyond the properties passed to its constructor.
 */
package com.brileria.waterworldatoll.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class AtollSeedBlock extends Block {
    public AtollSeedBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }
}
