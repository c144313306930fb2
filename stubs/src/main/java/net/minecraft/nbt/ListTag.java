// Stand-in for Minecraft's ListTag: an ordered list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> elements = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int index, Tag tag) {
        elements.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return elements.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return elements.remove(index);
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elements.isEmpty() ? 0 : elements.get(0).getId());
        out.writeInt(elements.size());
        for (Tag element : elements) element.write(out);
    }
}
