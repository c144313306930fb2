// Stand-in for Minecraft's SectionPos: a 16 by 16 by 16 section of the world, in section
// coordinates.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(ChunkPos chunk, int y) {
        return new SectionPos(chunk.x(), y, chunk.z());
    }
}
