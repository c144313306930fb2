// Stand-in for Minecraft's StructurePieceSerializationContext: the stand-in's pieces need nothing
// from it.
package net.minecraft.world.level.levelgen.structure.pieces;

public record StructurePieceSerializationContext() {
}
