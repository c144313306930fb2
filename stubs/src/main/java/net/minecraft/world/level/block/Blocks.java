// Stand-in for Minecraft's Blocks: the blocks the mod names. Only air, water and torches let
// entities through; every other block is a full solid cube.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air());
    public static final Block VOID_AIR = register("void_air", Block::new, Properties.of().air());
    /**
     * A plain Block here, not the game's LiquidBlock, so it has no level state.
     */
    public static final Block WATER = register("water", Block::new, Properties.of().water());
    public static final Block TORCH = register("torch", Block::new, Properties.of().noCollision());
    public static final Block LADDER = register("ladder", LadderBlock::new, Properties.of());
    public static final Block LANTERN = register("lantern", LanternBlock::new, Properties.of());
    public static final Block IRON_CHAIN = register("iron_chain");
    public static final Block IRON_BARS = register("iron_bars");
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block");
    public static final Block RAW_COPPER_BLOCK = register("raw_copper_block");
    public static final Block IRON_BLOCK = register("iron_block");
    public static final Block SPRUCE_PLANKS = register("spruce_planks");
    /**
     * A plain Block, so it has none of the game's slab type or waterlogged states.
     */
    public static final Block SPRUCE_SLAB = register("spruce_slab");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block OAK_LOG = register("oak_log");
    /**
     * Barrel, campfire and chest are plain blocks here, without the facing states the game gives
     * each.
     */
    public static final Block BARREL = register("barrel");
    public static final Block MUD = register("mud");
    public static final Block CAMPFIRE = register("campfire");
    public static final Block CHEST = register("chest");
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone");
    public static final Block DARK_PRISMARINE = register("dark_prismarine");
    public static final Block PRISMARINE = register("prismarine");
    public static final Block GRAVEL = register("gravel");
    public static final Block GLASS_PANE = register("glass_pane");
    public static final DyeColor.Dyed<Block> WOOL = DyeColor.Dyed.of(color -> register(color.getName() + "_wool"));
    public static final DyeColor.Dyed<Block> BED =
            DyeColor.Dyed.of(color -> register(color.getName() + "_bed", BedBlock::new, Properties.of()));
    public static final WeatheringCopper.Family<Block> COPPER_BLOCK =
            WeatheringCopper.Family.of(Blocks::register, "copper_block", "copper");
    public static final WeatheringCopper.Family<Block> CUT_COPPER =
            WeatheringCopper.Family.of(Blocks::register, "cut_copper", "cut_copper");
    public static final WeatheringCopper.Family<Block> CUT_COPPER_SLAB =
            WeatheringCopper.Family.of(Blocks::register, "cut_copper_slab", "cut_copper_slab");

    private Blocks() {}

    private static Block register(String name) {
        return register(name, Block::new, Properties.of());
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
