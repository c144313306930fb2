// Stand-in for Minecraft's StructureStart: a structure's pieces, placed chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    /** Builds every piece whose box meets the chunk's box, clipped to that box. */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                             RandomSource random, BoundingBox chunkBox, ChunkPos chunk) {
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(chunkBox)) {
                // Passes the start chunk's middle at y 0; the game passes the centre of the first
                // piece's box at its bottom, then calls the structure's afterPlace.
                piece.postProcess(level, structureManager, generator, random, chunkBox, chunk, chunkPos.getMiddleBlockPosition(0));
            }
        }
    }
}
