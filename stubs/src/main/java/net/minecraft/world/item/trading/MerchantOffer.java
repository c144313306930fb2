// Stand-in for Minecraft's MerchantOffer: one trade with its limits.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/**
 * Keeps no use count, second cost or demand, so an offer here never runs out.
 */
public class MerchantOffer {
    private final ItemCost baseCostA;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getBaseCostA() {
        return baseCostA.itemStack();
    }

    public ItemStack getResult() {
        return result;
    }

    @Override
    public String toString() {
        return getBaseCostA() + " -> " + result + " (max " + maxUses + ", xp " + xp + ", x" + priceMultiplier + ")";
    }
}
