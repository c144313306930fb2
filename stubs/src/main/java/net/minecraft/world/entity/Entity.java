// Stand-in for Minecraft's Entity: position, motion, riding and tags, with plain movement: an
// entity moves by its delta movement, slowed by drag, falls in air, floats in water and is
// stopped by solid blocks.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private final Level level;
    private final RandomSource random;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private Entity vehicle;
    public int tickCount;
    public boolean needsSync;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Seeded from the level's random here, so runs repeat, whereas the game gives each entity
        // an unseeded source.
        this.random = RandomSource.create(level.getRandom().nextLong());
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * The game's base tick moves nothing, leaving movement to subclasses; here it moves every
     * entity that is not riding.
     */
    public void tick() {
        tickCount++;
        if (vehicle == null) move();
    }

    /** One tick of free movement; the passengers go along. */
    protected void move() {
        boolean inWater = isInWater();
        double dy;
        if (inWater) {
            // Afloat: rises while the water goes on above the feet, else keeps its height.
            dy = level.getFluidState(blockPosition().above()).is(FluidTags.WATER) ? 0.04 : 0.0;
        } else {
            dy = deltaMovement.y - 0.08;
        }
        double dx = isFree(x + deltaMovement.x, y, z) ? deltaMovement.x : 0.0;
        double dz = isFree(x + dx, y, z + deltaMovement.z) ? deltaMovement.z : 0.0;
        double newY = y + dy;
        if (!isFree(x + dx, newY, z + dz)) {
            newY = dy < 0 ? Math.floor(newY) + 1 : y;
            dy = 0;
        }
        setPos(x + dx, newY, z + dz);
        double drag = inWater ? 0.8 : 0.91;
        deltaMovement = new Vec3(dx * drag, dy, dz * drag);
    }

    /**
     * Tests one point against a block's shape, whereas the game collides the entity's whole box.
     */
    protected boolean isFree(double px, double py, double pz) {
        BlockPos pos = BlockPos.containing(px, py, pz);
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    protected void positionPassengers() {
        // Passengers sit exactly at the vehicle's position here, whereas the game offsets them by
        // attachment points.
        for (Entity passenger : passengers) passenger.setPos(x, y, z);
    }

    public boolean isInWater() {
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        positionPassengers();
    }

    public AABB getBoundingBox() {
        double half = type.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** Entities without a head ignore this. */
    public void setYHeadRot(float yHeadRot) {
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    /** The stand-in removes no entity. */
    public boolean isRemoved() {
        return false;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    protected int getMaxPassengers() {
        return 1;
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false, true);
    }

    /** A full vehicle refuses, forced or not. */
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
        if (vehicle == this || vehicle == this.vehicle) return false;
        if (vehicle.passengers.size() >= vehicle.getMaxPassengers()) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionPassengers();
        return true;
    }

    private void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public Set<String> entityTags() {
        return tags;
    }
}
