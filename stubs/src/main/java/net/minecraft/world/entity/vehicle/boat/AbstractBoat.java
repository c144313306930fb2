// Stand-in for Minecraft's AbstractBoat: takes two riders, floats with its bottom just under the
// water's surface and moves only through water, or air above water, stopping against anything else.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractBoat extends Entity {
    private static final double DRAG = 0.9;
    private static final double SINK = 0.1;
    private boolean leftPaddle;
    private boolean rightPaddle;

    protected AbstractBoat(EntityType<? extends AbstractBoat> type, Level level) {
        super(type, level);
    }

    public void setPaddleState(boolean left, boolean right) {
        leftPaddle = left;
        rightPaddle = right;
    }

    @Override
    protected int getMaxPassengers() {
        return 2;
    }

    @Override
    protected void move() {
        Vec3 delta = getDeltaMovement();
        double dx = isFree(getX() + delta.x, getY(), getZ()) ? delta.x : 0.0;
        double dz = isFree(getX() + dx, getY(), getZ() + delta.z) ? delta.z : 0.0;
        // The height snaps straight to the water level on each move, with no gravity or bobbing as
        // in the game.
        setPos(getX() + dx, floatingHeight(), getZ() + dz);
        setDeltaMovement(new Vec3(dx * DRAG, 0.0, dz * DRAG));
    }

    private double floatingHeight() {
        BlockPos pos = blockPosition();
        if (!isWater(pos)) {
            // Off water, the boat keeps its height and does not fall, unlike the game's boat.
            if (!isWater(pos.below())) return getY();
            pos = pos.below();
        }
        while (isWater(pos.above())) pos = pos.above();
        return pos.getY() + 1 - SINK;
    }

    private boolean isWater(BlockPos pos) {
        return level().getFluidState(pos).is(FluidTags.WATER);
    }

    /** Every column under the boat's box must be water, or air over water. */
    @Override
    protected boolean isFree(double x, double y, double z) {
        AABB box = getBoundingBox();
        double half = (box.maxX - box.minX) / 2.0;
        for (double cx : new double[]{x - half, x + half}) {
            for (double cz : new double[]{z - half, z + half}) {
                BlockPos pos = BlockPos.containing(cx, y, cz);
                if (!isWater(pos) && !(level().getBlockState(pos).isAir() && isWater(pos.below()))) return false;
            }
        }
        return true;
    }
}
