/*
 * Checks the members that mixins add to players: how the eye and camera interpolate the view
 * offset, that the wall check ignores it, how the collision offset is cut at blocks, and how the
 * model and renderer pose a leaning player. A is the local player; remote is B's entity as A's
 * client sees it.
 */
package com.brarira.leaningornot;

import static com.brarira.leaningornot.TestHost.assertVec;
import static com.brarira.leaningornot.TestHost.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.leaningornot.client.ClientLeaningData;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LeanMixinsTest {
    private MinecraftServer server;
    private ServerPlayer a;
    private Minecraft client;
    private AbstractClientPlayer remote;
    private final PlayerModel<AbstractClientPlayer> model = new PlayerModel<>();

    @BeforeEach
    void start() throws Exception {
        TestHost.boot("", "");
        server = new MinecraftServer();
        a = server.addPlayer("A", 0.5D, 64.0D, 0.5D, true);
        client = server.getClient(a);
        remote = (AbstractClientPlayer) client.level.getEntity(server.addPlayer("B", 3.5D, 64.0D, 0.5D, false).getId());
    }

    @Test
    void eyeAndCameraCarryTheInterpolatedViewOffset() throws Exception {
        // The arguments are the collision, view and render offsets, in that order. The tick makes
        // the view offset of −0.2 the previous value before the new one is set.
        call(a, "lon$setLeanOffsets", Vec3.ZERO, new Vec3(-0.2D, 0.0D, 0.0D), Vec3.ZERO);
        a.tick();
        call(a, "lon$setLeanOffsets", Vec3.ZERO, new Vec3(-0.4D, -0.1D, 0.0D), Vec3.ZERO);
        // With no partial tick the eye takes the whole new offset: 0.5 − 0.4 = 0.1 and 65.62 − 0.1
        // = 65.52. At 0.5 it lies halfway from −0.2 to −0.4, giving x 0.2 and y 65.57.
        assertVec(0.1D, 65.52D, 0.5D, a.getEyePosition());
        assertVec(0.2D, 65.57D, 0.5D, a.getEyePosition(0.5F));
        Camera camera = new Camera();
        camera.setup(server.overworld(), a, false, false, 0.5F);
        assertVec(0.2D, 65.57D, 0.5D, camera.getPosition());
    }

    @Test
    void wallCheckUsesTheRealEye() throws Exception {
        server.overworld().setSolid(-1, 65, 0, true);
        call(a, "lon$setViewOffsetImmediate", new Vec3(-0.9D, 0.0D, 0.0D));
        // The immediate setter skips interpolation, so the shifted eye at x −0.4 sits inside the
        // block at x −1, yet isInWall stays false. Only a block at the unshifted eye, at x 0.5,
        // counts.
        assertFalse(a.isInWall());
        assertVec(-0.4D, 65.62D, 0.5D, a.getEyePosition());
        server.overworld().setSolid(0, 65, 0, true);
        assertTrue(a.isInWall());
    }

    @Test
    void collisionOffsetIsCutAtWallsAndPassesInOpenSpace() throws Exception {
        call(a, "lon$setLeanOffsets", new Vec3(-0.4D, 0.0D, 0.0D), Vec3.ZERO, Vec3.ZERO);
        assertVec(-0.4D, 0.0D, 0.0D, (Vec3) TestHost.call(a, "lon$getHitboxOffset"));
        // Resets the collision offset so that the next call starts from the unshifted box.
        call(a, "lon$setHitboxOffset", Vec3.ZERO);
        // The player's box spans x 0.2 to 0.8. With a feet-level block ending at x 0, only −0.2 of
        // the −0.4 fits, which leaves minX on the block face.
        server.overworld().setSolid(-1, 64, 0, true);
        call(a, "lon$setLeanOffsets", new Vec3(-0.4D, 0.0D, 0.0D), Vec3.ZERO, Vec3.ZERO);
        assertVec(-0.2D, 0.0D, 0.0D, (Vec3) TestHost.call(a, "lon$getHitboxOffset"));
        assertEquals(0.0D, a.getBoundingBox().minX, 1.0E-6D);
        // A box that already overlaps a block finds no free fraction and stays put.
        server.overworld().setSolid(0, 65, 0, true);
        call(a, "lon$setLeanOffsets", new Vec3(0.2D, 0.0D, 0.0D), Vec3.ZERO, Vec3.ZERO);
        assertVec(-0.2D, 0.0D, 0.0D, (Vec3) TestHost.call(a, "lon$getHitboxOffset"));
    }

    @Test
    void remoteModelLeansTheSameEachFrame() {
        ClientLeaningData.applyLeaningRemote(remote, 30.0F);
        for (int frame = 0; frame < 2; frame++) {
            client.execute(() -> model.setupAnim(remote, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
            // The same values on both frames show that the pose is set, not added, each frame. A
            // right lean turns the body by minus the angle.
            assertEquals(-30.0F * Mth.DEG_TO_RAD, model.body.zRot, 1.0E-5F);
            assertEquals(-3.2F, model.body.x, 1.0E-4F);
            // Legs follow up to thirdPersonLegFollowAngle (20 of 30 degrees).
            assertEquals(20.0F * Mth.DEG_TO_RAD * 20.0F / 30.0F, model.rightLeg.zRot, 1.0E-5F);
            // The drop runs from 2 to 35 degrees up to the 3.2-pixel crouch drop.
            assertEquals(3.2F * 28.0F / 33.0F, model.body.y, 1.0E-4F);
            // The outer layers copy their base parts.
            assertEquals(model.body.zRot, model.jacket.zRot);
            assertEquals(model.rightLeg.x, model.rightPants.x);
            assertEquals(model.head.y, model.hat.y);
        }
        remote.setPose(Pose.CROUCHING);
        // The pose feeds isCrouching in the lean code; the model's own flag is set separately.
        model.crouching = true;
        client.execute(() -> model.setupAnim(remote, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // While crouching, the drop helper returns 0, so body.y is the crouch's 3.2 alone, not a
        // sum of the two.
        assertEquals(3.2F, model.body.y, 1.0E-4F);
        assertTrue(model.rightLeg.y < 12.2F - 0.1F, "crouching leg raised: " + model.rightLeg.y);
    }

    @Test
    void localModelIsLeftAloneInFirstPerson() {
        TestHost.key(client, "lean_right", true);
        // Six ticks at 4 degrees a tick pass the five needed to reach the full 20.
        TestHost.tick(server, 6);
        client.execute(() -> model.setupAnim(client.player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // In first person the local model is not posed; in third-person back view it shows the
        // lean.
        assertEquals(0.0F, model.body.zRot);
        client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        client.execute(() -> model.setupAnim(client.player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        assertEquals(-20.0F * Mth.DEG_TO_RAD, model.body.zRot, 1.0E-5F);
    }

    @Test
    void renderOffsetIsAddedAboveOneHundredthOfABlock() throws Exception {
        PlayerRenderer renderer = new PlayerRenderer();
        call(remote, "lon$setLeanOffsets", Vec3.ZERO, Vec3.ZERO, new Vec3(0.2D, 0.0D, 0.0D));
        remote.setPose(Pose.CROUCHING);
        // The crouch's −0.125 in y stays beside the lean's 0.2 in x.
        assertVec(0.2D, -0.125D, 0.0D, renderer.getRenderOffset(remote, 1.0F));
        call(remote, "lon$setLeanOffsets", Vec3.ZERO, Vec3.ZERO, new Vec3(0.005D, 0.0D, 0.0D));
        // 0.005 is under a hundredth of a block, so only the crouch part remains.
        assertVec(0.0D, -0.125D, 0.0D, renderer.getRenderOffset(remote, 1.0F));
    }
}
