/*
 * Drives fisherman villagers on the server only. Off a boat, they periodically look for an empty
 * boat on large enough water, then walk or swim to it and board it, or else summon one. Aboard,
 * each tick either runs a short fishing session, starts one at random, or steers the boat toward
 * random water or toward gate points around a nearby atoll. All per-entity state sits in static
 * WeakHashMaps keyed by villager or boat, so entries disappear once the entity is garbage
 * collected. tickVillager is the only public entry point, and every interval here counts calls to
 * it.
 */
package com.brileria.waterworldatoll.behavior;

import com.brileria.waterworldatoll.worldgen.AtollState;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class VillagerBehaviorHelper {
    /**
     * Adding the villager id to tickCount staggers the searches, so villagers spread their
     * searches across the 10 ticks instead of all searching on the same tick.
     */
    private static final int BOAT_SEARCH_INTERVAL_TICKS = 10;
    /**
     * When its cache misses, a boat queries the saved atoll data at most once per 200 of its own
     * ticks.
     */
    private static final int ATOLL_SEARCH_INTERVAL_TICKS = 200;
    private static final double ATOLL_SEARCH_RANGE = 64.0;

    /**
     * Holds each boat's current water target. The target is dropped on arrival and when a backup
     * ends.
     */
    private static final Map<AbstractBoat, BlockPos> BOAT_TARGETS = new WeakHashMap<>();
    /**
     * The cached atoll centre and the earliest tick for the next lookup, both used by
     * findAtollCenter.
     */
    private static final Map<AbstractBoat, BlockPos> NEAREST_ATOLLS = new WeakHashMap<>();
    private static final Map<AbstractBoat, Integer> NEXT_ATOLL_SEARCH_TICKS = new WeakHashMap<>();

    /**
     * The fishing countdown and the bobber position are set together when a cast starts and
     * removed together when it ends.
     */
    private static final Map<Villager, Integer> FISHING_TICKS = new WeakHashMap<>();
    private static final Map<Villager, Vec3> BOBBER_POSITIONS = new WeakHashMap<>();
    /**
     * The last position sample and the count of consecutive low-movement samples, used for stuck
     * detection in navigateBoat.
     */
    private static final Map<AbstractBoat, Vec3> LAST_POSITIONS = new WeakHashMap<>();
    private static final Map<AbstractBoat, Integer> STUCK_SECONDS = new WeakHashMap<>();
    /**
     * These exist only while a boat is backing up: where the backup began and how many ticks are
     * left.
     */
    private static final Map<AbstractBoat, Vec3> BACKUP_START_POS = new WeakHashMap<>();
    private static final Map<AbstractBoat, Integer> BACKUP_TICKS = new WeakHashMap<>();

    /**
     * The oak boat entity type is looked up by its vanilla id on every call.
     */
    private static EntityType<Boat> oakBoatType() {
        return (EntityType<Boat>) BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("oak_boat"));
    }

    /**
     * On every call a mounted fisherman gets steering or fishing. An unmounted one searches only
     * when tickCount + id is a multiple of 10; for example, id 7 searches at tickCount 3, 13 and
     * 23.
     */
    public static void tickVillager(Villager villager) {
        if (villager.level().isClientSide()) return;
        if (!villager.getVillagerData().profession().is(VillagerProfession.FISHERMAN)) return;

        if (villager.getVehicle() instanceof AbstractBoat boat) {
            tickFishingAndRowing(villager, boat);
        } else if ((villager.tickCount + villager.getId()) % BOAT_SEARCH_INTERVAL_TICKS == 0) {
            searchForBoat(villager);
        }
    }

    private static void searchForBoat(Villager villager) {
        Level level = villager.level();
        boolean inWater = villager.isInWater();
        // A villager swimming in water too small for boating heads for land instead of looking for
        // a boat.
        if (inWater && !WaterBodySize.isLargeEnough(level, villager.blockPosition())) {
            leaveSmallWater(villager);
            return;
        }
        // A swimmer only looks for boats it has nearly reached, 3 blocks around its box, while a
        // villager on land looks 32 blocks around.
        double searchRange = inWater ? 3.0 : 32.0;
        List<AbstractBoat> boats = level.getEntitiesOfClass(AbstractBoat.class,
                villager.getBoundingBox().inflate(searchRange),
                boat -> boat.getPassengers().isEmpty() && WaterBodySize.isLargeEnough(level, boat.blockPosition()));
        if (!boats.isEmpty()) {
            AbstractBoat nearestBoat = boats.stream()
                    .min(Comparator.comparingDouble(villager::distanceToSqr)).orElseThrow();
            if (inWater) {
                // 36 is 6 squared. Beyond 6 blocks, each search adds a horizontal push of 0.25
                // toward the boat plus 0.08 upward.
                if (villager.distanceToSqr(nearestBoat) < 36.0) {
                    tryBoardBoat(villager, nearestBoat);
                } else {
                    Vec3 toBoat = nearestBoat.position().subtract(villager.position()).normalize().scale(0.25);
                    villager.setDeltaMovement(villager.getDeltaMovement().add(toBoat.x, 0.08, toBoat.z));
                }
            } else {
                // The search itself only runs when tickCount + id is a multiple of 10, so this
                // repath happens on every third search, once per 30 ticks.
                if ((villager.tickCount + villager.getId()) % 30 == 0) {
                    villager.getNavigation().moveTo(nearestBoat, 1.3);
                }
                // 4 is 2 squared, so boarding from land needs the villager within 2 blocks of the
                // boat.
                if (villager.distanceToSqr(nearestBoat) < 4.0) {
                    tryBoardBoat(villager, nearestBoat);
                }
            }
            return;
        }
        // No boat nearby while swimming: usually summon one right here and board it.
        if (inWater) {
            // A swimmer with no boat nearby has a 65% chance per search to get a boat centred in
            // its own block, which it then tries to board at once. create may return null, and in
            // that case nothing happens.
            if (villager.getRandom().nextFloat() < 0.65f) {
                BlockPos pos = villager.blockPosition();
                Boat newBoat = oakBoatType().create(level, EntitySpawnReason.MOB_SUMMONED);
                if (newBoat != null) {
                    newBoat.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                    level.addFreshEntity(newBoat);
                    tryBoardBoat(villager, newBoat);
                }
            }
            return;
        }
        // On land: occasionally scan a small box for large enough water and place a boat there.
        if (villager.getRandom().nextFloat() < 0.05f) {
            BlockPos pos = villager.blockPosition();
            for (BlockPos neighbor : BlockPos.betweenClosed(pos.offset(-4, -2, -4), pos.offset(4, 1, 4))) {
                if (!level.hasChunkAt(neighbor)) continue;
                if (!level.getBlockState(neighbor).is(Blocks.WATER)) continue;
                if (!WaterBodySize.isLargeEnough(level, neighbor)) continue;
                Boat newBoat = oakBoatType().create(level, EntitySpawnReason.MOB_SUMMONED);
                if (newBoat != null) {
                    newBoat.setPos(neighbor.getX() + 0.5, neighbor.getY() + 0.5, neighbor.getZ() + 0.5);
                    level.addFreshEntity(newBoat);
                    return;
                }
            }
        }
    }

    /**
     * Boarding fails for a removed or occupied boat, or for a villager that is already riding. A
     * RuntimeException thrown while mounting is also treated as failure, not passed on.
     */
    private static boolean tryBoardBoat(Villager villager, AbstractBoat boat) {
        if (boat.isRemoved() || villager.isPassenger() || !boat.getPassengers().isEmpty()) return false;
        try {
            return villager.startRiding(boat, true, true);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Looks for the nearest standable spot by Manhattan distance, within 6 blocks horizontally and
     * from 1 below to 2 above: no fluid, no collision at the feet, and a collision shape beneath.
     */
    private static void leaveSmallWater(Villager villager) {
        Level level = villager.level();
        BlockPos origin = villager.blockPosition();
        BlockPos land = null;
        int best = Integer.MAX_VALUE;
        for (int dy = -1; dy <= 2; dy++) {
            for (int dz = -6; dz <= 6; dz++) {
                for (int dx = -6; dx <= 6; dx++) {
                    int dist = Math.abs(dx) + Math.abs(dz) + Math.abs(dy);
                    // Pruning on dist >= best keeps the first spot found at the smallest distance.
                    // For example, once a spot at distance 2 is found, any later spot at distance
                    // 2 is ignored.
                    if (dist == 0 || dist >= best) continue;
                    BlockPos feet = origin.offset(dx, dy, dz);
                    if (!level.hasChunkAt(feet)) continue;
                    if (!level.getFluidState(feet).isEmpty()) continue;
                    if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()) continue;
                    if (level.getBlockState(feet.below()).getCollisionShape(level, feet.below()).isEmpty()) continue;
                    best = dist;
                    land = feet.immutable();
                }
            }
        }
        if (land != null && (villager.tickCount + villager.getId()) % 10 == 0) {
            villager.getNavigation().moveTo(land.getX() + 0.5, land.getY(), land.getZ() + 0.5, 1.1);
        }
    }

    /**
     * The presence of a FISHING_TICKS entry picks the mode: counting down a cast, or rowing with a
     * 0.2% chance per tick of starting a cast.
     */
    private static void tickFishingAndRowing(Villager villager, AbstractBoat boat) {
        Integer fishingTicks = FISHING_TICKS.get(villager);

        if (fishingTicks != null) {
            int ticksLeft = fishingTicks - 1;
            Vec3 bobberPos = BOBBER_POSITIONS.get(villager);

            if (ticksLeft <= 0) {
                villager.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
                villager.level().playSound(null, villager.getX(), villager.getY(), villager.getZ(),
                        SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.NEUTRAL,
                        1.0f, 0.8f + (villager.getRandom().nextFloat() * 0.4f));

                if (bobberPos != null) {
                    ItemStack caughtItem = getRandomFish(villager.getRandom());
                    // addItem returns whatever did not fit in the inventory. Only that leftover
                    // spawns at the bobber and is launched toward a point 0.5 above the villager
                    // at speed 0.35, plus a 0.25 lift.
                    ItemStack remaining = villager.getInventory().addItem(caughtItem);
                    if (!remaining.isEmpty()) {
                        ItemEntity fishEntity = new ItemEntity(villager.level(),
                                bobberPos.x, bobberPos.y, bobberPos.z, remaining);
                        Vec3 velocity = villager.position().add(0, 0.5, 0).subtract(bobberPos)
                                .normalize().scale(0.35).add(0, 0.25, 0);
                        fishEntity.setDeltaMovement(velocity);
                        villager.level().addFreshEntity(fishEntity);
                    }
                }

                // Emptying the hand and removing both map entries returns the villager to the
                // rowing branch on the next tick.
                villager.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                FISHING_TICKS.remove(villager);
                BOBBER_POSITIONS.remove(villager);
            } else {
                FISHING_TICKS.put(villager, ticksLeft);

                // Bubbles appear on every 4th tick, and fishing particles join them in the last 20
                // ticks. Because 12 is a multiple of 4, the splash sound can fire inside this
                // check.
                if (bobberPos != null && ticksLeft % 4 == 0 && villager.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.BUBBLE,
                            bobberPos.x, bobberPos.y, bobberPos.z,
                            1, 0.1, 0.1, 0.1, 0);

                    if (ticksLeft < 20) {
                        serverLevel.sendParticles(ParticleTypes.FISHING,
                                bobberPos.x, bobberPos.y, bobberPos.z,
                                2, 0.1, 0.1, 0.1, 0.05);

                        if (ticksLeft == 12) {
                            serverLevel.playSound(null, bobberPos.x, bobberPos.y, bobberPos.z,
                                    SoundEvents.FISHING_BOBBER_SPLASH, SoundSource.NEUTRAL,
                                    0.7f, 0.8f + (serverLevel.getRandom().nextFloat() * 0.4f));
                        }
                    }
                }
            }

            // While the rod is out, horizontal speed is halved every tick and paddling stops.
            // needsSync makes the changed motion reach clients.
            boat.setDeltaMovement(boat.getDeltaMovement().multiply(0.5, 1.0, 0.5));
            boat.needsSync = true;
            boat.setPaddleState(false, false);
        } else {
            if (villager.getRandom().nextFloat() < 0.002f) {
                // nextInt(160) returns 0 to 159, so a cast lasts 140 to 299 ticks.
                int duration = 140 + villager.getRandom().nextInt(160);
                Vec3 look = boat.getLookAngle();
                // The bobber sits 3 blocks ahead along the boat's facing and 0.2 below its
                // position.
                Vec3 bobberPos = boat.position().add(look.scale(3.0)).add(0, -0.2, 0);

                FISHING_TICKS.put(villager, duration);
                BOBBER_POSITIONS.put(villager, bobberPos);
                villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));

                villager.level().playSound(null, boat.getX(), boat.getY(), boat.getZ(),
                        SoundEvents.FISHING_BOBBER_THROW, SoundSource.NEUTRAL,
                        0.8f, 0.8f + (villager.getRandom().nextFloat() * 0.4f));

                boat.setPaddleState(false, false);
            } else {
                navigateBoat(boat);
            }
        }
    }

    /**
     * The cached centre is reused while the start position is within 64 blocks of it, which is a
     * distSqr of at most 4096. Otherwise a fresh lookup runs only when the interval has elapsed,
     * and null is returned between lookups.
     */
    private static BlockPos findAtollCenter(AbstractBoat boat, BlockPos startPos) {
        BlockPos cached = NEAREST_ATOLLS.get(boat);
        if (cached != null && startPos.distSqr(cached) <= ATOLL_SEARCH_RANGE * ATOLL_SEARCH_RANGE) return cached;

        int nextSearchTick = NEXT_ATOLL_SEARCH_TICKS.getOrDefault(boat, 0);
        if (boat.tickCount >= nextSearchTick && boat.level() instanceof ServerLevel serverLevel) {
            NEXT_ATOLL_SEARCH_TICKS.put(boat, boat.tickCount + ATOLL_SEARCH_INTERVAL_TICKS);
            BlockPos nearest = serverLevel.getDataStorage().computeIfAbsent(AtollState.TYPE)
                    .findNearestAtoll(startPos, ATOLL_SEARCH_RANGE).orElse(null);
            if (nearest == null) NEAREST_ATOLLS.remove(boat);
            else NEAREST_ATOLLS.put(boat, nearest);
            return nearest;
        }
        return null;
    }

    private static void navigateBoat(AbstractBoat boat) {
        // A boat that is backing up is pushed 0.025 backward per tick. The backup ends when its
        // ticks run out or after the boat moves 5 blocks, and all target and stuck state is then
        // cleared so steering starts fresh.
        if (BACKUP_TICKS.containsKey(boat)) {
            int ticksLeft = BACKUP_TICKS.get(boat) - 1;
            Vec3 startPos = BACKUP_START_POS.get(boat);
            if (ticksLeft <= 0 || startPos == null || boat.position().distanceTo(startPos) >= 5.0) {
                BACKUP_TICKS.remove(boat);
                BACKUP_START_POS.remove(boat);
                BOAT_TARGETS.remove(boat);
                LAST_POSITIONS.remove(boat);
                STUCK_SECONDS.remove(boat);
            } else {
                BACKUP_TICKS.put(boat, ticksLeft);
                Vec3 backward = boat.getLookAngle().scale(-0.025);
                boat.setDeltaMovement(boat.getDeltaMovement().add(backward.x, 0, backward.z));
                boat.needsSync = true;
                boat.setPaddleState(true, true);
                return;
            }
        }

        // A position sample is taken once per 20 boat ticks, and only a boat that has a target is
        // judged. The first sample only records a position. After that, three samples in a row
        // under 0.15 blocks of movement start a 100-tick backup, and any larger movement resets
        // the count to 0.
        if (boat.tickCount % 20 == 0) {
            Vec3 currentPos = boat.position();
            Vec3 lastPos = LAST_POSITIONS.get(boat);
            LAST_POSITIONS.put(boat, currentPos);
            if (lastPos != null && BOAT_TARGETS.containsKey(boat)) {
                double dist = currentPos.distanceTo(lastPos);
                // A boat with a target should be paddling; if it isn't covering ground,
                // it is stuck and backs up before steering again.
                if (dist < 0.15) {
                    int stuckSecs = STUCK_SECONDS.getOrDefault(boat, 0) + 1;
                    if (stuckSecs >= 3) {
                        BACKUP_START_POS.put(boat, currentPos);
                        BACKUP_TICKS.put(boat, 100);
                        STUCK_SECONDS.remove(boat);
                        Vec3 backward = boat.getLookAngle().scale(-0.025);
                        boat.setDeltaMovement(boat.getDeltaMovement().add(backward.x, 0, backward.z));
                        boat.needsSync = true;
                        boat.setPaddleState(true, true);
                        return;
                    }
                    STUCK_SECONDS.put(boat, stuckSecs);
                } else {
                    STUCK_SECONDS.put(boat, 0);
                }
            }
        }

        BlockPos target = BOAT_TARGETS.get(boat);
        // distSqr below 6 means within about 2.4 blocks. An arrived target is dropped, and a new
        // one is drawn only on every 30th tick.
        if (target == null || target.distSqr(boat.blockPosition()) < 6.0) { // arrived or no target
            target = null; BOAT_TARGETS.remove(boat);
            if (boat.tickCount % 30 == 0) {
                RandomSource random = boat.getRandom();
                BlockPos currentPos = boat.blockPosition();
                Level level = boat.level();

                // Within 22 blocks of the seed there is a 20% chance to head for gateExit, 28
                // blocks toward negative z at y 62 with x jitter from -2 to 2. Between 22 and 45
                // blocks there is a 10% chance to head for gateEntrance, 18 blocks toward negative
                // z with jitter from -1 to 1. For a seed at x 100, z 200, these are z 172 and z
                // 182. Either point is used only if it is water in a loaded chunk.
                BlockPos seedPos = findAtollCenter(boat, currentPos);
                
                if (seedPos != null) {
                    // distSqr includes the vertical difference, so this is a 3D distance.
                    double distToSeed = Math.sqrt(currentPos.distSqr(seedPos));
                    double radius = 22.0;
                    if (distToSeed < radius && random.nextFloat() < 0.2f) {
                        int xOffset = random.nextInt(5) - 2;
                        BlockPos gateExit = new BlockPos(seedPos.getX() + xOffset, 62, seedPos.getZ() - (int)radius - 6);
                        if (level.hasChunkAt(gateExit) && level.getBlockState(gateExit).is(Blocks.WATER)) {
                            target = gateExit; BOAT_TARGETS.put(boat, target);
                        }
                    } else if (distToSeed >= radius && distToSeed < 45.0 && random.nextFloat() < 0.1f) {
                        int xOffset = random.nextInt(3) - 1;
                        BlockPos gateEntrance = new BlockPos(seedPos.getX() + xOffset, 62, seedPos.getZ() - (int)radius + 4);
                        if (level.hasChunkAt(gateEntrance) && level.getBlockState(gateEntrance).is(Blocks.WATER)) {
                            target = gateEntrance; BOAT_TARGETS.put(boat, target);
                        }
                    }
                }

                // As a fallback, up to 20 random tries are made within 12 blocks, or within 30
                // when a known seed is at least 22 blocks away. A try is accepted when it is water
                // with air above it, on a large enough body.
                if (target == null) {
                    for (int i = 0; i < 20; i++) {
                        int range = 12;
                        if (seedPos != null && Math.sqrt(currentPos.distSqr(seedPos)) >= 22.0) range = 30;
                        int dx = random.nextInt(range * 2 + 1) - range;
                        int dz = random.nextInt(range * 2 + 1) - range;
                        BlockPos checkPos = currentPos.offset(dx, 0, dz);
                        if (level.hasChunkAt(checkPos) && level.hasChunkAt(checkPos.above()) && level.getBlockState(checkPos).is(Blocks.WATER) && level.getBlockState(checkPos.above()).isAir() && WaterBodySize.isLargeEnough(level, checkPos)) {
                            target = checkPos; BOAT_TARGETS.put(boat, target); break;
                        }
                    }
                }
            }
        }

        if (target != null) {
            // Turn toward the target by at most 6 degrees per tick, then push forward.
            double diffX = target.getX() + 0.5 - boat.getX();
            double diffZ = target.getZ() + 0.5 - boat.getZ();
            // The minus 90 turns the atan2 angle into Minecraft yaw. For a target straight along
            // +z, atan2(1, 0) is 90 degrees, which gives a yaw of 0.
            float targetYaw = (float) (Math.atan2(diffZ, diffX) * (180.0 / Math.PI)) - 90.0f;
            float currentYaw = boat.getYRot();
            float newYaw = currentYaw + Mth.clamp(Mth.wrapDegrees(targetYaw - currentYaw), -6.0F, 6.0F);
            boat.setYRot(newYaw);
            boat.setYHeadRot(newYaw);

            Vec3 forward = Vec3.directionFromRotation(0, newYaw);
            // The forward push of 0.02 per tick uses the clamped new heading, not the final target
            // direction.
            boat.setDeltaMovement(boat.getDeltaMovement().add(forward.scale(0.02)));
            boat.needsSync = true;
            boat.setPaddleState(true, true);
        } else {
            boat.setPaddleState(false, false);
        }
    }

    /**
     * The thresholds are cumulative: cod 55%, salmon 30%, pufferfish 10% and tropical fish 5%.
     */
    private static ItemStack getRandomFish(RandomSource random) {
        float r = random.nextFloat();
        if (r < 0.55f) return new ItemStack(Items.COD);
        if (r < 0.85f) return new ItemStack(Items.SALMON);
        if (r < 0.95f) return new ItemStack(Items.PUFFERFISH);
        return new ItemStack(Items.TROPICAL_FISH);
    }
}
