/*
 * Drives fisherman villagers on water by ticking a real test world. A boat-borne fisherman must
 * cast and land a fish. A swimmer in open sea must board a boat, while one in a small pool walks
 * ashore with no new boat. A rowing boat must turn at most six degrees a tick, never slip backward
 * unless walled in, and keep finding targets. A boat inside an atoll ring must leave through the
 * north gate. Helpers place fishermen and boats, paint blocks at y 62 and 63, and measure motion
 * along the boat's facing. The last test feeds WaterBodySize a fake LevelReader built from
 * predicates.
 */
package com.brileria.waterworldatoll.behavior;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brileria.waterworldatoll.TestWorld;

import java.nio.file.Path;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FishermanBehaviourTest {
    @TempDir
    Path folder;

    /**
     * Adding the villager with addFreshEntity makes it tick with the level. Only the profession is
     * changed, and the merchant level stays at its default.
     */
    private static Villager fisherman(ServerLevel level, double x, double y, double z) {
        Villager villager = EntityType.VILLAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        villager.setPos(x, y, z);
        villager.setVillagerData(villager.getVillagerData().withProfession(
                level.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(VillagerProfession.FISHERMAN)));
        level.addFreshEntity(villager);
        return villager;
    }

    private static Boat boatWithFisherman(ServerLevel level, double x, double z) {
        Boat boat = EntityType.OAK_BOAT.create(level, EntitySpawnReason.MOB_SUMMONED);
        boat.setPos(x, 63.1, z);
        level.addFreshEntity(boat);
        // The fisherman spawns on the boat's spot. startRiding must succeed, or the test fails
        // here.
        assertTrue(fisherman(level, x, 63.1, z).startRiding(boat));
        return boat;
    }

    private static boolean holdsFish(Villager villager) {
        // Scans every inventory slot; any one of the four fish kinds counts.
        for (int slot = 0; slot < villager.getInventory().getContainerSize(); slot++) {
            var stack = villager.getInventory().getItem(slot);
            if (stack.is(Items.COD) || stack.is(Items.SALMON) || stack.is(Items.PUFFERFISH) || stack.is(Items.TROPICAL_FISH)) return true;
        }
        return false;
    }

    /** Fills the square of the given half size around center at y 62 and 63 where the predicate holds. */
    private static void fill(ServerLevel level, BlockPos center, int half, BlockState state, Predicate<BlockPos> where) {
        // The box runs from center y to center y + 1, so a center at y 62 covers layers 62 and 63.
        // A half of 2 gives a 5 by 5 square per layer.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-half, 0, -half), center.offset(half, 1, half))) {
            if (where.test(pos)) level.setBlock(pos, state, 2);
        }
    }

    /** How far the boat moved along the way it faces since it was at before. */
    private static double forward(Boat boat, Vec3 before) {
        Vec3 moved = boat.position().subtract(before);
        // Takes the dot product of the horizontal displacement with the look vector's x and z,
        // ignoring y. For example, a look of (0, 0, 1) and a move of (0.1, 0, 0.3) gives 0.3; a
        // negative result means the boat drifted backward.
        return moved.x * boat.getLookAngle().x + moved.z * boat.getLookAngle().z;
    }

    private static long boats(ServerLevel level) {
        // Counts every boat entity in the level, ridden or empty.
        return level.getAllEntities().stream().filter(e -> e instanceof AbstractBoat).count();
    }

    @Test
    void fishermanInABoatCastsThenLandsAFish() throws Exception {
        MinecraftServer server = TestWorld.start(folder);
        // x 392.5 is the middle of chunk 24, since 24 × 16 + 8 = 392, so the boat starts at the
        // center of OPEN_SEA with two chunks of sea generated around it.
        server.generate(TestWorld.OPEN_SEA, 2);
        ServerLevel level = server.overworld();
        Villager villager = (Villager) boatWithFisherman(level, 392.5, 392.5).getPassengers().get(0);
        boolean cast = false;
        // The loop stops after 6000 ticks or once a cast has been seen and a fish is held. cast is
        // sticky through |=, so the rod only has to appear in hand once.
        for (int tick = 0; tick < 6000 && !(cast && holdsFish(villager)); tick++) {
            level.tick();
            cast |= villager.getItemInHand(InteractionHand.MAIN_HAND).is(Items.FISHING_ROD);
        }
        assertTrue(cast, "cast");
        assertTrue(holdsFish(villager), "fish landed");
        // After the catch, the rod is no longer in the main hand.
        assertTrue(villager.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
    }

    @Test
    void swimmerInOpenSeaGetsABoatAndOneInASmallPoolHeadsForLand() throws Exception {
        MinecraftServer server = TestWorld.start(folder);
        server.generate(TestWorld.OPEN_SEA, 2);
        server.generate(new ChunkPos(24, 8), 1);
        ServerLevel level = server.overworld();
        Villager swimmer = fisherman(level, 392.5, 62.0, 392.5);
        // Stops as soon as the swimmer rides something; the next line then requires that vehicle
        // to be a boat.
        for (int tick = 0; tick < 200 && !swimmer.isPassenger(); tick++) level.tick();
        assertInstanceOf(AbstractBoat.class, swimmer.getVehicle());

        // A 5 by 5 pool cut into land, far from the sea above.
        BlockPos pool = new BlockPos(392, 62, 136);
        // The predicate keeps only y 62, so this lays a 25 by 25 cobblestone floor centered on the
        // middle of chunk (24, 8), since 8 × 16 + 8 = 136. The next fill then cuts a 5 by 5 water
        // pool into it.
        fill(level, pool, 12, Blocks.COBBLESTONE.defaultBlockState(), pos -> pos.getY() == 62);
        fill(level, pool, 2, Blocks.WATER.defaultBlockState(), pos -> pos.getY() == 62);
        // Boats are counted before the wader spawns, so any boat it summons shows up as a
        // difference.
        long boatsBefore = boats(level);
        Villager wader = fisherman(level, 392.5, 62.0, 136.5);
        for (int tick = 0; tick < 100; tick++) level.tick();
        assertFalse(wader.isPassenger());
        assertEquals(boatsBefore, boats(level));
        assertFalse(wader.isInWater());
        // The wader must end out of the water, standing on the cobblestone around the pool.
        assertTrue(level.getBlockState(wader.blockPosition().below()).is(Blocks.COBBLESTONE));
    }

    @Test
    void rowingBoatTurnsAtMostSixDegreesATickMovesWhereItFacesAndRowsOnPastEachTarget() throws Exception {
        MinecraftServer server = TestWorld.start(folder);
        server.generate(TestWorld.OPEN_SEA, 2);
        ServerLevel level = server.overworld();
        Boat boat = boatWithFisherman(level, 392.5, 392.5);
        Vec3 start = boat.position();
        float yaw = boat.getYRot();
        int turns = 0;
        for (int tick = 0; tick < 300; tick++) {
            Vec3 before = boat.position();
            level.tick();
            // wrapDegrees folds the change into -180 to 180, so crossing 0/360 does not read as a
            // large turn. The extra 0.0001 absorbs float rounding.
            assertTrue(Math.abs(Mth.wrapDegrees(boat.getYRot() - yaw)) <= 6.0001F, "turned too fast");
            // Counts the ticks on which the yaw changed; turns > 0 proves the boat steers.
            turns += boat.getYRot() != yaw ? 1 : 0;
            yaw = boat.getYRot();
            // The -1.0E-6 floor only tolerates float noise, not real backward motion.
            assertTrue(forward(boat, before) >= -1.0E-6, "moved backward");
        }
        assertTrue(turns > 0);
        assertTrue(boat.position().distanceTo(start) > 3.0);

        // Long past its first target, the boat still rows on to new ones.
        for (int tick = 300; tick < 1200; tick++) level.tick();
        Vec3 from = boat.position();
        double farthest = 0.0;
        // Tracks the greatest distance from the position at tick 1200 over the next 1200 ticks.
        // Above 8 blocks means the boat keeps travelling rather than holding one spot.
        for (int tick = 0; tick < 1200; tick++) {
            level.tick();
            farthest = Math.max(farthest, boat.position().distanceTo(from));
        }
        assertTrue(farthest > 8.0, "stayed within " + farthest);
    }

    @Test
    void boatWalledInBacksUp() throws Exception {
        MinecraftServer server = TestWorld.start(folder);
        server.generate(TestWorld.OPEN_SEA, 2);
        ServerLevel level = server.overworld();
        BlockPos pen = new BlockPos(392, 62, 392);
        // The predicate keeps only blocks where |dx| or |dz| is 2, which is the 16-block rim of a
        // 5 by 5 square on both layers. That leaves a 3 by 3 pocket of water around the boat.
        fill(level, pen, 2, Blocks.COBBLESTONE.defaultBlockState(), pos -> Math.abs(pos.getX() - 392) == 2 || Math.abs(pos.getZ() - 392) == 2);
        Boat boat = boatWithFisherman(level, 392.5, 392.5);
        boolean backed = false;
        for (int tick = 0; tick < 1000 && !backed; tick++) {
            Vec3 before = boat.position();
            level.tick();
            // A backward step of more than 0.005 a tick counts as backing up, well above the noise
            // tolerance used elsewhere.
            backed = forward(boat, before) < -0.005;
        }
        assertTrue(backed);
    }

    @Test
    void boatInsideTheRingLeavesThroughTheNorthGate() throws Exception {
        ServerLevel level = TestWorld.atoll(folder).overworld();
        // The center is the middle block of the start chunk at y 62, and the boat spawns 7.5
        // blocks north of it, toward negative z.
        BlockPos center = TestWorld.atollStart(level).getChunkPos().getMiddleBlockPosition(62);
        Boat boat = boatWithFisherman(level, center.getX() + 0.5, center.getZ() - 7.5);
        // Ticks until the boat is 27 or more blocks north of the center, or until 3000 ticks have
        // passed.
        for (int tick = 0; tick < 3000 && boat.getZ() > center.getZ() - 27; tick++) level.tick();
        assertTrue(boat.getZ() <= center.getZ() - 27, "boat at " + boat.position());
    }

    private static LevelReader water(Predicate<BlockPos> water, Predicate<BlockPos> loaded) {
        // Every position reads as water or cobblestone according to the first predicate, and
        // whether its chunk is loaded comes from the second.
        return new LevelReader() {
            @Override
            public BlockState getBlockState(BlockPos pos) {
                return (water.test(pos) ? Blocks.WATER : Blocks.COBBLESTONE).defaultBlockState();
            }

            @Override
            public boolean hasChunkAt(BlockPos pos) {
                return loaded.test(pos);
            }

            @Override
            public boolean isClientSide() {
                return false;
            }
        };
    }

    @Test
    void waterBodySizeNeedsTenBlocksEachWayAndStopsAtUnloadedChunks() {
        // A 10 by 10 water square, x 1000 to 1009 and z 0 to 9, with the start at its corner, is
        // large enough.
        assertTrue(WaterBodySize.isLargeEnough(water(pos -> pos.getX() >= 1000 && pos.getX() < 1010
                && pos.getZ() >= 0 && pos.getZ() < 10, pos -> true), new BlockPos(1000, 62, 0)));
        // A strip three blocks wide in x but endless in z fails, so width on one axis alone is not
        // enough.
        assertFalse(WaterBodySize.isLargeEnough(water(pos -> pos.getX() >= 2000 && pos.getX() < 2003, pos -> true),
                new BlockPos(2001, 62, 0)));
        // Water everywhere but only x 3000 to 3004 loaded fails, so the measurement cannot pass
        // into unloaded chunks.
        assertFalse(WaterBodySize.isLargeEnough(water(pos -> true, pos -> pos.getX() >= 3000 && pos.getX() < 3005),
                new BlockPos(3002, 62, 0)));
    }
}
