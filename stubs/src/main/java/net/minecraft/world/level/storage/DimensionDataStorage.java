// Stand-in for Minecraft's DimensionDataStorage: one instance a saved-data id, loaded from
// data/<namespace>/<path>.dat in the world folder or made new, and written back when dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type.id());
        if (data == null) {
            Path file = file(type.id());
            try {
                // Decodes the file's whole tag and never runs the type's data fixer; the game
                // keeps the data under a data key with a DataVersion that it uses to upgrade old
                // saves.
                data = Files.exists(file) ? type.codec().decode(NbtIo.readCompressed(file)) : type.constructor().get();
            } catch (IOException e) {
                throw new UncheckedIOException("Could not load saved data " + type.id(), e);
            }
            cache.put(type.id(), data);
            types.put(type.id(), type);
        }
        return data;
    }

    public void saveAndFlush() throws IOException {
        for (Map.Entry<Identifier, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                NbtIo.writeCompressed(encode(types.get(entry.getKey()), entry.getValue()), file(entry.getKey()));
                entry.getValue().setDirty(false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> CompoundTag encode(SavedDataType<T> type, SavedData data) {
        return CompoundTag.CODEC.decode(type.codec().encode((T) data));
    }

    private Path file(Identifier id) {
        return dataFolder.resolve(id.namespace()).resolve(id.path() + ".dat");
    }
}
