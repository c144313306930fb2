// Stand-in for Minecraft's VillagerProfession: the professions the mod names, and none.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Unlike the game's, a profession holds only a name: no job site, wanted items or work sound.
 */
public record VillagerProfession(Identifier name) {
    public static final ResourceKey<VillagerProfession> NONE = register("none");
    public static final ResourceKey<VillagerProfession> FISHERMAN = register("fisherman");
    public static final ResourceKey<VillagerProfession> CARTOGRAPHER = register("cartographer");

    private static ResourceKey<VillagerProfession> register(String name) {
        ResourceKey<VillagerProfession> key = ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, key, new VillagerProfession(key.location()));
        return key;
    }
}
