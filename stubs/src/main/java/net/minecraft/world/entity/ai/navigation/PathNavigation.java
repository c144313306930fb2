// Stand-in for Minecraft's PathNavigation: no path finding; the mob walks straight toward its
// target, a step a tick, until it arrives.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    /** Blocks a tick at speed 1. */
    private static final double BASE_STEP = 0.1;

    private final Mob mob;
    private Entity targetEntity;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.target = null;
        this.speed = speed;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    private void stop() {
        target = null;
        targetEntity = null;
    }

    /** Takes one step; false when there is nothing to walk to. */
    public boolean tick() {
        Vec3 goal = targetEntity != null ? targetEntity.position() : target;
        if (goal == null) return false;
        Vec3 toGoal = goal.subtract(mob.position());
        double step = BASE_STEP * speed;
        if (toGoal.length() <= step) {
            mob.setPos(goal.x, goal.y, goal.z);
            stop();
        } else {
            Vec3 next = mob.position().add(toGoal.normalize().scale(step));
            mob.setPos(next.x, next.y, next.z);
        }
        return true;
    }
}
