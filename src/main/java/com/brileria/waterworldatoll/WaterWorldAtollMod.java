/*
 * Registers the mod's block, its water-placed item, an atoll structure type and a structure piece
 * type, and creates a key for a chest loot table, all in static field initializers that run top to
 * bottom when the class is first loaded. onInitialize only adds the seed item to the natural
 * blocks creative tab and logs a line. The id helper puts every identifier under the mod's
 * namespace, and both register helpers pass the new registry key to a factory before the object is
 * built.
 */
package com.brileria.waterworldatoll;

import com.brileria.waterworldatoll.block.AtollSeedBlock;
import com.brileria.waterworldatoll.worldgen.AtollStructure;
import com.brileria.waterworldatoll.worldgen.AtollStructurePiece;

import java.util.function.Function;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaterWorldAtollMod implements ModInitializer {
    public static final String MOD_ID = "water_world_atoll";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Only a key is created here, naming water_world_atoll:chests/atoll_loot. No loot table is
     * registered in this file.
     */
    public static final ResourceKey<LootTable> ATOLL_CHEST_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, id("chests/atoll_loot"));

    public static final Block ATOLL_SEED = registerBlock("atoll_seed",
            key -> new AtollSeedBlock(BlockBehaviour.Properties.of()
                    .strength(1.5F).sound(SoundType.MUD).setId(key)));

    /**
     * This field must stay below ATOLL_SEED. Static initializers run in declaration order, so
     * moving it above the block would hand a null block to the item.
     */
    public static final Item ATOLL_SEED_ITEM = registerItem("atoll_seed",
            key -> new PlaceOnWaterBlockItem(ATOLL_SEED, new Item.Properties().setId(key)));

    /**
     * The supplier hands the game AtollStructure's codec, which encodes and decodes structures of
     * this type.
     */
    public static final StructureType<AtollStructure> ATOLL_STRUCTURE_TYPE =
            Registry.register(BuiltInRegistries.STRUCTURE_TYPE, id("atoll"), () -> AtollStructure.CODEC);

    /**
     * The constructor reference must match the functional shape StructurePieceType expects for
     * rebuilding a piece.
     */
    public static final StructurePieceType ATOLL_PIECE_TYPE =
            Registry.register(BuiltInRegistries.STRUCTURE_PIECE, id("atoll_piece"), AtollStructurePiece::new);

    @Override
    public void onInitialize() {
        registerCreativeTabs();
        LOGGER.info("Initialized Water World - The Atoll");
    }

    /**
     * For example, id("atoll") gives water_world_atoll:atoll.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * The key is built before the block so the factory can pass it to setId, giving the block's
     * properties and its registry entry the same identifier.
     */
    private static Block registerBlock(String path, Function<ResourceKey<Block>, Block> factory) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, id(path));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(key));
    }

    private static Item registerItem(String path, Function<ResourceKey<Item>, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id(path));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(key));
    }

    private static void registerCreativeTabs() {
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.NATURAL_BLOCKS)
                .register(output -> output.accept(ATOLL_SEED_ITEM));
    }
}
