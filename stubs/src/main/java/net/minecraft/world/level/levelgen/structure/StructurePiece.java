// Stand-in for Minecraft's StructurePiece: a box of a structure, saved as a tag and rebuilt by its
// piece type.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class StructurePiece {
    private final StructurePieceType type;
    private final int genDepth;
    private final BoundingBox boundingBox;
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getIntOr("GD", 0), readBox(tag.getList("BB").orElseThrow()));
        int orientation = tag.getIntOr("O", -1);
        setOrientation(orientation < 0 ? null : Direction.values()[orientation]);
    }

    private static BoundingBox readBox(ListTag list) {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) v[i] = ((IntTag) list.get(i)).value();
        return new BoundingBox(v[0], v[1], v[2], v[3], v[4], v[5]);
    }

    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.STRUCTURE_PIECE.getKey(type).toString());
        ListTag box = new ListTag();
        for (int v : new int[]{boundingBox.minX(), boundingBox.minY(), boundingBox.minZ(),
                boundingBox.maxX(), boundingBox.maxY(), boundingBox.maxZ()}) {
            box.add(IntTag.valueOf(v));
        }
        tag.put("BB", box);
        // Saves the direction's ordinal, or -1 for none, and the tag constructor reads it back the
        // same way; the game saves the horizontal 2D data value instead.
        tag.putInt("O", orientation == null ? -1 : orientation.ordinal());
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                     RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos);

    public void setOrientation(Direction orientation) {
        // Only the direction is kept; the game also sets the piece's mirror and rotation from it.
        this.orientation = orientation;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    /** Places the chest inside the box unless one is there, with the loot table and a seed drawn from random. */
    protected boolean createChest(ServerLevelAccessor level, BoundingBox box, RandomSource random, BlockPos pos,
                                  ResourceKey<LootTable> lootTable, BlockState state) {
        if (!box.isInside(pos) || level.getBlockState(pos).is(Blocks.CHEST)) return false;
        // The state is placed as given; the game, when the state is null, picks a chest facing
        // that suits the neighbouring blocks.
        level.setBlock(pos, state, 2);
        level.getLevel().setLootTable(pos, lootTable, random.nextLong());
        return true;
    }
}
