/*
 * Verifies what atoll generation builds in a test world. It checks the seed block at the center,
 * the north gate pillars, five boats each carrying one fisherman, and the lone watch on the hull
 * top. It also checks one cartographer trader per outpost, with its mast, loot chest and anchor
 * chains, and ladders backed by solid blocks. A further test requires that building each piece
 * chunk by chunk yields the same blocks as one call over the whole piece, including a core
 * centered at (8, 8). The last test requires isChunkContainingOutpost to agree with the outpost
 * boxes at negative coordinates.
 */
package com.brileria.waterworldatoll.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brileria.waterworldatoll.TestWorld;
import com.brileria.waterworldatoll.WaterWorldAtollMod;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AtollGenerationTest {
    private static final String TRADER_TAG = "water_world_atoll:bartering_outpost_trader";

    @TempDir
    Path folder;

    private static boolean isFisherman(Entity entity) {
        // Only a villager whose profession is fisherman matches; other entities and professions do
        // not.
        return entity instanceof Villager villager && villager.getVillagerData().profession().is(VillagerProfession.FISHERMAN);
    }

    @Test
    void generatedAtollHasItsSeedGateBoatsWatchAndOutposts() throws Exception {
        ServerLevel level = TestWorld.atoll(folder).overworld();
        BlockPos center = TestWorld.atollStart(level).getChunkPos().getMiddleBlockPosition(62);
        assertTrue(level.getBlockState(center).is(WaterWorldAtollMod.ATOLL_SEED));
        // Some z from 32 blocks north of the center up to the center must have raw iron at both x
        // - 3 and x + 3 on every y from 62 to 69.
        assertTrue(IntStream.rangeClosed(center.getZ() - 32, center.getZ()).anyMatch(z -> IntStream.rangeClosed(62, 69).allMatch(y ->
                level.getBlockState(new BlockPos(center.getX() - 3, y, z)).is(Blocks.RAW_IRON_BLOCK)
                        && level.getBlockState(new BlockPos(center.getX() + 3, y, z)).is(Blocks.RAW_IRON_BLOCK))), "north gate pillars");

        List<Entity> entities = level.getAllEntities();
        List<Entity> boats = entities.stream().filter(e -> e instanceof AbstractBoat).toList();
        // Exactly five boats, and each carries exactly one passenger who is a fisherman.
        assertEquals(5, boats.size());
        boats.forEach(boat -> assertTrue(boat.getPassengers().size() == 1 && isFisherman(boat.getPassengers().get(0))));

        // Hut fishermen come three to a block; the watch stands alone, on the hull top.
        Map<BlockPos, Integer> onFoot = new HashMap<>();
        // Counts fishermen not riding anything by the block they stand in; merge with Integer::sum
        // adds one per fisherman.
        entities.stream().filter(e -> isFisherman(e) && !e.isPassenger()).forEach(e -> onFoot.merge(e.blockPosition(), 1, Integer::sum));
        // Blocks holding exactly one fisherman are taken as the watch; between four and six such
        // blocks are accepted.
        List<BlockPos> watch = onFoot.entrySet().stream().filter(e -> e.getValue() == 1).map(Map.Entry::getKey).toList();
        assertTrue(watch.size() >= 4 && watch.size() <= 6, "watch " + watch);
        for (BlockPos feet : watch) {
            // Each watch fisherman stands in air on a non-air block at y 65 or higher.
            assertTrue(level.getBlockState(feet).isAir() && !level.getBlockState(feet.below()).isAir()
                    && feet.getY() >= 65, "standing on the hull top at " + feet);
        }

        List<Villager> traders = entities.stream().filter(e -> e.entityTags().contains(TRADER_TAG)).map(Villager.class::cast).toList();
        // One trader per outpost piece, which is the piece count minus the first piece.
        assertEquals(TestWorld.atollStart(level).getPieces().size() - 1, traders.size());
        for (Villager trader : traders) {
            assertTrue(trader.getVillagerData().profession().is(VillagerProfession.CARTOGRAPHER));
            // The mast column sits one block south (+z) of the trader, starting at y 62.
            BlockPos mast = new BlockPos(trader.blockPosition().getX(), 62, trader.blockPosition().getZ() + 1);
            // All 17 blocks from y 62 to 78 in the mast must be raw iron.
            IntStream.rangeClosed(62, 78).forEach(y -> assertTrue(level.getBlockState(mast.offset(0, y - 62, 0)).is(Blocks.RAW_IRON_BLOCK)));
            // The chest sits one block east and three south of the mast at y 75, and it must carry
            // the atoll loot table.
            assertTrue(level.getBlockState(mast.offset(1, 13, 3)).is(Blocks.CHEST));
            assertEquals(WaterWorldAtollMod.ATOLL_CHEST_LOOT, level.getLootTable(mast.offset(1, 13, 3)).getKey());
            // A chain hangs from under each raft corner's barrels or mud to the anchor at 45.
            for (BlockPos corner : List.of(mast.offset(-2, 0, -2), mast.offset(-2, 0, 2), mast.offset(2, 0, -2), mast.offset(2, 0, 2))) {
                // At y 60, directly under the corner, there is either chain or a barrel.
                assertTrue(level.getBlockState(corner.offset(0, -2, 0)).is(Blocks.IRON_CHAIN) || level.getBlockState(corner.offset(0, -2, 0)).is(Blocks.BARREL));
                // Chain fills every y from 46 to 59 below the corner.
                IntStream.rangeClosed(46, 59).forEach(y -> assertTrue(level.getBlockState(corner.offset(0, y - 62, 0)).is(Blocks.IRON_CHAIN), "chain at " + y));
                // y 45 holds the raw iron anchor.
                assertTrue(level.getBlockState(corner.offset(0, -17, 0)).is(Blocks.RAW_IRON_BLOCK));
            }
        }

        // Hut ladders start at the deck, and every rung rests on the stilt behind it.
        BoundingBox core = TestWorld.atollStart(level).getPieces().get(0).getBoundingBox();
        int ladders = 0;
        // Each deck block at y 62 inside the core's box is checked, and any ladder there is
        // climbed upward, with every rung counted.
        for (BlockPos foot : BlockPos.betweenClosed(new BlockPos(core.minX(), 62, core.minZ()), new BlockPos(core.maxX(), 62, core.maxZ()))) {
            for (BlockPos rung = foot; level.getBlockState(rung).is(Blocks.LADDER); rung = rung.above(), ladders++) {
                Direction facing = (Direction) level.getBlockState(rung).values().get(LadderBlock.FACING);
                // The support is one step opposite the ladder's facing. For example, a ladder
                // facing north (stepZ -1) must rest on the block at z + 1.
                BlockState support = level.getBlockState(rung.offset(-facing.getStepX(), 0, -facing.getStepZ()));
                assertTrue(!support.isAir() && !support.is(Blocks.WATER), "ladder at " + rung + " rests on " + support);
            }
        }
        // At least one ladder must exist, so the loop above cannot pass vacuously.
        assertTrue(ladders > 0);
    }

    private static void assertOneCallBuildsTheSame(StructurePiece piece, ServerLevel chunked, ServerLevel whole, ChunkPos chunk) {
        BoundingBox b = piece.getBoundingBox();
        // Builds the piece in one call with its box widened by 16 on x and z and spanning y 0 to
        // 127. The random seed is fixed at 0, and every block from y 44 to 83 in the piece's box
        // is then compared with the chunked world.
        piece.postProcess(whole, new StructureManager(whole), new ChunkGenerator(), RandomSource.create(0),
                new BoundingBox(b.minX() - 16, 0, b.minZ() - 16, b.maxX() + 16, 127, b.maxZ() + 16), chunk, BlockPos.of(0));
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(b.minX(), 44, b.minZ()), new BlockPos(b.maxX(), 83, b.maxZ()))) {
            assertEquals(whole.getBlockState(pos), chunked.getBlockState(pos), pos.toString());
        }
    }

    @Test
    void everyChunkCallBuildsWhatOneCallOverTheWholePieceBuilds() throws Exception {
        // Each world gets its own subfolder, so their saved data stay apart.
        ServerLevel chunked = TestWorld.atoll(folder.resolve("chunked")).overworld();
        StructureStart start = TestWorld.atollStart(chunked);
        // A bare ocean of radius 8 around chunk (0, 0) matches the area TestWorld.atoll generates.
        ServerLevel whole = TestWorld.bareOcean(folder.resolve("whole"), new ChunkPos(0, 0), 8);
        for (StructurePiece piece : start.getPieces()) {
            assertOneCallBuildsTheSame(piece, chunked, whole, start.getChunkPos());
        }

        // The atoll centered at (8, 8) has watchtower stilts that straddle chunk edges.
        AtollStructurePiece core = new AtollStructurePiece(null, 8, 8);
        ServerLevel coreChunked = TestWorld.bareOcean(folder.resolve("core-chunked"), new ChunkPos(0, 0), 3);
        // Builds the core once per chunk over the 5 by 5 chunks from -2 to 2, each call limited to
        // that chunk's 16 by 16 columns, as chunk generation does.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                ChunkPos chunk = new ChunkPos(x, z);
                core.postProcess(coreChunked, new StructureManager(coreChunked), new ChunkGenerator(), RandomSource.create(0),
                        new BoundingBox(chunk.getMinBlockX(), 0, chunk.getMinBlockZ(), chunk.getMinBlockX() + 15, 127, chunk.getMinBlockZ() + 15), chunk, BlockPos.of(0));
            }
        }
        // The chunk-by-chunk result must match one call over a second, fresh bare ocean.
        assertOneCallBuildsTheSame(core, coreChunked, TestWorld.bareOcean(folder.resolve("core-whole"), new ChunkPos(0, 0), 3), new ChunkPos(0, 0));
    }

    @Test
    void outpostChunksAreThoseTheOutpostPiecesTouchAlsoAtNegativeCoordinates() {
        BlockPos center = new BlockPos(-1000, 0, -777);
        Set<ChunkPos> touched = new HashSet<>();
        for (AtollStructurePiece piece : AtollStructurePiece.createOutpostPieces(center.getX(), center.getZ())) {
            BoundingBox b = piece.getBoundingBox();
            for (int x = b.minX(); x <= b.maxX(); x++) {
                // Maps every block of each outpost box to its chunk. Chunk coordinates floor
                // toward negative infinity, so block x -1000 falls in chunk -63.
                for (int z = b.minZ(); z <= b.maxZ(); z++) touched.add(new ChunkPos(new BlockPos(x, 0, z)));
            }
        }
        // The center lies in chunk (-63, -49), so this scans nine chunks each way. Each chunk must
        // be reported as containing an outpost exactly when an outpost box touches it.
        for (int x = -72; x <= -54; x++) {
            for (int z = -58; z <= -40; z++) {
                assertEquals(touched.contains(new ChunkPos(x, z)), AtollStructurePiece.isChunkContainingOutpost(center, new ChunkPos(x, z)));
            }
        }
    }
}
