/*
 * Changes villager ticking and cartographer trades. customServerAiStep is hooked twice: at its
 * head a villager riding any AbstractBoat runs VillagerBehaviorHelper.tickVillager and the vanilla
 * step is cancelled, while at its tail a villager not in a boat runs the same helper after the
 * vanilla step, so each call runs the helper once either way. After updateTrades, cartographers
 * gain paired buy and sell offers for metals, each added only if no offer with the same cost item
 * and result item exists, and villagers tagged as outpost traders get every tier at once.
 */
package com.brileria.waterworldatoll.mixin;

import com.brileria.waterworldatoll.behavior.VillagerBehaviorHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.WeatheringCopper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Villager.class)
public abstract class VillagerMixin {

    /**
     * Picks the UNAFFECTED stage from the copper block's weathering set, used below as both cost
     * and result of the level 3 copper pair.
     */
    private static Item copperBlockItem() {
        return Items.COPPER_BLOCK.weathering().pick(WeatheringCopper.WeatherState.UNAFFECTED);
    }

    // Villagers riding a boat skip the vanilla AI step and only run the custom behavior
    @Inject(method = "customServerAiStep", at = @At("HEAD"), cancellable = true)
    private void waterWorldAtoll$customServerAiStep(ServerLevel level, CallbackInfo ci) {
        Villager villager = (Villager) (Object) this;
        if (villager.getVehicle() instanceof AbstractBoat) {
            VillagerBehaviorHelper.tickVillager(villager);
            ci.cancel();
        }
    }

    @Inject(method = "customServerAiStep", at = @At("TAIL"))
    private void waterWorldAtoll$customServerAiStepTail(ServerLevel level, CallbackInfo ci) {
        Villager villager = (Villager) (Object) this;
        // Boat riders were already ticked and cancelled at the head, so this branch serves only
        // villagers on foot.
        if (!(villager.getVehicle() instanceof AbstractBoat)) {
            VillagerBehaviorHelper.tickVillager(villager);
        }
    }

    /**
     * Compares only the first cost item and the result item, not counts, so an existing 64 copper
     * for 8 emerald offer blocks a 32 copper for 4 emerald one, while the reverse
     * emerald-for-copper offer still counts as different. Calling it twice with the same arguments
     * adds the offer once.
     */
    private void waterWorldAtoll$addTradeIfNotPresent(MerchantOffers offers, Item costItem, int costCount, Item resultItem, int resultCount, int maxUses, int xp, float priceMultiplier) {
        boolean exists = false;
        for (MerchantOffer offer : offers) {
            if (offer.getBaseCostA().is(costItem) && offer.getResult().is(resultItem)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            offers.add(new MerchantOffer(
                    new ItemCost(costItem, costCount),
                    new ItemStack(resultItem, resultCount),
                    maxUses,
                    xp,
                    priceMultiplier
            ));
        }
    }

    @Inject(method = "updateTrades", at = @At("TAIL"))
    private void waterWorldAtoll$updateTrades(ServerLevel level, CallbackInfo ci) {
        Villager villager = (Villager) (Object) this;
        // Every other profession keeps its trades unchanged.
        if (villager.getVillagerData().profession().is(VillagerProfession.CARTOGRAPHER)) {
            MerchantOffers offers = villager.getOffers();
            int villagerLevel = villager.getVillagerData().level();
            // The tag marks villagers that should receive all five tiers regardless of their
            // level.
            boolean isOutpostTrader = villager.entityTags().contains("water_world_atoll:bartering_outpost_trader");
            
            // Each tier runs only when the villager is exactly that level, so a level 3
            // cartographer's call adds just the level 3 pairs; an outpost trader passes every
            // condition and can gain up to 22 offers in one call.
            if (isOutpostTrader || villagerLevel == 1) {
                // Each pair trades both ways at one rate, e.g. 64 copper ingots for 8 emeralds and
                // 8 emeralds back for 64 copper ingots, with 16 uses and 2 experience.
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.COPPER_INGOT, 64, Items.EMERALD, 8, 16, 2, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.EMERALD, 8, Items.COPPER_INGOT, 64, 16, 2, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.IRON_INGOT, 64, Items.EMERALD, 16, 16, 2, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.EMERALD, 16, Items.IRON_INGOT, 64, 16, 2, 0.05f);
            }
            if (isOutpostTrader || villagerLevel == 2) {
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.GOLD_INGOT, 32, Items.EMERALD, 16, 16, 5, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.EMERALD, 16, Items.GOLD_INGOT, 32, 16, 5, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.RAW_IRON, 64, Items.EMERALD, 12, 16, 5, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.EMERALD, 12, Items.RAW_IRON, 64, 16, 5, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.RAW_COPPER, 64, Items.EMERALD, 6, 16, 5, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.EMERALD, 6, Items.RAW_COPPER, 64, 16, 5, 0.05f);
            }
            if (isOutpostTrader || villagerLevel == 3) {
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.IRON_BLOCK, 16, Items.EMERALD, 32, 16, 10, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.EMERALD, 32, Items.IRON_BLOCK, 16, 16, 10, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, copperBlockItem(), 16, Items.EMERALD, 12, 16, 10, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.EMERALD, 12, copperBlockItem(), 16, 16, 10, 0.05f);
            }
            if (isOutpostTrader || villagerLevel == 4) {
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.GOLD_BLOCK, 8, Items.EMERALD, 32, 16, 15, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.EMERALD, 32, Items.GOLD_BLOCK, 8, 16, 15, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.RAW_GOLD, 32, Items.EMERALD, 12, 16, 15, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.EMERALD, 12, Items.RAW_GOLD, 32, 16, 15, 0.05f);
            }
            if (isOutpostTrader || villagerLevel == 5) {
                // The top tier allows fewer uses, 8 for scrap and 4 for ingots, and gives 30
                // experience per trade.
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.EMERALD, 32, Items.NETHERITE_SCRAP, 4, 8, 30, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.NETHERITE_SCRAP, 4, Items.EMERALD, 32, 8, 30, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.EMERALD, 64, Items.NETHERITE_INGOT, 2, 4, 30, 0.05f);
                waterWorldAtoll$addTradeIfNotPresent(offers, Items.NETHERITE_INGOT, 2, Items.EMERALD, 64, 4, 30, 0.05f);
            }
        }
    }
}
