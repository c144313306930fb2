// Stand-in for Minecraft's EntityType: the entities the mod creates, with their sizes.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.level.Level;

/**
 * Only three of the game's entity types exist here.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6F, 1.95F);
    public static final EntityType<Boat> OAK_BOAT = register("oak_boat", Boat::new, 1.375F, 0.5625F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F);

    private final Identifier id;
    private final EntityFactory<T> factory;
    final float width;
    final float height;

    private EntityType(Identifier id, EntityFactory<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, float width, float height) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>(id, factory, width, height));
    }

    public T create(Level level, EntitySpawnReason reason) {
        // The spawn reason is ignored here, and the entity comes from the factory alone.
        return factory.create(this, level);
    }

    @Override
    public String toString() {
        return id.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
