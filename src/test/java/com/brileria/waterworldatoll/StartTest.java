/*
 * Starts a test world and checks the mod's registrations. The atoll_seed block and item must
 * exist, and the item must be a PlaceOnWaterBlockItem wrapping that same block. The atoll
 * structure type and atoll_piece piece type must be registered, and the natural blocks creative
 * tab must show the seed item.
 */
package com.brileria.waterworldatoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.PlaceOnWaterBlockItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path folder;

    @Test
    void startRegistersTheModAndFillsTheNaturalBlocksTab() throws Exception {
        TestWorld.start(folder);

        var seedBlock = BuiltInRegistries.BLOCK.getValue(WaterWorldAtollMod.id("atoll_seed"));
        var seedItem = BuiltInRegistries.ITEM.getValue(WaterWorldAtollMod.id("atoll_seed"));
        assertNotNull(seedBlock);
        // assertInstanceOf returns the item already cast, so its getBlock can be compared to the
        // registered block directly.
        assertEquals(seedBlock, assertInstanceOf(PlaceOnWaterBlockItem.class, seedItem).getBlock());
        assertNotNull(BuiltInRegistries.STRUCTURE_TYPE.getValue(WaterWorldAtollMod.id("atoll")));
        assertNotNull(BuiltInRegistries.STRUCTURE_PIECE.getValue(WaterWorldAtollMod.id("atoll_piece")));
        // Reads the built tab's display items and passes if any stack is the seed item.
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.NATURAL_BLOCKS.location())
                .getDisplayItems().stream().anyMatch(stack -> stack.is(seedItem)));
    }
}
