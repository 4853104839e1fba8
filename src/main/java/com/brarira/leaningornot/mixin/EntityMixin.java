/*
 * Adds three lean offset channels to Entity. Collision offsets move the bounding box, view offsets
 * move eye positions, and render offsets are kept for rendering. Setters clamp the collision
 * offset against blocks and entity shapes, scale the render offset to match, and rebuild the box.
 * At each tick start the current view and render offsets are copied to the previous fields, so the
 * partial-tick getters interpolate from that snapshot. A flag set around isInWall removes the view
 * offset from the plain eye position during the wall check. Only players get clamping, box
 * shifting and eye offsets.
 */
package com.brarira.leaningornot.mixin;

import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Provides the lean offsets for players.
 *
 * The collision offset shifts the player's bounding box, clamped so it does not move into blocks or
 * entities. The view offset is added to the player's eye positions, except while vanilla checks
 * whether the player is inside a wall. The render offset is stored for rendering.
 */
@Mixin(Entity.class)
public abstract class EntityMixin {
    @Shadow
    protected abstract AABB makeBoundingBox();

    @Shadow
    public abstract void setBoundingBox(AABB boundingBox);

    /**
     * The box is shrunk by this amount before free-space checks, so faces that only touch a block
     * do not count as collisions.
     */
    @Unique
    private static final double LEAN_COLLISION_EPSILON = 1.0e-7;

    /**
     * Sixteen halvings narrow the free fraction to 1/65536 of the allowed movement; for 0.3 blocks
     * of movement that is about 4.6e-6 blocks.
     */
    @Unique
    private static final int LEAN_COLLISION_SEARCH_STEPS = 16;

    @Unique
    private Vec3 lon$collisionOffset = Vec3.ZERO;

    @Unique
    private Vec3 lon$viewOffset = Vec3.ZERO;

    @Unique
    private boolean lon$evaluatingWall = false;

    @Unique
    private Vec3 lon$previousViewOffset = Vec3.ZERO;

    @Unique
    private Vec3 lon$renderOffset = Vec3.ZERO;

    @Unique
    private Vec3 lon$previousRenderOffset = Vec3.ZERO;

    @Inject(method = "tick", at = @At("HEAD"))
    private void lon$rememberPreviousOffsets(CallbackInfo ci) {
        // The snapshot is taken before the tick runs, so offsets set during this tick interpolate
        // from the values held at its start.
        this.lon$previousViewOffset = this.lon$viewOffset;
        this.lon$previousRenderOffset = this.lon$renderOffset;
    }

    @Inject(method = "setPos(DDD)V", at = @At("TAIL"))
    private void lon$restoreCollisionOffset(double x, double y, double z, CallbackInfo ci) {
        // Vanilla setPos rebuilds the box from the new position, which drops the lean shift, so
        // the collision offset is applied again here.
        this.lon$rebuildCollisionBox();
    }

    /**
     * Uses the same offset for the collision, view and render channels.
     */
    @Unique
    public void lon$setHitboxOffset(Vec3 offset) {
        this.lon$setLeanOffsets(offset, offset, offset);
    }

    @Unique
    public void lon$setLeanOffsets(Vec3 viewOffset, Vec3 renderOffset) {
        // The render offset is also passed as the collision offset. Clamping then gives a render
        // scale of 1 for a horizontal offset, so the render offset ends up equal to the clamped
        // collision offset.
        this.lon$setLeanOffsets(renderOffset, viewOffset, renderOffset);
    }

    @Unique
    public void lon$setLeanOffsets(Vec3 collisionOffset, Vec3 viewOffset, Vec3 renderOffset) {
        Vec3 requestedCollisionOffset = collisionOffset == null ? Vec3.ZERO : collisionOffset;
        // The clamp compares the request with the old lon$collisionOffset, so it must run before
        // the field is overwritten.
        this.lon$collisionOffset = this.lon$clampCollisionOffset(requestedCollisionOffset);
        this.lon$viewOffset = viewOffset == null ? Vec3.ZERO : viewOffset;
        // The raw request is passed in because the scale is measured against it; the clamped value
        // is then read from the field set just above.
        this.lon$renderOffset = this.lon$clampRenderOffset(requestedCollisionOffset, renderOffset);
        this.lon$rebuildCollisionBox();
    }

    @Unique
    public Vec3 lon$getHitboxOffset() {
        return this.lon$collisionOffset;
    }

    @Unique
    public Vec3 lon$getViewOffset() {
        return this.lon$viewOffset;
    }

    /** Interpolates the view offset between the previous and the current tick. */
    @Unique
    public Vec3 lon$getViewOffset(float partialTick) {
        double alpha = Mth.clamp(partialTick, 0.0, 1.0);
        // For example, a previous offset of (0,0,0), a current offset of (0.4,0,0) and a
        // partialTick of 0.25 give (0.1,0,0).
        return this.lon$previousViewOffset.lerp(this.lon$viewOffset, alpha);
    }

    @Unique
    public void lon$setViewOffsetImmediate(Vec3 viewOffset) {
        Vec3 safeViewOffset = viewOffset == null ? Vec3.ZERO : viewOffset;
        this.lon$viewOffset = safeViewOffset;
        // Setting both fields to the same value makes the partial-tick getter return it at any
        // partial tick, so the change does not animate.
        this.lon$previousViewOffset = safeViewOffset;
    }

    @Unique
    public Vec3 lon$getRenderOffset() {
        return this.lon$renderOffset;
    }

    @Unique
    public Vec3 lon$getRenderOffset(float partialTick) {
        double alpha = Mth.clamp(partialTick, 0.0, 1.0);
        return this.lon$previousRenderOffset.lerp(this.lon$renderOffset, alpha);
    }

    /**
     * Limits the requested collision offset to how far the bounding box can move from the current
     * offset without colliding.
     */
    @Unique
    private Vec3 lon$clampCollisionOffset(Vec3 requestedOffset) {
        Entity entity = (Entity) (Object) this;
        if (!(entity instanceof Player) || entity.noPhysics) {
            return requestedOffset;
        }

        // Only the change from the current offset is tested, because the current box is already
        // shifted by the current offset.
        Vec3 movement = requestedOffset.subtract(this.lon$collisionOffset);
        if (movement.horizontalDistanceSqr() <= 1.0e-10) {
            return requestedOffset;
        }

        AABB collisionBox = entity.getBoundingBox();
        List<VoxelShape> entityCollisions = entity.level().getEntityCollisions(
                entity,
                collisionBox.expandTowards(movement)
        );
        // Vanilla collision shortens the movement against block shapes and the entity shapes
        // gathered along the swept box.
        Vec3 allowedMovement = Entity.collideBoundingBox(
                entity,
                movement,
                collisionBox,
                entity.level(),
                entityCollisions
        );
        // The shortened movement is rechecked with the deflated box; if it is free, it is used
        // directly and the search is skipped.
        if (this.lon$isCollisionFree(entity, collisionBox.move(allowedMovement))) {
            return this.lon$collisionOffset.add(allowedMovement);
        }

        // Binary search for the largest collision-free fraction of the allowed movement.
        double low = 0.0;
        double high = 1.0;
        for (int step = 0; step < LEAN_COLLISION_SEARCH_STEPS; ++step) {
            double middle = (low + high) * 0.5;
            AABB candidate = collisionBox.move(allowedMovement.scale(middle));
            if (this.lon$isCollisionFree(entity, candidate)) {
                // low only changes to fractions that passed the check; otherwise it stays 0, which
                // means no movement.
                low = middle;
            } else {
                high = middle;
            }
        }

        Vec3 verifiedMovement = allowedMovement.scale(low);
        return this.lon$collisionOffset.add(verifiedMovement);
    }

    @Unique
    private boolean lon$isCollisionFree(Entity entity, AABB box) {
        return entity.level().noCollision(entity, box.deflate(LEAN_COLLISION_EPSILON));
    }

    /**
     * Scales the clamped collision offset by the render offset's share of the requested collision
     * offset.
     */
    @Unique
    private Vec3 lon$clampRenderOffset(Vec3 requestedCollisionOffset, Vec3 requestedRenderOffset) {
        if (requestedRenderOffset == null) {
            return Vec3.ZERO;
        }
        double requestedLengthSqr = requestedCollisionOffset.horizontalDistanceSqr();
        if (requestedLengthSqr <= 1.0e-10) {
            return requestedRenderOffset;
        }

        // For example, a requested collision offset of (0.4,0,0) and a render offset of (0.2,0,0)
        // give 0.08 / 0.16 = 0.5. If the collision offset is clamped to (0.3,0,0), the render
        // offset becomes (0.15,0,0).
        double renderScale = requestedRenderOffset.dot(requestedCollisionOffset) / requestedLengthSqr;
        return this.lon$collisionOffset.scale(renderScale);
    }

    @Unique
    private void lon$rebuildCollisionBox() {
        Entity entity = (Entity) (Object) this;
        if (!(entity instanceof Player) || this.lon$collisionOffset == null) {
            return;
        }
        // makeBoundingBox gives the unshifted box at the current position, so the offset is added
        // once rather than on top of an earlier shift.
        this.setBoundingBox(this.makeBoundingBox().move(this.lon$collisionOffset));
    }

    // Adds the view offset to the current eye position, except while the wall check runs.
    @Inject(method = "getEyePosition()Lnet/minecraft/world/phys/Vec3;", at = @At("RETURN"), cancellable = true)
    private void lon$offsetCurrentEyePosition(CallbackInfoReturnable<Vec3> cir) {
        Entity entity = (Entity) (Object) this;
        // The evaluatingWall flag makes the wall check use the unshifted eye.
        if (!(entity instanceof Player) || this.lon$evaluatingWall || this.lon$viewOffset.lengthSqr() <= 1.0e-10) {
            return;
        }

        cir.setReturnValue(cir.getReturnValue().add(this.lon$viewOffset));
    }

    @Inject(method = "isInWall", at = @At("HEAD"))
    private void lon$suppressLeanForWallCheck(CallbackInfoReturnable<Boolean> cir) {
        // This flag and the reset in the RETURN handler bracket the wall check, so plain
        // eye-position calls made inside it return the vanilla position.
        this.lon$evaluatingWall = true;
    }

    @Inject(method = "isInWall", at = @At("RETURN"))
    private void lon$restoreLeanAfterWallCheck(CallbackInfoReturnable<Boolean> cir) {
        this.lon$evaluatingWall = false;
    }

    // Adds the interpolated view offset to interpolated eye positions.
    @Inject(method = "getEyePosition(F)Lnet/minecraft/world/phys/Vec3;", at = @At("RETURN"), cancellable = true)
    private void lon$offsetInterpolatedEyePosition(float partialTick, CallbackInfoReturnable<Vec3> cir) {
        Entity entity = (Entity) (Object) this;
        if (!(entity instanceof Player)) {
            return;
        }

        // The interpolated value is used here instead of the current one, and the wall-check flag
        // is not consulted.
        Vec3 offset = this.lon$getViewOffset(partialTick);
        if (offset.lengthSqr() <= 1.0e-10) {
            return;
        }

        cir.setReturnValue(cir.getReturnValue().add(offset));
    }
}
