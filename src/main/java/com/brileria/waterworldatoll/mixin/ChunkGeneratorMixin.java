/*
 * Hooks the end of ChunkGenerator.createReferences so the chunk being processed gets a structure
 * reference to each atoll recorded in the level's AtollState whose outpost that chunk holds. The
 * centers are the ones StructureManagerMixin stores through addAtoll; here they are only read. The
 * atoll structure is looked up in the structure registry by the mod's "atoll" key on every call,
 * and the hook returns early when there is no server level, no state, no recorded center or no
 * registry entry.
 */
package com.brileria.waterworldatoll.mixin;

import com.brileria.waterworldatoll.WaterWorldAtollMod;
import com.brileria.waterworldatoll.worldgen.AtollState;
import com.brileria.waterworldatoll.worldgen.AtollStructurePiece;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkGenerator.class)
public class ChunkGeneratorMixin {

    @Inject(method = "createReferences", at = @At("TAIL"))
    private void waterWorldAtoll$onCreateReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk, CallbackInfo ci) {
        ServerLevel serverLevel = level.getLevel();
        // Without a server level there is no saved data to read the centers from.
        if (serverLevel == null) return;

        AtollState state = serverLevel.getDataStorage().computeIfAbsent(AtollState.TYPE);
        if (state == null) return;

        Set<BlockPos> centers = state.getAtollCenters();
        // With no recorded atolls the key creation and registry lookup below are skipped.
        if (centers.isEmpty()) return;

        ResourceKey<Structure> structureKey = ResourceKey.create(
                Registries.STRUCTURE,
                Identifier.fromNamespaceAndPath(WaterWorldAtollMod.MOD_ID, "atoll")
        );
        
        Optional<Holder.Reference<Structure>> structureHolderOpt = serverLevel.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .get(structureKey);

        // If the registry has no structure under this key no reference can be made, so the hook
        // adds nothing.
        if (structureHolderOpt.isEmpty()) return;
        
        Structure atollStructure = structureHolderOpt.get().value();
        ChunkPos chunkPos = chunk.getPos();

        for (BlockPos center : centers) {
            // Only chunks that isChunkContainingOutpost accepts for this center get a reference,
            // so a center can reference many chunks while unrelated chunks get none.
            if (!AtollStructurePiece.isChunkContainingOutpost(center, chunkPos)) continue;

            // Shifting right by 4 is floor division by 16, so block x 40 gives chunk 2 and block z
            // -8 gives chunk -1.
            int centerChunkX = center.getX() >> 4;
            int centerChunkZ = center.getZ() >> 4;
            // Chunk coordinates of the structure start packed as a long (x low, z high)
            long packedStartPos =
                    (centerChunkX & 0xffffffffL) |
                    ((centerChunkZ & 0xffffffffL) << 32);

            // With center (40, 62, -8) the packed value is 0xffffffff00000002, since -1 masked to
            // 32 bits fills the high half and 2 fills the low half.
            chunk.addReferenceForStructure(atollStructure, packedStartPos);
            // Prints to standard output once for each reference added.
            System.out.println("[AtollMod] Manually injected Atoll structure reference into chunk [" + chunkPos.x() + ", " + chunkPos.z() + "] for Atoll center " + center);
        }
    }
}
