// Stand-in for Minecraft's SoundType: the sounds of a block.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType MUD = new SoundType();
}
