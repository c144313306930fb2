// Stand-in for Minecraft's Items: the items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.WeatheringCopper;

public final class Items {
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item EMERALD = register("emerald");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item RAW_COPPER = register("raw_copper");
    public static final Item RAW_GOLD = register("raw_gold");
    /**
     * Registered as a plain Item, not a BlockItem as in the game, so nothing links it to the iron
     * block.
     */
    public static final Item IRON_BLOCK = register("iron_block");
    public static final Item GOLD_BLOCK = register("gold_block");
    public static final Item NETHERITE_SCRAP = register("netherite_scrap");
    public static final Item NETHERITE_INGOT = register("netherite_ingot");
    public static final Item FISHING_ROD = register("fishing_rod");
    public static final Item COD = register("cod");
    public static final Item SALMON = register("salmon");
    public static final Item PUFFERFISH = register("pufferfish");
    public static final Item TROPICAL_FISH = register("tropical_fish");
    public static final WeatheringCopper.Family<Item> COPPER_BLOCK =
            WeatheringCopper.Family.of(Items::register, "copper_block", "copper");

    private Items() {}

    private static Item register(String name) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
    }
}
