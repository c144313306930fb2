// Stand-in for Minecraft's dedicated server: it bootstraps the registries, runs the mods'
// entrypoints through the Fabric Loader stand-in, builds the creative tabs, reads structures and
// random-spread structure sets from the data packs on the class path, generates an all-ocean world
// chunk by chunk in the game's order (starts, references, then pieces), ticks it, and saves the
// seed, saved data and structure starts into the world folder. Blocks and entities are not saved.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.loader.standin.StandInLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private static final StructurePieceSerializationContext CONTEXT = new StructurePieceSerializationContext();
    /** The world's one biome is the ocean. */
    private static final Set<String> OCEAN_BIOMES = Set.of("#minecraft:is_ocean", "minecraft:ocean");

    private record StructureSet(List<Structure> structures, int spacing, int separation, int salt) {
    }

    private final Path worldFolder;
    private final long seed;
    private final Registry<Structure> structures = new Registry<>(Registries.STRUCTURE);
    private final List<StructureSet> structureSets = new ArrayList<>();
    private final ChunkGenerator generator = new ChunkGenerator();
    private final Map<ChunkPos, List<StructureStart>> savedStarts = new HashMap<>();
    private final ServerLevel level;
    private final StructureManager structureManager;

    private MinecraftServer(Path worldFolder, long seed) throws IOException {
        this.worldFolder = worldFolder;
        Path levelDat = worldFolder.resolve("level.dat");
        // The seed is read from a root "Seed" long; the game's level.dat keeps it inside Data,
        // under WorldGenSettings, so a save written by the game falls back to the given seed.
        this.seed = Files.exists(levelDat) ? NbtIo.readCompressed(levelDat).getLongOr("Seed", seed) : seed;
        loadDataPacks();
        RegistryAccess registryAccess = new RegistryAccess(BuiltInRegistries.VILLAGER_PROFESSION, structures);
        level = new ServerLevel(registryAccess, new DimensionDataStorage(worldFolder.resolve("data")), this.seed);
        structureManager = new StructureManager(level);
        loadStarts();
        LOGGER.info("Preparing world {} with seed {}", worldFolder, this.seed);
    }

    public static MinecraftServer start(Path worldFolder, long seed) throws Exception {
        LOGGER.info("Starting minecraft server (stand-in)");
        // Loading these classes registers the game's blocks, items, entity types, professions and tabs.
        for (Class<?> type : List.of(Blocks.class, Items.class, EntityType.class, VillagerProfession.class, CreativeModeTabs.class)) {
            Class.forName(type.getName());
        }
        StandInLoader.runMainEntrypoints();
        CreativeModeTabs.buildAllTabContents();
        return new MinecraftServer(worldFolder, seed);
    }

    public ServerLevel overworld() {
        return level;
    }

    /** Generates the chunks within radius of center that aren't there yet. */
    public void generate(ChunkPos center, int radius) {
        List<ChunkAccess> fresh = new ArrayList<>();
        for (int x = center.x() - radius; x <= center.x() + radius; x++) {
            for (int z = center.z() - radius; z <= center.z() + radius; z++) {
                if (level.getChunk(new ChunkPos(x, z)) != null) continue;
                ChunkAccess chunk = new ChunkAccess(new ChunkPos(x, z));
                // Terrain is filled before structure starts here; the game makes starts and
                // references before noise.
                generator.fillFromNoise(chunk);
                level.addChunk(chunk);
                fresh.add(chunk);
            }
        }
        fresh.forEach(this::createStarts);
        fresh.forEach(chunk -> generator.createReferences(level, structureManager, chunk));
        List<StructureStart> starts = level.getChunks().stream()
                .flatMap(chunk -> chunk.getAllStarts().values().stream()).toList();
        for (ChunkAccess chunk : fresh) {
            ChunkPos pos = chunk.getPos();
            BoundingBox box = new BoundingBox(pos.getMinBlockX(), 0, pos.getMinBlockZ(),
                    pos.getMinBlockX() + 15, ChunkAccess.HEIGHT - 1, pos.getMinBlockZ() + 15);
            // Seeded by this formula rather than the game's decoration seeding from the world seed
            // and the chunk's block coordinates.
            RandomSource random = RandomSource.create(seed ^ pos.x() * 341873128712L ^ pos.z() * 132897987541L);
            // Every start in the level is offered each fresh chunk's box; the game uses only the
            // starts the chunk holds references to.
            for (StructureStart start : starts) start.placeInChunk(level, structureManager, generator, random, box, pos);
        }
    }

    private void createStarts(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        List<StructureStart> saved = savedStarts.remove(pos);
        if (saved != null) {
            for (StructureStart start : saved) {
                chunk.setStartForStructure(start.getStructure(), start);
                LOGGER.info("Loaded structure start {} at chunk {} with {} pieces",
                        structures.getKey(start.getStructure()), pos, start.getPieces().size());
            }
            return;
        }
        for (StructureSet set : structureSets) {
            if (!startChunk(set, pos).equals(pos)) continue;
            // The first structure of the set that fits the ocean is placed; weights are not rolled.
            for (Structure structure : set.structures()) {
                // Biomes are matched as these literal strings; the game resolves the structure's
                // biome list, tags included, against the biome at the start's position.
                if (!OCEAN_BIOMES.contains(structure.settings().biomes())) continue;
                // Seeded by this formula, not the game's large-feature seeding of a
                // world-generation random.
                RandomSource random = RandomSource.create(seed ^ pos.x() * 132897987541L ^ pos.z() * 341873128712L);
                Optional<Structure.GenerationStub> stub = structure.findGenerationPoint(new Structure.GenerationContext(pos, generator, random));
                if (stub.isEmpty()) continue;
                StructurePiecesBuilder builder = new StructurePiecesBuilder();
                stub.get().generator().accept(builder);
                StructureStart start = new StructureStart(structure, pos, builder.build());
                if (!start.isValid()) continue;
                structureManager.setStartForStructure(SectionPos.of(pos, 0), structure, start, chunk);
                LOGGER.info("Placed structure start {} at chunk {}", structures.getKey(structure), pos);
                break;
            }
        }
    }

    /** Random spread: one start chunk a region of spacing by spacing chunks, kept separation from the next. */
    private ChunkPos startChunk(StructureSet set, ChunkPos pos) {
        int regionX = Math.floorDiv(pos.x(), set.spacing());
        int regionZ = Math.floorDiv(pos.z(), set.spacing());
        // Spread type, frequency, exclusion zone and locate offset in the placement JSON are not
        // used, so every set spreads linearly and keeps each region's chunk.
        RandomSource random = RandomSource.create(regionX * 341873128712L + regionZ * 132897987541L + seed + set.salt());
        int range = set.spacing() - set.separation();
        return new ChunkPos(regionX * set.spacing() + random.nextInt(range), regionZ * set.spacing() + random.nextInt(range));
    }

    public void tick(int ticks) {
        Map<Entity, Vec3> boats = new HashMap<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof AbstractBoat) boats.put(entity, entity.position());
        }
        for (int i = 0; i < ticks; i++) level.tick();
        long moved = boats.entrySet().stream().filter(e -> e.getKey().position().distanceTo(e.getValue()) > 1.0).count();
        LOGGER.info("Ran {} ticks: {} of {} boats moved more than a block", ticks, moved, boats.size());
    }

    public void stop() throws IOException {
        LOGGER.info("Stopping server");
        level.getDataStorage().saveAndFlush();
        saveStarts();
        // Only the seed is written, at the root, where the game writes a full level record under
        // Data.
        CompoundTag levelData = new CompoundTag();
        levelData.put("Seed", LongTag.valueOf(seed));
        NbtIo.writeCompressed(levelData, worldFolder.resolve("level.dat"));
        Map<String, Long> byType = level.getAllEntities().stream()
                .collect(Collectors.groupingBy(e -> e.getType().toString(), TreeMap::new, Collectors.counting()));
        LOGGER.info("Entities by type: {}", byType);
        Map<String, Integer> carried = new TreeMap<>();
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof Villager villager)) continue;
            for (int slot = 0; slot < villager.getInventory().getContainerSize(); slot++) {
                var stack = villager.getInventory().getItem(slot);
                if (!stack.isEmpty()) carried.merge(stack.getItem().toString(), stack.getCount(), Integer::sum);
            }
            if (villager.getVillagerData().profession().is(VillagerProfession.CARTOGRAPHER)) {
                LOGGER.info("Cartographer at {} {} offers {} trades", villager.blockPosition(), villager.entityTags(), villager.getOffers().size());
            }
        }
        LOGGER.info("Items carried by villagers: {}", carried);
        LOGGER.info("Effects: {}", level.getEffects());
        LOGGER.info("Saved world {}", worldFolder);
    }

    /**
     * Starts go to one structures.dat here; the game keeps each start in its chunk's NBT in the
     * region files.
     */
    private void saveStarts() throws IOException {
        List<StructureStart> starts = new ArrayList<>();
        level.getChunks().forEach(chunk -> starts.addAll(chunk.getAllStarts().values()));
        savedStarts.values().forEach(starts::addAll);
        ListTag list = new ListTag();
        for (StructureStart start : starts) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", structures.getKey(start.getStructure()).toString());
            tag.putInt("ChunkX", start.getChunkPos().x());
            tag.putInt("ChunkZ", start.getChunkPos().z());
            ListTag children = new ListTag();
            for (StructurePiece piece : start.getPieces()) children.add(piece.createTag(CONTEXT));
            tag.put("Children", children);
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("starts", list);
        NbtIo.writeCompressed(root, worldFolder.resolve("structures.dat"));
    }

    /** Saved starts are rebuilt piece by piece through the registered piece types. */
    private void loadStarts() throws IOException {
        Path file = worldFolder.resolve("structures.dat");
        if (!Files.exists(file)) return;
        for (Tag element : NbtIo.readCompressed(file).getList("starts").orElseThrow()) {
            CompoundTag tag = (CompoundTag) element;
            Structure structure = structures.getValue(Identifier.parse(tag.getStringOr("id", "")));
            if (structure == null) continue;
            List<StructurePiece> pieces = new ArrayList<>();
            for (Tag child : tag.getList("Children").orElseThrow()) {
                CompoundTag childTag = (CompoundTag) child;
                Identifier type = Identifier.parse(childTag.getStringOr("id", ""));
                pieces.add(BuiltInRegistries.STRUCTURE_PIECE.getValue(type).load(CONTEXT, childTag));
            }
            ChunkPos pos = new ChunkPos(tag.getIntOr("ChunkX", 0), tag.getIntOr("ChunkZ", 0));
            savedStarts.computeIfAbsent(pos, p -> new ArrayList<>()).add(new StructureStart(structure, pos, pieces));
        }
    }

    private void loadDataPacks() throws IOException {
        for (Map.Entry<Identifier, JsonObject> entry : readDataPacks("worldgen/structure").entrySet()) {
            JsonObject json = entry.getValue();
            StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.getValue(Identifier.parse(json.get("type").getAsString()));
            Registry.register(structures, entry.getKey(), type.codec().decode(json));
        }
        for (Map.Entry<Identifier, JsonObject> entry : readDataPacks("worldgen/structure_set").entrySet()) {
            JsonObject placement = entry.getValue().getAsJsonObject("placement");
            if (!placement.get("type").getAsString().equals("minecraft:random_spread")) {
                LOGGER.warn("Skipping structure set {}: only random_spread placement is supported", entry.getKey());
                continue;
            }
            List<Structure> members = new ArrayList<>();
            for (JsonElement member : entry.getValue().getAsJsonArray("structures")) {
                members.add(structures.getValue(Identifier.parse(member.getAsJsonObject().get("structure").getAsString())));
            }
            structureSets.add(new StructureSet(members, placement.get("spacing").getAsInt(),
                    placement.get("separation").getAsInt(), placement.get("salt").getAsInt()));
        }
    }

    /** Every data/<namespace>/<folder>/<path>.json on the class path, by namespace:path. */
    private static Map<Identifier, JsonObject> readDataPacks(String folder) throws IOException {
        Map<Identifier, JsonObject> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
            URI uri = URI.create(url.toString());
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // Opened for an earlier folder.
                }
            }
            try (Stream<Path> namespaces = Files.list(Path.of(uri))) {
                for (Path namespace : namespaces.toList()) {
                    Path dir = namespace.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                            String path = dir.relativize(file).toString();
                            try (Reader reader = Files.newBufferedReader(file)) {
                                found.put(Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                        path.substring(0, path.length() - 5)), new JsonParser().parse(reader).getAsJsonObject());
                            }
                        }
                    }
                }
            }
        }
        return found;
    }
}
