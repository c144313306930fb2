/*
 * Checks atoll bookkeeping. AtollState records each start's center and keeps it across a restart.
 * Only chunks an outpost piece touches reference the start, and a restarted world rebuilds
 * identical blocks. Concurrent addAtoll calls lose no center, and findNearestAtoll measures
 * distance on x and z within a range.
 */
package com.brileria.waterworldatoll.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brileria.waterworldatoll.TestWorld;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AtollBookkeepingTest {
    @TempDir
    Path folder;

    private static Set<ChunkPos> centerChunks(ServerLevel level) {
        // computeIfAbsent returns the stored AtollState or creates one from TYPE; each recorded
        // center is reduced to its chunk.
        return level.getDataStorage().computeIfAbsent(AtollState.TYPE).getAtollCenters().stream()
                .map(ChunkPos::new).collect(Collectors.toSet());
    }

    @Test
    void centerIsRecordedAndOnlyOutpostChunksReferenceTheStart() throws Exception {
        ServerLevel level = TestWorld.atoll(folder).overworld();
        StructureStart start = TestWorld.atollStart(level);
        assertEquals(Set.of(start.getChunkPos()), centerChunks(level));

        Set<ChunkPos> outpostChunks = new HashSet<>();
        // Every piece after the first is treated as an outpost, and each block column of its box
        // adds its chunk.
        for (StructurePiece outpost : start.getPieces().subList(1, start.getPieces().size())) {
            BoundingBox b = outpost.getBoundingBox();
            for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(b.minX(), 0, b.minZ()), new BlockPos(b.maxX(), 0, b.maxZ()))) {
                outpostChunks.add(new ChunkPos(pos));
            }
        }
        // Packs the chunk x into the low 32 bits and z into the high 32 bits. The masks stop sign
        // extension, so chunk (1, 0) packs to 1 and chunk (-1, 0) packs to 0xffffffff rather than
        // -1.
        long startRef = (start.getChunkPos().x() & 0xffffffffL) | (start.getChunkPos().z() & 0xffffffffL) << 32;
        Set<ChunkPos> referencing = level.getChunks().stream()
                .filter(chunk -> chunk.getReferencesForStructure(start.getStructure()).contains(startRef))
                .map(ChunkAccess::getPos).collect(Collectors.toSet());
        // Set equality checks both ways: no outpost chunk lacks the reference, and no other chunk,
        // the center chunk included, holds one.
        assertEquals(outpostChunks, referencing);
    }

    @Test
    void restartKeepsTheCenterAndRebuildsThePiecesFromTheirTags() throws Exception {
        MinecraftServer first = TestWorld.atoll(folder);
        StructureStart start = TestWorld.atollStart(first.overworld());
        // The first server is stopped before a second one opens the same folder.
        first.stop();

        MinecraftServer second = TestWorld.start(folder);
        // Read before anything is generated, so the center must come from the saved data.
        assertEquals(Set.of(start.getChunkPos()), centerChunks(second.overworld()));
        second.generate(new ChunkPos(0, 0), 8);
        for (StructurePiece piece : start.getPieces()) {
            BoundingBox b = piece.getBoundingBox();
            // Every block from y 44 to 83 inside each piece's box must match the first world's
            // block.
            for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(b.minX(), 44, b.minZ()), new BlockPos(b.maxX(), 83, b.maxZ()))) {
                assertEquals(first.overworld().getBlockState(pos), second.overworld().getBlockState(pos), pos.toString());
            }
        }
    }

    @Test
    void centersRecordedFromParallelWorldGenThreadsAreAllKept() throws Exception {
        AtollState state = new AtollState();
        ExecutorService workers = Executors.newFixedThreadPool(4);
        // Each of the four threads adds 5000 distinct centers (x = i × 16, z = t × 16) and then
        // reads the set, so reads mix with other threads' writes.
        List<Callable<Set<BlockPos>>> jobs = IntStream.range(0, 4).<Callable<Set<BlockPos>>>mapToObj(t -> () -> {
            for (int i = 0; i < 5000; i++) state.addAtoll(new BlockPos(i * 16, 62, t * 16));
            return state.getAtollCenters();
        }).toList();
        // invokeAll cancels jobs still running after 20 seconds, and get rethrows a job's failure
        // or cancellation into the test.
        for (Future<Set<BlockPos>> job : workers.invokeAll(jobs, 20, TimeUnit.SECONDS)) job.get();
        workers.shutdown();
        // 4 threads × 5000 distinct centers gives 20000 centers when none is lost.
        assertEquals(20000, state.getAtollCenters().size());
    }

    @Test
    void nearestAtollIsFoundOnXAndZWithinTheRange() {
        AtollState state = new AtollState();
        state.addAtoll(new BlockPos(100, 0, 0));
        state.addAtoll(new BlockPos(0, 0, 60));
        // From (0, 63, 0), (100, 0, 0) lies 100 away, beyond 64, while (0, 0, 60) lies 60 away on
        // x and z. Counting y would give 87, so the match shows y is ignored.
        assertEquals(Optional.of(new BlockPos(0, 0, 60)), state.findNearestAtoll(new BlockPos(0, 63, 0), 64.0));
        // From z -10, the centers lie 70 and about 100.5 away, both beyond 64, so nothing is
        // found.
        assertTrue(state.findNearestAtoll(new BlockPos(0, 63, -10), 64.0).isEmpty());
    }
}
