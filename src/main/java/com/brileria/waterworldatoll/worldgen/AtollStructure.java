/*
 * Defines a structure that accepts every chunk it is asked about and places one atoll at the
 * chunk's middle column, at the generator's sea level. The generation stub adds the central atoll
 * piece first and then the outpost pieces, all built around that same X and Z.
 */
package com.brileria.waterworldatoll.worldgen;

import com.mojang.serialization.MapCodec;
import com.brileria.waterworldatoll.WaterWorldAtollMod;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class AtollStructure extends Structure {
    /**
     * Reads only the shared structure settings, since the structure has no fields of its own.
     */
    public static final MapCodec<AtollStructure> CODEC = simpleCodec(AtollStructure::new);

    public AtollStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Only the X and Z of this position are used; the next lines replace its height with the
        // sea level.
        BlockPos pos = context.chunkPos().getMiddleBlockPosition(0);
        int seaLevel = context.chunkGenerator().getSeaLevel();
        BlockPos spawnPos = new BlockPos(pos.getX(), seaLevel, pos.getZ());

        // Always returns a stub and never an empty result, so this method rejects no chunk.
        return Optional.of(new GenerationStub(spawnPos, builder -> {
            // Add the central atoll piece
            builder.addPiece(new AtollStructurePiece(context.random(), spawnPos.getX(), spawnPos.getZ()));
            
            // Add outpost pieces
            AtollStructurePiece.createOutpostPieces(spawnPos.getX(), spawnPos.getZ())
                    .forEach(builder::addPiece);
        }));
    }

    @Override
    public StructureType<?> type() {
        return WaterWorldAtollMod.ATOLL_STRUCTURE_TYPE;
    }
}
