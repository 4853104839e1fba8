/*
 * Sends lean and collision messages from A's client and checks what the server keeps and what B's
 * client, which tracks A, receives. It covers clamped and refused angles, offsets cleared of
 * non-finite parts, a forbidden lean ended by the server tick, logout, and a bullet spawned at the
 * leaned eye.
 */
package com.brarira.leaningornot;

import static com.brarira.leaningornot.TestHost.assertVec;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarira.leaningornot.client.ClientLeaningData;
import com.brarira.leaningornot.network.LeanCollisionMessage;
import com.brarira.leaningornot.network.LeanMessage;
import com.brarira.leaningornot.server.ServerLeaningData;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LeanServerTest {
    private MinecraftServer server;
    private ServerPlayer a;
    private AbstractClientPlayer aOnB;

    @BeforeEach
    void start() throws Exception {
        TestHost.boot("", "");
        server = new MinecraftServer();
        a = server.addPlayer("A", 0.5D, 64.0D, 0.5D, true);
        aOnB = (AbstractClientPlayer) server.getClient(server.addPlayer("B", 3.5D, 64.0D, 0.5D, true)).level.getEntity(a.getId());
    }

    private float lean(float angle) {
        // Every message claims RIGHT; the helper returns the angle B renders for A.
        server.getClient(a).execute(() -> PacketDistributor.sendToServer(new LeanMessage(LeanDirection.RIGHT, true, angle)));
        return ClientLeaningData.getRenderLeanAngle(aOnB);
    }

    private void report(Vec3 collision, Vec3 view) {
        server.getClient(a).execute(() -> PacketDistributor.sendToServer(new LeanCollisionMessage(collision, view)));
    }

    private static Vec3 eyeOffset(Entity entity) {
        // getEyePosition at partial 0 starts from the old position, so subtracting that position
        // and the eye height leaves the view offset the entity holds.
        return entity.getEyePosition(0.0F).add(-entity.xo, -entity.yo - entity.getEyeHeight(), -entity.zo);
    }

    @Test
    void leanReachesTrackersByTheServersRules() {
        assertEquals(25.0F, lean(25.0F));
        // The sender's own client gets no sync back.
        assertEquals(0.0F, ClientLeaningData.getRenderLeanAngle(server.getClient(a).player), "not the sender");
        assertEquals(0.0F, lean(Float.NaN));
        assertEquals(LeanDirection.NONE, ServerLeaningData.getDirection(a));
        assertEquals(30.0F, lean(90.0F), "the larger of 20 and 30");
        assertEquals(-10.0F, lean(-10.0F));
        // The message still says RIGHT, so the server takes the direction from the angle's sign,
        // and −10 gives LEFT.
        assertEquals(LeanDirection.LEFT, ServerLeaningData.getDirection(a));
        a.setSprinting(true);
        assertEquals(0.0F, lean(25.0F));
        a.setSprinting(false);
        a.setOnGround(false);
        assertEquals(0.0F, lean(25.0F));
    }

    @Test
    void collisionReportIsSanitizedAppliedAndRelayed() throws Exception {
        report(new Vec3(0.8D, 5.0D, 0.0D), new Vec3(0.0D, 0.0D, 2.0D));
        // The reported collision offset 0.8 comes back as 0.4 with its y of 5 dropped, and the
        // view offset of length 2 comes back as 0.75. B's copy of A gets the same view offset.
        assertVec(0.4D, 0.0D, 0.0D, (Vec3) TestHost.call(a, "lon$getHitboxOffset"));
        assertVec(0.0D, 0.0D, 0.75D, (Vec3) TestHost.call(a, "lon$getViewOffset"));
        assertVec(0.0D, 0.0D, 0.75D, eyeOffset(aOnB));
        // NaN and infinite parts reset both offsets to zero, on the server and on B.
        report(new Vec3(Double.NaN, 0.0D, 0.0D), new Vec3(0.0D, Double.POSITIVE_INFINITY, 0.0D));
        assertVec(0.0D, 0.0D, 0.0D, (Vec3) TestHost.call(a, "lon$getHitboxOffset"));
        assertVec(0.0D, 0.0D, 0.0D, eyeOffset(aOnB));
        a.setSprinting(true);
        // While sprinting is not allowed, the report leaves the view offset at zero.
        report(new Vec3(0.2D, 0.0D, 0.0D), new Vec3(0.3D, 0.0D, 0.0D));
        assertVec(0.0D, 0.0D, 0.0D, (Vec3) TestHost.call(a, "lon$getViewOffset"));
    }

    @Test
    void serverTickEndsAForbiddenLeanAndNewTrackersGetTheViewOffset() throws Exception {
        lean(20.0F);
        report(new Vec3(0.1D, 0.0D, 0.0D), new Vec3(0.3D, 0.0D, 0.0D));
        // C starts tracking A only after the report, yet still gets the 0.3 view offset.
        AbstractClientPlayer aOnC = (AbstractClientPlayer) server.getClient(server.addPlayer("C", 0.5D, 64.0D, 3.5D, true)).level.getEntity(a.getId());
        assertVec(0.3D, 0.0D, 0.0D, eyeOffset(aOnC));
        a.setOnGround(false);
        // One server tick with A airborne ends the lean: the direction, the hitbox offset, and B's
        // angle and eye offset all return to zero.
        server.tick();
        assertEquals(LeanDirection.NONE, ServerLeaningData.getDirection(a));
        assertVec(0.0D, 0.0D, 0.0D, (Vec3) TestHost.call(a, "lon$getHitboxOffset"));
        assertEquals(0.0F, ClientLeaningData.getRenderLeanAngle(aOnB));
        assertVec(0.0D, 0.0D, 0.0D, eyeOffset(aOnB));
    }

    @Test
    void logoutClearsTheLean() {
        lean(20.0F);
        server.removePlayer(a);
        assertEquals(LeanDirection.NONE, ServerLeaningData.getDirection(a));
    }

    @Test
    void taczBulletStartsAtTheLeanedEyeOfItsLivingShooter() {
        report(Vec3.ZERO, new Vec3(-0.3D, 0.0D, 0.0D));
        EntityKineticBullet bullet = new EntityKineticBullet(server.overworld(), a);
        server.overworld().addFreshEntity(bullet);
        // A bullet with A as its living owner moves to A's leaned eye, 0.5 − 0.3 = 0.2 at y 65.62.
        assertVec(0.2D, 65.62D, 0.5D, bullet.position());
        EntityKineticBullet ownerless = new EntityKineticBullet(server.overworld(), a);
        ownerless.setOwner(null);
        server.overworld().addFreshEntity(ownerless);
        Projectile other = new Projectile(server.overworld()) { };
        other.setOwner(a);
        other.setPos(0.5D, 65.0D, 0.5D);
        server.overworld().addFreshEntity(other);
        // Without an owner the bullet keeps the spot its constructor gave, y 65.52, with no lean;
        // a plain projectile keeps the position it was given.
        assertVec(0.5D, 65.52D, 0.5D, ownerless.position());
        assertVec(0.5D, 65.0D, 0.5D, other.position());
    }
}
