// Stand-in of Minecraft's Entity: position, box, eye, flags and block collision, as vanilla computes them.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private int id = ENTITY_COUNTER.incrementAndGet();
    private final Level level;
    private Vec3 position = Vec3.ZERO;
    public double xo;
    public double yo;
    public double zo;
    private AABB bb;
    public boolean noPhysics;
    private boolean onGround;
    private boolean sprinting;
    private Pose pose = Pose.STANDING;
    private float yRot;

    protected Entity(Level level) {
        this.level = level;
        this.bb = makeBoundingBox();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Level level() {
        return level;
    }

    /**
     * Only records the previous position; vanilla's tick also runs base-tick work such as fire and
     * fluid checks.
     */
    public void tick() {
        xo = getX();
        yo = getY();
        zo = getZ();
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    /**
     * Every entity, projectiles included, gets a player's standing or crouching eye height;
     * vanilla takes it from each type's dimensions and pose.
     */
    public float getEyeHeight() {
        return pose == Pose.CROUCHING ? 1.27F : 1.62F;
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()) + getEyeHeight(),
                Mth.lerp(partialTick, zo, getZ()));
    }

    public float getBbWidth() {
        return 0.6F;
    }

    /**
     * Player size for every entity and only two poses; vanilla sizes the box by type and pose.
     */
    protected AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0D;
        double height = pose == Pose.CROUCHING ? 1.5D : 1.8D;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + height, getZ() + half);
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    /** True when a small box at the eye overlaps a solid block, as vanilla's suffocation check. */
    public boolean isInWall() {
        if (noPhysics) {
            return false;
        }
        float size = getBbWidth() * 0.8F;
        AABB eyeBox = AABB.ofSize(getEyePosition(), size, 1.0E-6D, size);
        return level.getBlockCollisions(this, eyeBox).stream().anyMatch(shape -> shape.bounds().intersects(eyeBox));
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        setPos(getX(), getY(), getZ());
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The part of movement that box can make against the level's blocks and the given shapes: y, then the larger of x and z first. */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> shapes) {
        // Leaves out vanilla's world border shape, and collide below treats each shape as its
        // bounds box rather than its voxel parts.
        List<VoxelShape> all = new ArrayList<>(shapes);
        all.addAll(level.getBlockCollisions(entity, box.expandTowards(movement)));
        double[] move = {movement.x, movement.y, movement.z};
        int[] order = Math.abs(move[0]) < Math.abs(move[2]) ? new int[] {1, 2, 0} : new int[] {1, 0, 2};
        for (int axis : order) {
            move[axis] = collide(axis, box, all, move[axis]);
            box = box.move(axis == 0 ? move[0] : 0, axis == 1 ? move[1] : 0, axis == 2 ? move[2] : 0);
        }
        return new Vec3(move[0], move[1], move[2]);
    }

    private static double collide(int axis, AABB box, List<VoxelShape> shapes, double distance) {
        for (VoxelShape shape : shapes) {
            AABB s = shape.bounds();
            boolean overlaps = true;
            for (int other = 0; other < 3; other++) {
                if (other != axis && (box.max(other) <= s.min(other) + 1.0E-7 || box.min(other) >= s.max(other) - 1.0E-7)) {
                    overlaps = false;
                }
            }
            if (!overlaps) {
                continue;
            }
            if (distance > 0 && box.max(axis) <= s.min(axis) + 1.0E-7) {
                distance = Math.min(distance, s.min(axis) - box.max(axis));
            } else if (distance < 0 && box.min(axis) >= s.max(axis) - 1.0E-7) {
                distance = Math.max(distance, s.max(axis) - box.min(axis));
            }
        }
        return distance;
    }
}
