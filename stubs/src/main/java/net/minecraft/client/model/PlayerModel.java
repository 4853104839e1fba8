// Stand-in of Minecraft's PlayerModel (with HumanoidModel's parts): setupAnim sets what vanilla sets each frame and leaves x offsets and body zRot alone.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> {
    public final ModelPart head = new ModelPart(0.0F, 0.0F, 0.0F);
    public final ModelPart hat = new ModelPart(0.0F, 0.0F, 0.0F);
    public final ModelPart body = new ModelPart(0.0F, 0.0F, 0.0F);
    public final ModelPart rightArm = new ModelPart(-5.0F, 2.0F, 0.0F);
    public final ModelPart leftArm = new ModelPart(5.0F, 2.0F, 0.0F);
    public final ModelPart rightLeg = new ModelPart(-1.9F, 12.0F, 0.0F);
    public final ModelPart leftLeg = new ModelPart(1.9F, 12.0F, 0.0F);
    public final ModelPart jacket = new ModelPart(0.0F, 0.0F, 0.0F);
    public final ModelPart rightSleeve = new ModelPart(-5.0F, 2.0F, 0.0F);
    public final ModelPart leftSleeve = new ModelPart(5.0F, 2.0F, 0.0F);
    public final ModelPart rightPants = new ModelPart(-1.9F, 12.0F, 0.0F);
    public final ModelPart leftPants = new ModelPart(1.9F, 12.0F, 0.0F);
    /** Set by the renderer from the entity before setupAnim. */
    public boolean crouching;

    /**
     * ageInTicks is ignored and arm zRot is zeroed, so arms never idle-bob as in vanilla; arm
     * poses, riding, swimming and the attack swing are also left out.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        body.yRot = 0.0F;
        float swing = limbSwing * 0.6662F;
        rightArm.xRot = Mth.cos(swing + (float) Math.PI) * limbSwingAmount;
        leftArm.xRot = Mth.cos(swing) * limbSwingAmount;
        rightArm.zRot = 0.0F;
        leftArm.zRot = 0.0F;
        rightLeg.xRot = Mth.cos(swing) * 1.4F * limbSwingAmount;
        leftLeg.xRot = Mth.cos(swing + (float) Math.PI) * 1.4F * limbSwingAmount;
        rightLeg.zRot = 0.0F;
        leftLeg.zRot = 0.0F;
        body.xRot = crouching ? 0.5F : 0.0F;
        body.y = crouching ? 3.2F : 0.0F;
        head.y = crouching ? 4.2F : 0.0F;
        rightArm.y = crouching ? 5.2F : 2.0F;
        leftArm.y = rightArm.y;
        rightLeg.y = crouching ? 12.2F : 12.0F;
        leftLeg.y = rightLeg.y;
        rightLeg.z = crouching ? 4.0F : 0.1F;
        leftLeg.z = rightLeg.z;
        hat.copyFrom(head);
        jacket.copyFrom(body);
        rightSleeve.copyFrom(rightArm);
        leftSleeve.copyFrom(leftArm);
        rightPants.copyFrom(rightLeg);
        leftPants.copyFrom(leftLeg);
    }
}
