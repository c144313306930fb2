// Stand-in for Minecraft's LootTable: only the type that loot table keys name. The stand-in has
// no players to open chests, so no table is rolled.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
