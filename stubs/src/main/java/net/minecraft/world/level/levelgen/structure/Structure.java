// Stand-in for Minecraft's Structure: settings decoded from a data pack, and where the structure
// generates.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    private final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return new MapCodec<>() {
            @Override
            public S decode(JsonObject json) {
                // Reads biomes, step and terrain_adaptation as plain strings and fails if one is
                // missing; the game decodes biomes as a biome set and also reads spawn_overrides.
                return factory.apply(new StructureSettings(json.get("biomes").getAsString(),
                        json.get("step").getAsString(), json.get("terrain_adaptation").getAsString()));
            }
        };
    }

    public StructureSettings settings() {
        return settings;
    }

    public abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    public record StructureSettings(String biomes, String step, String terrainAdaptation) {
    }

    public record GenerationContext(ChunkPos chunkPos, ChunkGenerator chunkGenerator, RandomSource random) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
