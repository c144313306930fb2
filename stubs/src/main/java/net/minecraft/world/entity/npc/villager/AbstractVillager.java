// Stand-in for Minecraft's AbstractVillager: the offer list, made once on the server, and the
// 8-slot inventory.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends Mob {
    private final SimpleContainer inventory = new SimpleContainer(8);
    private MerchantOffers offers;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /** The list is assigned before updateTrades runs, so trades added there see it. */
    public MerchantOffers getOffers() {
        if (offers == null && level() instanceof ServerLevel serverLevel) {
            offers = new MerchantOffers();
            updateTrades(serverLevel);
        }
        return offers;
    }

    protected abstract void updateTrades(ServerLevel level);

    public SimpleContainer getInventory() {
        return inventory;
    }
}
