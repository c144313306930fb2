// Stand-in for Minecraft's BoundingBox: an inclusive box of blocks.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Vec3i;

/**
 * Inverted bounds are kept as given; Minecraft's constructor reorders them.
 */
public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public boolean isInside(Vec3i pos) {
        return pos.getX() >= minX && pos.getX() <= maxX && pos.getY() >= minY && pos.getY() <= maxY
                && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    public boolean intersects(BoundingBox other) {
        return maxX >= other.minX && minX <= other.maxX && maxZ >= other.minZ && minZ <= other.maxZ
                && maxY >= other.minY && minY <= other.maxY;
    }
}
