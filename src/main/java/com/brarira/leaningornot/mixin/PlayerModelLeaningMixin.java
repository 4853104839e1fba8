/*
 * Bends a third-person player model into a sideways lean after vanilla animation has posed it. At
 * the tail of setupAnim it saves the base values, rolls the torso and swings the head and arms
 * around the body pivot, and shifts the upper body and legs sideways. It then rolls the leg on the
 * leaning side, lowers the upper body and copies each base part onto its outer layer. At the head
 * of the next setupAnim call the saved values are written back. The lon$poseApplied flag links the
 * two injections, so only a pose that was actually saved gets restored.
 */
package com.brarira.leaningornot.mixin;

import com.brarira.leaningornot.client.ClientLeaningData;
import com.brarira.leaningornot.config.LeaningOrNotConfig;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelLeaningMixin<T extends LivingEntity> {

    /**
     * Lean angle, in degrees, that gives a pose scale of 1, where the torso rolls
     * TORSO_ROLL_AT_FULL_POSE degrees, shifts UPPER_BODY_X_OFFSET_AT_FULL_POSE model pixels and
     * the bent leg rolls LEG_ROLL_AT_FULL_POSE degrees.
     */
    private static final float CAMERA_ANGLE_AT_FULL_POSE = 30.0F;
    private static final float TORSO_ROLL_AT_FULL_POSE = -30.0F;
    private static final float LEG_ROLL_AT_FULL_POSE = 20.0F;
    private static final float UPPER_BODY_X_OFFSET_AT_FULL_POSE = 3.2F;
    /**
     * Lever arm used to find where the hips sit under a rolled torso; LEG_HEIGHT is used for the
     * crouching ground check.
     */
    private static final float TORSO_HEIGHT = 12.0F;
    private static final float LEG_HEIGHT = 12.0F;
    // Vanilla player legs are 4 pixels wide.
    private static final float LEG_HALF_WIDTH = 2.0F;

    /**
     * True between lon$rememberBasePose and the next restore; the fields below hold the values
     * captured at that save.
     */
    @Unique private boolean lon$poseApplied;
    @Unique private float lon$bodyX;
    @Unique private float lon$bodyZRot;
    @Unique private float lon$headX;
    @Unique private float lon$headY;
    @Unique private float lon$headZRot;
    @Unique private float lon$rightArmX;
    @Unique private float lon$rightArmY;
    @Unique private float lon$rightArmZRot;
    @Unique private float lon$leftArmX;
    @Unique private float lon$leftArmY;
    @Unique private float lon$leftArmZRot;
    @Unique private float lon$rightLegX;
    @Unique private float lon$rightLegY;
    @Unique private float lon$leftLegX;
    @Unique private float lon$leftLegY;

    /**
     * Runs before vanilla animation; the flag is cleared so a later call with no new lean does not
     * write stale values over the fresh pose.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("HEAD"))
    private void lon$restoreBasePose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!lon$poseApplied) {
            return;
        }

        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        model.body.x = lon$bodyX;
        model.body.zRot = lon$bodyZRot;
        model.head.x = lon$headX;
        model.head.y = lon$headY;
        model.head.zRot = lon$headZRot;
        model.rightArm.x = lon$rightArmX;
        model.rightArm.y = lon$rightArmY;
        model.rightArm.zRot = lon$rightArmZRot;
        model.leftArm.x = lon$leftArmX;
        model.leftArm.y = lon$leftArmY;
        model.leftArm.zRot = lon$leftArmZRot;
        model.rightLeg.x = lon$rightLegX;
        model.rightLeg.y = lon$rightLegY;
        model.leftLeg.x = lon$leftLegX;
        model.leftLeg.y = lon$leftLegY;
        lon$poseApplied = false;
    }

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void lon$applyDynamicLean(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        // The local player's own model is left unleaned while the camera is first person.
        if (player == Minecraft.getInstance().player
                && Minecraft.getInstance().options.getCameraType() == CameraType.FIRST_PERSON) {
            return;
        }

        float leanAngle = ClientLeaningData.getRenderLeanAngle(player);
        // Near-zero angles skip the save too, so the flag stays false and the next restore does
        // nothing.
        if (Math.abs(leanAngle) < 0.001F) {
            return;
        }
        // Example: lean 15 gives poseScale 0.5, so the torso rolls -15 degrees and shifts -1.6
        // pixels; lean 90 would give 3 but is clamped to 2, capping the roll at 60 degrees.
        float poseScale = Mth.clamp(leanAngle / CAMERA_ANGLE_AT_FULL_POSE, -2.0F, 2.0F);

        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        float upperBodyRoll = TORSO_ROLL_AT_FULL_POSE * Mth.DEG_TO_RAD * poseScale;
        float upperBodyOffsetX = -UPPER_BODY_X_OFFSET_AT_FULL_POSE * poseScale;
        float legFollowLimit = LeaningOrNotConfig.COMMON.thirdPersonLegFollowAngle.get().floatValue();
        // Legs use the lean capped by the config limit. Example: limit 10, lean 25 gives
        // legPoseScale 0.333, a -10 degree roll and a -1.067 offset; legOffsetX = -1.067 -
        // sin(-10°)*12 ≈ -1.067 + 2.084 ≈ 1.017, so the legs move against the upper body to stay
        // under the rolled hips.
        float limitedLegAngle = Mth.clamp(leanAngle, -legFollowLimit, legFollowLimit);
        float legPoseScale = limitedLegAngle / CAMERA_ANGLE_AT_FULL_POSE;
        float limitedBodyRoll = TORSO_ROLL_AT_FULL_POSE * Mth.DEG_TO_RAD * legPoseScale;
        float limitedUpperBodyOffsetX = -UPPER_BODY_X_OFFSET_AT_FULL_POSE * legPoseScale;
        float legOffsetX = limitedUpperBodyOffsetX - Mth.sin(limitedBodyRoll) * TORSO_HEIGHT;

        // The drop is looked up with the full, uncapped lean angle.
        float upperBodyDrop = ClientLeaningData.getUpperBodyDropPixels(player, leanAngle);
        // Must come before any change so the restore brings back the vanilla values.
        lon$rememberBasePose(model);
        model.body.zRot += upperBodyRoll;

        // Head and arms orbit the body pivot, so they follow the rolled torso instead of only
        // turning in place.
        lon$rotateAttachedPart(model.head, model.body, upperBodyRoll);
        lon$rotateAttachedPart(model.rightArm, model.body, upperBodyRoll);
        lon$rotateAttachedPart(model.leftArm, model.body, upperBodyRoll);

        // Applied after the rotations so the attached parts keep their rotated offsets from the
        // body.
        lon$translateBody(model, upperBodyOffsetX, legOffsetX);

        // Use the smaller leg angle to soften the crouch and prevent an excessive bend
        if (leanAngle > 0.0F) {
            // A positive lean bends the right leg; the left leg is set back to its saved height.
            model.rightLeg.zRot += LEG_ROLL_AT_FULL_POSE * Mth.DEG_TO_RAD * legPoseScale;
            lon$protectCrouchingLegFromGround(model.rightLeg, model);
            lon$keepOpposingLegGrounded(model.leftLeg, model);
        } else {
            // Here legPoseScale is negative, so the left leg rolls the other way.
            model.leftLeg.zRot += LEG_ROLL_AT_FULL_POSE * Mth.DEG_TO_RAD * legPoseScale;
            lon$protectCrouchingLegFromGround(model.leftLeg, model);
            lon$keepOpposingLegGrounded(model.rightLeg, model);
        }
        lon$lowerUpperBody(model, upperBodyDrop);

        // Outer skin layers copy their base parts only after every change, so they match the final
        // pose.
        model.hat.copyFrom(model.head);
        model.jacket.copyFrom(model.body);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightPants.copyFrom(model.rightLeg);
        model.leftPants.copyFrom(model.leftLeg);
    }

    /**
     * The flag is set last, once all the values have been captured.
     */
    @Unique
    private void lon$rememberBasePose(PlayerModel<?> model) {
        lon$bodyX = model.body.x;
        lon$bodyZRot = model.body.zRot;
        lon$headX = model.head.x;
        lon$headY = model.head.y;
        lon$headZRot = model.head.zRot;
        lon$rightArmX = model.rightArm.x;
        lon$rightArmY = model.rightArm.y;
        lon$rightArmZRot = model.rightArm.zRot;
        lon$leftArmX = model.leftArm.x;
        lon$leftArmY = model.leftArm.y;
        lon$leftArmZRot = model.leftArm.zRot;
        lon$rightLegX = model.rightLeg.x;
        lon$rightLegY = model.rightLeg.y;
        lon$leftLegX = model.leftLeg.x;
        lon$leftLegY = model.leftLeg.y;
        lon$poseApplied = true;
    }

    // Leaning the upper body horizontally requires also moving the base
    // to keep the hips below the torso
    @Unique
    private void lon$translateBody(PlayerModel<?> model, float upperBodyOffsetX, float legOffsetX) {
        model.body.x += upperBodyOffsetX;
        model.head.x += upperBodyOffsetX;
        model.rightArm.x += upperBodyOffsetX;
        model.leftArm.x += upperBodyOffsetX;
        model.rightLeg.x += legOffsetX;
        model.leftLeg.x += legOffsetX;
    }

    // Lowers the torso, head and arms by the given number of pixels.
    @Unique
    private void lon$lowerUpperBody(PlayerModel<?> model, float drop) {
        model.body.y += drop;
        model.head.y += drop;
        model.rightArm.y += drop;
        model.leftArm.y += drop;
    }

    // Prevent legs from floating while leaning in third person by ensuring that the opposing leg is grounded.
    @Unique
    private void lon$keepOpposingLegGrounded(ModelPart leg, PlayerModel<?> model) {
        // The leg is identified by reference, and only its saved height is restored; its x shift
        // and roll remain.
        boolean rightLeg = leg == model.rightLeg;
        float baseLegY = rightLeg ? lon$rightLegY : lon$leftLegY;
        leg.y = baseLegY;
    }

    // While crouching, raises the rolled leg so its lowest corner doesn't sink below the ground.
    @Unique
    private void lon$protectCrouchingLegFromGround(ModelPart leg, PlayerModel<?> model) {
        // Only crouching poses are corrected. Example: zRot 10° gives 0.985*12 + 0.174*2 ≈ 12.165,
        // so the leg is raised about 0.165 pixels; at larger rolls such as 40° the cosine term
        // drops below 12 and nothing changes.
        if (!model.crouching) {
            return;
        }

        float sin = Math.abs(Mth.sin(leg.zRot));
        float cos = Math.abs(Mth.cos(leg.zRot));
        float rotatedLowestPoint = cos * LEG_HEIGHT + sin * LEG_HALF_WIDTH;
        float groundPenetration = Math.max(0.0F, rotatedLowestPoint - LEG_HEIGHT);
        leg.y -= groundPenetration;
    }

    /**
     * Rotates the part's pivot about the body pivot in the x/y plane, then adds the same roll to
     * the part. Example: relative (5, 2) with roll -30° moves to (5*0.866 + 2*0.5, -5*0.5 +
     * 2*0.866) ≈ (5.33, -0.77).
     */
    @Unique
    private void lon$rotateAttachedPart(ModelPart part, ModelPart body, float roll) {
        float relativeX = part.x - body.x;
        float relativeY = part.y - body.y;
        float cos = Mth.cos(roll);
        float sin = Mth.sin(roll);

        part.x = body.x + relativeX * cos - relativeY * sin;
        part.y = body.y + relativeX * sin + relativeY * cos;
        part.zRot += roll;
    }
}
