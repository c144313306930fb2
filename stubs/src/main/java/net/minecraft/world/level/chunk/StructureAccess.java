// Stand-in for Minecraft's StructureAccess: what holds structure starts.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public interface StructureAccess {
    void setStartForStructure(Structure structure, StructureStart start);
}
