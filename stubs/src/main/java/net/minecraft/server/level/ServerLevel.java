// Stand-in for Minecraft's ServerLevel: the loaded chunks, the entities ticked in them, saved
// data and registries. Sounds, particles and swings reach no players here: they are counted.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements WorldGenLevel {
    private final RegistryAccess registryAccess;
    private final DimensionDataStorage dataStorage;
    private final RandomSource random;
    private final Map<ChunkPos, ChunkAccess> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, Map.Entry<ResourceKey<LootTable>, Long>> lootTables = new HashMap<>();
    private final Map<String, Integer> effects = new TreeMap<>();

    public ServerLevel(RegistryAccess registryAccess, DimensionDataStorage dataStorage, long seed) {
        this.registryAccess = registryAccess;
        this.dataStorage = dataStorage;
        this.random = RandomSource.create(seed);
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public ChunkAccess getChunk(ChunkPos pos) {
        return chunks.get(pos);
    }

    public void addChunk(ChunkAccess chunk) {
        chunks.put(chunk.getPos(), chunk);
    }

    public List<ChunkAccess> getChunks() {
        return List.copyOf(chunks.values());
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return chunks.containsKey(new ChunkPos(pos));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        ChunkAccess chunk = chunks.get(new ChunkPos(pos));
        // A position in a chunk not held here gives void air, while the game loads the chunk for
        // any position inside the build height.
        return chunk == null ? Blocks.VOID_AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        ChunkAccess chunk = chunks.get(new ChunkPos(pos));
        if (chunk == null) return false;
        chunk.setBlockState(pos, state);
        return true;
    }

    public void setLootTable(BlockPos pos, ResourceKey<LootTable> lootTable, long seed) {
        lootTables.put(pos, Map.entry(lootTable, seed));
    }

    public Map.Entry<ResourceKey<LootTable>, Long> getLootTable(BlockPos pos) {
        return lootTables.get(pos);
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Always a fresh empty instance here, whereas the game derives it from the world's
        // difficulty, time and moon phase.
        return new DifficultyInstance();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Always accepts, even the same entity twice, whereas the game refuses an entity whose
        // UUID is already in the level.
        entities.add(entity);
        return true;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Every entity once, each in its own tick. */
    public void tick() {
        for (Entity entity : List.copyOf(entities)) entity.tick();
    }

    @Override
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        countEffect("sound " + sound.location());
    }

    /** Returns how many players were sent the particles: none here. */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        countEffect("particle " + type);
        return 0;
    }

    public void countEffect(String effect) {
        effects.merge(effect, 1, Integer::sum);
    }

    public Map<String, Integer> getEffects() {
        return effects;
    }
}
