// Stand-in for Minecraft's Level: what entities see of the world they are in.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public abstract <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);

    public abstract void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);

    public abstract RandomSource getRandom();
}
