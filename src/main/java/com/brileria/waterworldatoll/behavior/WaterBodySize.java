package com.brileria.waterworldatoll.behavior;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.LevelReader;

/**
 * Measures how sizeable a contiguous water surface is, so the fisherman
 * behaviours only occur on large enough water and not on channels or narrow rivers.
 */
public final class WaterBodySize {
    /** Minimum width and length (blocks) of a body of water to count as large enough. */
    public static final int MIN_SPAN = 10;

    // Coverage budget for the flood fill when measuring a non-qualifying body;
    // large lakes short-circuit long before this.
    private static final int MAX_VISIT = 256;

    /**
     * Results are kept per level, keyed by the resolved water block. An entry is not recomputed
     * until the level's whole cache is cleared, so a body that changes keeps its old answer until
     * then.
     */
    private static final Map<LevelReader, Map<Long, Boolean>> CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    private WaterBodySize() {}

    /** True when the water body near {@code pos} is at least {@link #MIN_SPAN} across in both axes. */
    public static boolean isLargeEnough(LevelReader level, BlockPos pos) {
        BlockPos water = resolveWater(level, pos);
        if (water == null) return false;

        long key = water.asLong();
        Map<Long, Boolean> cache = CACHE.computeIfAbsent(level, l -> new ConcurrentHashMap<>());
        Boolean cached = cache.get(key);
        if (cached != null) return cached;

        boolean large = measure(level, water);
        // Past 4096 entries the map is emptied rather than trimmed.
        if (cache.size() > 4096) cache.clear();
        cache.put(key, large);
        return large;
    }

    /** Finds an actual water block around a best-effort position: here, below it, or above it. */
    private static BlockPos resolveWater(LevelReader level, BlockPos pos) {
        if (isWater(level, pos)) return pos;
        if (isWater(level, pos.below())) return pos.below();
        if (isWater(level, pos.above())) return pos.above();
        return null;
    }

    /**
     * Breadth-first fill over horizontal neighbours on the start's Y level only; unloaded chunks
     * act as shores. A 10x10 pool passes after at most 100 visits. A river 3 blocks wide never
     * reaches 10 on one axis, so it fails.
     */
    private static boolean measure(LevelReader level, BlockPos start) {
        Set<Long> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start.asLong());

        int minX = start.getX(), maxX = start.getX();
        int minZ = start.getZ(), maxZ = start.getZ();
        int visited = 0;

        while (!queue.isEmpty() && visited < MAX_VISIT) {
            BlockPos cur = queue.removeFirst();
            visited++;

            minX = Math.min(minX, cur.getX()); maxX = Math.max(maxX, cur.getX());
            minZ = Math.min(minZ, cur.getZ()); maxZ = Math.max(maxZ, cur.getZ());

            // Short-circuit as soon as both axes clear the bar.
            if ((maxX - minX + 1) >= MIN_SPAN && (maxZ - minZ + 1) >= MIN_SPAN) return true;

            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos next = cur.relative(d);
                if (!level.hasChunkAt(next)) continue;
                // Non-water neighbours are also added to seen, so each position is read at most
                // once.
                if (seen.add(next.asLong()) && isWater(level, next)) queue.addLast(next);
            }
        }

        // Reached when the queue empties or 256 blocks have been visited. In the latter case the
        // body is judged on the part already explored.
        return (maxX - minX + 1) >= MIN_SPAN && (maxZ - minZ + 1) >= MIN_SPAN;
    }

    private static boolean isWater(LevelReader level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER);
    }
}
