// Stand-in for Minecraft's DifficultyInstance: the stand-in world has one fixed difficulty, so it
// carries nothing.
package net.minecraft.world;

public class DifficultyInstance {
}
