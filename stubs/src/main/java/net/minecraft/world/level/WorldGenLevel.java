// Stand-in for Minecraft's WorldGenLevel: what structure pieces build into.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
