/*
 * Hooks the start of StructureManager.setStartForStructure and, for each valid AtollStructure
 * start, records a center position in the level's AtollState saved data before the start is
 * stored. The manager's level may be a ServerLevel or a WorldGenLevel, and both are resolved to a
 * ServerLevel to reach its data storage; those recorded centers are what ChunkGeneratorMixin later
 * reads.
 */
package com.brileria.waterworldatoll.mixin;

import com.brileria.waterworldatoll.worldgen.AtollState;
import com.brileria.waterworldatoll.worldgen.AtollStructure;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.StructureAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructureManager.class)
public abstract class StructureManagerMixin {

    /**
     * The target class's own level field, read here to find the server level.
     */
    @Shadow private LevelAccessor level;

    @Inject(method = "setStartForStructure", at = @At("HEAD"))
    private void waterWorldAtoll$onSetStartForStructure(SectionPos sectionPos, Structure structure, StructureStart start, StructureAccess access, CallbackInfo ci) {
        // Other structures, null starts and invalid starts pass through with nothing recorded.
        if (structure instanceof AtollStructure && start != null && start.isValid()) {
            ServerLevel serverLevel = null;
            if (this.level instanceof ServerLevel sl) {
                serverLevel = sl;
            } else if (this.level instanceof WorldGenLevel wgl) {
                // A world-generation view is resolved to the server level it belongs to.
                serverLevel = wgl.getLevel();
            }

            // A level that is neither type leaves serverLevel null and nothing is recorded.
            if (serverLevel != null) {
                // computeIfAbsent creates the saved state on first use, so the first atoll start
                // also sets the state up.
                AtollState state = serverLevel.getDataStorage().computeIfAbsent(AtollState.TYPE);
                // Stored at the seed block's height, y 62, in the start chunk's middle column, as
                // the fisherman behaviour measures 3D distances from boats on the water; chunk
                // (2, -1) gives (40, 62, -8).
                state.addAtoll(start.getChunkPos().getMiddleBlockPosition(62));
            }
        }
    }
}
