// Stand-in for Minecraft's EntitySpawnReason.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    STRUCTURE,
    MOB_SUMMONED
}
