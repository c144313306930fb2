// Stand-in for Minecraft's CompoundTag: named tags, in insertion order.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public CompoundTag decode(Tag tag) {
            if (tag instanceof CompoundTag compound) return compound;
            throw new IllegalArgumentException("Not a compound tag: " + tag);
        }

        @Override
        public Tag encode(CompoundTag value) {
            return value;
        }
    };

    /**
     * Kept in insertion order, while the game's compound uses a hash map, so written order can
     * differ.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    /**
     * getIntOr and getLongOr match only their exact tag type here; the game converts any numeric
     * tag under the key.
     */
    public int getIntOr(String key, int defaultValue) {
        return tags.get(key) instanceof IntTag tag ? tag.value() : defaultValue;
    }

    public long getLongOr(String key, long defaultValue) {
        return tags.get(key) instanceof LongTag tag ? tag.value() : defaultValue;
    }

    public String getStringOr(String key, String defaultValue) {
        return tags.get(key) instanceof StringTag tag ? tag.value() : defaultValue;
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag list ? Optional.of(list) : Optional.empty();
    }


    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
