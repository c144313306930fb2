// Stand-in for Minecraft's NBT Tag: a value in the game's binary save format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;
}
