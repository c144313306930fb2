// Stand-in for Minecraft's VillagerData: profession and merchant level (1 to 5).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

/**
 * Unlike the game's, no villager type is held.
 */
public record VillagerData(Holder<VillagerProfession> profession, int level) {
    public VillagerData withProfession(Holder<VillagerProfession> newProfession) {
        return new VillagerData(newProfession, level);
    }

    public VillagerData withLevel(int newLevel) {
        return new VillagerData(profession, newLevel);
    }
}
