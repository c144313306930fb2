// Stand-in for Minecraft's BlockBehaviour: a block's properties.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final ResourceKey<Block> id;

    protected BlockBehaviour(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Block id not set");
        this.properties = properties;
        this.id = properties.id;
    }

    public static class Properties {
        ResourceKey<Block> id;
        boolean air;
        boolean water;
        boolean hasCollision = true;
        private float strength;
        private SoundType sound;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float strength) {
            this.strength = strength;
            return this;
        }

        public Properties sound(SoundType sound) {
            this.sound = sound;
            return this;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties noCollision() {
            hasCollision = false;
            return this;
        }

        /**
         * In this stub air also drops collision; the game's air() only marks the block as air.
         */
        public Properties air() {
            air = true;
            return noCollision();
        }

        /** The stand-in's water block: a water source with no collision. */
        public Properties water() {
            water = true;
            return noCollision();
        }
    }
}
