// Stand-in for Minecraft's Mob: a tick runs the AI step, then the navigation's step or free
// movement. The game's brain and goals are not rebuilt.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    private boolean persistenceRequired;

    protected Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        tickCount++;
        if (level() instanceof ServerLevel serverLevel) customServerAiStep(serverLevel);
        if (getVehicle() == null && !navigation.tick()) move();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        return groupData;
    }
}
