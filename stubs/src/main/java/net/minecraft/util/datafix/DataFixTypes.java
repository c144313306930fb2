// Stand-in for Minecraft's DataFixTypes: which data fixers a saved file would run through. The
// stand-in runs none, and the mod names none.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
