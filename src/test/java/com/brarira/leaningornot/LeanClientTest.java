/*
 * Drives the local player's lean through whole server ticks and reads the angle the client
 * renders: toggle and hold keys, the per-tick speed, Alt incremental lean, the sprint and airborne
 * stops, and the wall probe. Each case boots afresh through leanRight, so the fields point at the
 * newest server.
 */
package com.brarira.leaningornot;

import static com.brarira.leaningornot.TestHost.assertVec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.brarira.leaningornot.client.ClientLeaningData;
import com.brarira.leaningornot.server.ServerLeaningData;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LeanClientTest {
    private MinecraftServer server;
    private ServerPlayer a;
    private Minecraft client;

    /** Boots with the config, then A leans right by a press (held while hold is set) and ticks. */
    private float leanRight(String clientToml, String commonToml, double x, int ticks) throws Exception {
        TestHost.boot(clientToml, commonToml);
        server = new MinecraftServer();
        a = server.addPlayer("A", x, 64.0D, 0.5D, true);
        client = server.getClient(a);
        TestHost.key(client, "lean_right", true);
        // In toggle mode the press must also be released to count as one click. With holdLean the
        // key stays down, so held stays 1 each tick.
        if (!clientToml.contains("holdLean = true")) {
            TestHost.key(client, "lean_right", false);
        }
        return tick(ticks);
    }

    private float tick(int ticks) {
        TestHost.tick(server, ticks);
        return ClientLeaningData.getRenderLeanAngle(client.player);
    }

    @Test
    void togglePressLeansAtTheSpeedAndTellsTheServer() throws Exception {
        // At the default speed of 0.8 the angle moves 5 × 0.8 = 4 degrees a tick, so one tick
        // gives 4 and four more reach the default 20-degree target.
        assertEquals(4.0F, leanRight("", "", 0.5D, 1), 1.0E-4F);
        assertEquals(20.0F, tick(4), 1.0E-4F);
        // The view turns about the hips, r = 1.62 − 0.75 = 0.87 below the eye. Here the player's
        // right is −x, so the eye moves r·sin 20° toward −x and drops r·(1 − cos 20°).
        double shift = 0.87D * Math.sin(Math.toRadians(20.0D));
        Camera camera = new Camera();
        camera.setup(client.level, client.player, false, false, 1.0F);
        assertVec(0.5D - shift, 65.62D - 0.87D * (1 - Math.cos(Math.toRadians(20.0D))), 0.5D, camera.getPosition());
        assertVec(camera.getPosition().x, camera.getPosition().y, 0.5D, client.player.getEyePosition());
        assertEquals(LeanDirection.RIGHT, ServerLeaningData.getDirection(a));
        assertVec(0.5D - shift, 65.62D - 0.87D * (1 - Math.cos(Math.toRadians(20.0D))), 0.5D, a.getEyePosition());
        assertVec(-shift / 2, 0.0D, 0.0D, (Vec3) TestHost.call(a, "lon$getHitboxOffset"));
        // A second click toggles the side back to 0, and five 4-degree steps take 20 down to 0.
        TestHost.key(client, "lean_right", true);
        assertEquals(0.0F, tick(5));
        assertEquals(LeanDirection.NONE, ServerLeaningData.getDirection(a));
    }

    @Test
    void holdLeanEndsOnRelease() throws Exception {
        assertEquals(20.0F, leanRight("[client]\nholdLean = true\n", "", 0.5D, 5), 1.0E-4F);
        TestHost.key(client, "lean_left", true);
        assertEquals(0.0F, tick(5), "both keys cancel");
        TestHost.key(client, "lean_left", false);
        TestHost.key(client, "lean_right", false);
        assertEquals(0.0F, tick(5));
    }

    @Test
    void altIncrementalLeanStopsAtItsAngle() throws Exception {
        leanRight("[client]\nholdLean = true\n", "", 0.5D, 0);
        client.keysDown.add(InputConstants.KEY_LALT);
        // The Alt target starts from the current angle of 0 and climbs 1 degree a tick. That is
        // slower than the 4-degree step, so the angle tracks it up to the 30-degree cap after 30
        // ticks.
        assertEquals(30.0F, tick(45), 1.0E-4F);
        TestHost.key(client, "lean_right", false);
        assertEquals(30.0F, tick(5), 1.0E-4F);
    }

    @Test
    void sprintingAndAirborneEndTheLeanUnlessAllowed() throws Exception {
        leanRight("", "", 0.5D, 5);
        a.setSprinting(true);
        assertEquals(0.0F, tick(5));
        leanRight("", "[leaning]\nallowLeanWhileSprinting = true\n", 0.5D, 5);
        a.setSprinting(true);
        assertEquals(20.0F, tick(5), 1.0E-4F);
        a.setOnGround(false);
        assertEquals(0.0F, tick(5));
    }

    @Test
    void wallProbeLimitsTheLean() throws Exception {
        leanRight("", "", 0.35D, 0);
        server.overworld().setSolid(-1, 65, 0, true);
        // At x 0.35 the eye-height probe meets the block face at x 0 after 23 steps of 1/64, about
        // 0.36. Less the 0.1 margin, that leaves about 0.26 of the 0.30 shift that 20 degrees
        // wants, so asin(0.26 / 0.87) gives about 17 degrees.
        float angle = tick(10);
        assertTrue(angle > 10.0F && angle < 20.0F, "limited: " + angle);
        assertTrue(client.player.getEyePosition().x > 0.05D);
    }

    @Test
    void crouchingProbeSeesLowCover() throws Exception {
        for (String lower : new String[] {"true", "false"}) {
            leanRight("", "[leaning]\nlowerWallProbeWhileCrouching = " + lower + "\n", 0.25D, 0);
            a.setPose(Pose.CROUCHING);
            server.overworld().setSolid(-1, 64, 0, true);
            // The cover block spans y 64 to 65. With the flag on, the probe runs at 64.9, meets
            // the block and cuts the lean. With it off, the probe runs at the crouching eye above
            // the block, and the full 20 is reached.
            float angle = tick(10);
            assertEquals(lower.equals("false"), angle == 20.0F, "lower " + lower + ": " + angle);
        }
    }
}
