// Stand-in for Minecraft's StructureManager: stores structure starts in chunks for a level.
package net.minecraft.world.level;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.StructureAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelAccessor level;

    /**
     * Unlike Minecraft's, the constructor takes only the level.
     */
    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    public void setStartForStructure(SectionPos sectionPos, Structure structure, StructureStart start, StructureAccess access) {
        access.setStartForStructure(structure, start);
    }
}
