// Stand-in for Minecraft's DataFixTypes: which data fixers a saved file would run through. The
// stand-in runs none.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
