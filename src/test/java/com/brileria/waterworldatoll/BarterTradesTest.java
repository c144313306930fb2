/*
 * Checks the barter trades villagers get. Each cartographer level from 1 to 5 must offer exactly
 * that level's two-way emerald pairs, in order, and a fisherman must offer nothing. The outpost
 * trader in a generated atoll must hold all five levels' pairs at once. Expected offers are the
 * strings MerchantOffer.toString prints, so a change in counts, max uses, xp, the 0.05 multiplier
 * or offer order fails the comparison. The second test calls the private updateTrades again
 * through reflection, to show that a repeat call adds nothing.
 */
package com.brileria.waterworldatoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarterTradesTest {
    @TempDir
    Path folder;

    /** Both directions of a pair, as the offers print. */
    private static List<String> both(int countA, String a, int countB, String b, int maxUses, int xp) {
        // Both directions share one limits suffix. For example, both(64, "copper_ingot", 8,
        // "emerald", 16, 2) yields "64 minecraft:copper_ingot -> 8 minecraft:emerald (max 16, xp
        // 2, x0.05)" followed by its reverse.
        String limits = " (max " + maxUses + ", xp " + xp + ", x0.05)";
        return List.of(countA + " minecraft:" + a + " -> " + countB + " minecraft:" + b + limits,
                countB + " minecraft:" + b + " -> " + countA + " minecraft:" + a + limits);
    }

    /**
     * Index i holds merchant level i + 1. Within a level, the pairs keep the listed order and each
     * forward offer precedes its reverse, because the assertions compare whole lists in order.
     */
    private static final List<List<String>> PAIRS_BY_LEVEL = List.of(
            concat(both(64, "copper_ingot", 8, "emerald", 16, 2), both(64, "iron_ingot", 16, "emerald", 16, 2)),
            concat(both(32, "gold_ingot", 16, "emerald", 16, 5), both(64, "raw_iron", 12, "emerald", 16, 5),
                    both(64, "raw_copper", 6, "emerald", 16, 5)),
            concat(both(16, "iron_block", 32, "emerald", 16, 10), both(16, "copper_block", 12, "emerald", 16, 10)),
            concat(both(8, "gold_block", 32, "emerald", 16, 15), both(32, "raw_gold", 12, "emerald", 16, 15)),
            concat(both(32, "emerald", 4, "netherite_scrap", 8, 30), both(64, "emerald", 2, "netherite_ingot", 4, 30)));

    @SafeVarargs
    private static List<String> concat(List<String>... parts) {
        List<String> all = new ArrayList<>();
        for (List<String> part : parts) all.addAll(part);
        return all;
    }

    /**
     * The villager is created but never added to the level. Level and profession are set in one
     * setVillagerData call, and getOrThrow fails the test if the profession key is not registered.
     */
    private static Villager villager(ServerLevel level, ResourceKey<VillagerProfession> profession, int merchantLevel) {
        Villager villager = EntityType.VILLAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        villager.setVillagerData(villager.getVillagerData().withLevel(merchantLevel)
                .withProfession(level.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(profession)));
        return villager;
    }

    private static List<String> offers(Villager villager) {
        // Maps the offers in their own order to strings, so they can be compared with
        // PAIRS_BY_LEVEL entries.
        return villager.getOffers().stream().map(MerchantOffer::toString).toList();
    }

    @Test
    void eachCartographerLevelGetsThatLevelsPairsAndAFishermanNone() throws Exception {
        ServerLevel level = TestWorld.start(folder).overworld();
        for (int merchantLevel = 1; merchantLevel <= 5; merchantLevel++) {
            // PAIRS_BY_LEVEL is zero-based, so merchant level 3 reads index 2.
            assertEquals(PAIRS_BY_LEVEL.get(merchantLevel - 1), offers(villager(level, VillagerProfession.CARTOGRAPHER, merchantLevel)));
        }
        // A fisherman gets no pairs at all, not even at level 1.
        assertTrue(villager(level, VillagerProfession.FISHERMAN, 1).getOffers().isEmpty());
    }

    @Test
    void outpostTraderGetsAllTiersOnceEvenWhenTradesAreUpdatedAgain() throws Exception {
        ServerLevel level = TestWorld.atoll(folder).overworld();
        // The trader is picked out by its entity tag; orElseThrow fails the test if no entity
        // carries it.
        Villager trader = level.getAllEntities().stream()
                .filter(e -> e.entityTags().contains("water_world_atoll:bartering_outpost_trader"))
                .map(Villager.class::cast).findFirst().orElseThrow();
        // Joins levels 0 to 4 into one list. The raw List[] array fits the varargs of concat.
        List<String> all = concat(IntStream.range(0, 5).mapToObj(PAIRS_BY_LEVEL::get).toArray(List[]::new));
        assertEquals(all, offers(trader));

        // getDeclaredMethod finds only methods declared on Villager itself, and setAccessible lets
        // the test invoke the non-public method.
        Method updateTrades = Villager.class.getDeclaredMethod("updateTrades", ServerLevel.class);
        updateTrades.setAccessible(true);
        updateTrades.invoke(trader, level);
        // The same list after the second call shows that no pair was added twice.
        assertEquals(all, offers(trader));
    }
}
