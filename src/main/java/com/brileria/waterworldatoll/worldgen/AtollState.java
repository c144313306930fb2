/*
 * Keeps a saved set of atoll center positions for a level. addAtoll records a center and marks the
 * data dirty, and findNearestAtoll searches the centers by horizontal distance. The codec converts
 * to and from a tag through load and save, which store each center as a packed long under the
 * "atolls" key.
 */
package com.brileria.waterworldatoll.worldgen;

import com.brileria.waterworldatoll.WaterWorldAtollMod;
import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class AtollState extends SavedData {
    /**
     * A concurrent key set, so adding from one thread while another iterates does not throw,
     * though a loop may or may not see centers added during it.
     */
    private final Set<BlockPos> atollCenters = ConcurrentHashMap.newKeySet();

    public static final Codec<AtollState> CODEC = CompoundTag.CODEC.xmap(
            tag -> {
                AtollState state = new AtollState();
                state.load(tag);
                return state;
            },
            state -> {
                CompoundTag tag = new CompoundTag();
                state.save(tag);
                return tag;
            }
    );

    /**
     * Registers the data under the mod id and "active_atolls", creating an empty state when
     * nothing is stored and using CODEC to read and write it.
     */
    public static final SavedDataType<AtollState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath(WaterWorldAtollMod.MOD_ID, "active_atolls"),
            AtollState::new,
            CODEC,
            null
    );

    /**
     * Duplicate positions are ignored and leave the dirty flag unchanged, so only a new center
     * leads to a save.
     */
    public void addAtoll(BlockPos pos) {
        if (atollCenters.add(pos)) {
            this.setDirty();
        }
    }

    public Set<BlockPos> getAtollCenters() {
        // Returns an unmodifiable snapshot, so callers cannot change the stored set and later
        // additions do not appear in it.
        return Set.copyOf(atollCenters);
    }

    public Optional<BlockPos> findNearestAtoll(BlockPos pos, double maxDistance) {
        // Squared distances avoid a square root, and starting the best distance at the squared
        // limit admits only centers within maxDistance, inclusive. Only X and Z count: from
        // (0,64,0), the center (3,70,4) gives 9+16=25, which is accepted when maxDistance is 5.
        double maxDistanceSqr = maxDistance * maxDistance;
        BlockPos nearest = null;
        double nearestDist = maxDistanceSqr;
        for (BlockPos center : atollCenters) {
            double dx = center.getX() - pos.getX();
            double dz = center.getZ() - pos.getZ();
            double d2 = dx * dx + dz * dz;
            // Using <= lets an equally distant center replace the current one, and the set's order
            // is unspecified, so which of two tied centers is returned is not fixed.
            if (d2 <= nearestDist) {
                nearest = center;
                nearestDist = d2;
            }
        }
        return Optional.ofNullable(nearest);
    }

    public void load(CompoundTag tag) {
        // Clearing first makes a repeated load replace the set rather than merge into it; a
        // missing list leaves the set empty, and entries that are not longs are skipped.
        atollCenters.clear();
        var listOpt = tag.getList("atolls");
        if (listOpt.isPresent()) {
            ListTag list = listOpt.get();
            for (int i = 0; i < list.size(); i++) {
                var element = list.get(i);
                if (element instanceof LongTag longTag) {
                    atollCenters.add(BlockPos.of(longTag.value()));
                }
            }
        }
    }

    /**
     * Each center is packed with BlockPos.asLong, which load reverses with BlockPos.of.
     */
    public void save(CompoundTag tag) {
        ListTag list = new ListTag();
        for (BlockPos pos : atollCenters) {
            list.add(LongTag.valueOf(pos.asLong()));
        }
        tag.put("atolls", list);
    }
}
