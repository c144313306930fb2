package com.brileria.waterworldatoll;

import java.nio.file.Path;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** Worlds for the tests, started as the README's start command starts them. */
public final class TestWorld {
    /** Places an atoll start at chunk (1, 0); no other start lies within 8 chunks of spawn. */
    public static final long SEED = 5835620206L;
    /** Open sea: the chunks around it hold no structure start. */
    public static final ChunkPos OPEN_SEA = new ChunkPos(24, 24);

    private TestWorld() {}

    public static MinecraftServer start(Path folder) throws Exception {
        return MinecraftServer.start(folder, SEED);
    }

    /** A world generated 8 chunks around spawn, which holds the whole atoll. */
    public static MinecraftServer atoll(Path folder) throws Exception {
        MinecraftServer server = start(folder);
        server.generate(new ChunkPos(0, 0), 8);
        return server;
    }

    public static StructureStart atollStart(ServerLevel level) {
        return level.getChunk(new ChunkPos(1, 0)).getAllStarts().values().iterator().next();
    }

    /** A level of bare ocean chunks, with no structures. */
    public static ServerLevel bareOcean(Path folder, ChunkPos center, int radius) {
        ServerLevel level = new ServerLevel(new RegistryAccess(BuiltInRegistries.VILLAGER_PROFESSION),
                new DimensionDataStorage(folder), SEED);
        for (int x = center.x() - radius; x <= center.x() + radius; x++) {
            for (int z = center.z() - radius; z <= center.z() + radius; z++) {
                ChunkAccess chunk = new ChunkAccess(new ChunkPos(x, z));
                new ChunkGenerator().fillFromNoise(chunk);
                level.addChunk(chunk);
            }
        }
        return level;
    }
}
