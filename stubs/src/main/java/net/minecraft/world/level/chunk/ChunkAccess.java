// Stand-in for Minecraft's ChunkAccess: the blocks of a chunk from y 0 to 127, its structure
// starts and the references to starts elsewhere.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkAccess implements StructureAccess {
    public static final int HEIGHT = 128;

    private final ChunkPos pos;
    private final BlockState[] blocks = new BlockState[16 * 16 * HEIGHT];
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<Structure, Set<Long>> references = new HashMap<>();

    public ChunkAccess(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    private static int index(BlockPos pos) {
        return (pos.getY() * 16 + (pos.getZ() & 15)) * 16 + (pos.getX() & 15);
    }

    public BlockState getBlockState(BlockPos pos) {
        // Outside y 0 to 127, reads give air and writes are dropped; the game's chunk covers the
        // level's own height range.
        BlockState state = pos.getY() < 0 || pos.getY() >= HEIGHT ? null : blocks[index(pos)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        if (pos.getY() >= 0 && pos.getY() < HEIGHT) blocks[index(pos)] = state;
    }

    @Override
    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return starts;
    }

    /** The reference is the start chunk's position packed as ChunkPos packs it (x low, z high). */
    public void addReferenceForStructure(Structure structure, long reference) {
        references.computeIfAbsent(structure, s -> new HashSet<>()).add(reference);
    }

    public Set<Long> getReferencesForStructure(Structure structure) {
        return references.getOrDefault(structure, Set.of());
    }
}
