// Stand-in for Minecraft's NbtIo: reads and writes a compound tag as gzipped binary NBT.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(tag.getId());
            out.writeUTF("");
            tag.write(out);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            byte type = in.readByte();
            in.readUTF();
            if (readTag(type, in) instanceof CompoundTag compound) return compound;
            throw new IOException("Root tag of " + file + " is not a compound");
        }
    }

    private static Tag readTag(byte type, DataInput in) throws IOException {
        // Only int, long, string, list and compound tags are read; other type ids throw
        // IOException, where the game reads every NBT type.
        switch (type) {
            case 3:
                return IntTag.valueOf(in.readInt());
            case 4:
                return LongTag.valueOf(in.readLong());
            case 8:
                return new StringTag(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(readTag(elementType, in));
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, readTag(t, in));
                }
                return compound;
            }
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}
