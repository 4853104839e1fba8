package com.brarira.leaningornot.client;

import java.util.Map;
import java.util.WeakHashMap;

import com.brarira.leaningornot.config.LeaningOrNotConfig;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Lean angles of the players this client renders: the local player's from its own lean, remote
 * players' from the server's sync messages.
 */
public final class ClientLeaningData {
    /**
     * The body's y when crouching, in model pixels: the deepest the upper body drops.
     */
    private static final float CROUCH_BODY_DROP = 3.2F;

    /**
     * The view turns about the hips, this far above the feet.
     */
    static final double HIP_HEIGHT = 0.75D;

    private static final Map<Player, Float> LEAN_ANGLES = new WeakHashMap<>();

    private ClientLeaningData() {
    }

    public static void applyLeaningRemote(AbstractClientPlayer player, float angle) {
        LEAN_ANGLES.put(player, angle);
        // The view offset stays as LeanViewSyncMessage set it.
        setLeanOffsets(player, getOffset(player, "lon$getViewOffset"), getRenderOffset(getViewOffset(player, angle)));
    }

    public static void stopLeaningRemote(AbstractClientPlayer player) {
        LEAN_ANGLES.remove(player);
        setLeanOffsets(player, getOffset(player, "lon$getViewOffset"), Vec3.ZERO);
    }

    static void setLocalLeanAngle(Player player, float angle) {
        LEAN_ANGLES.put(player, angle);
    }

    /**
     * The lean angle, positive to the right, or 0 for a player who is not leaning.
     */
    public static float getRenderLeanAngle(AbstractClientPlayer player) {
        Float angle = LEAN_ANGLES.get(player);
        return angle == null ? 0.0F : angle;
    }

    /**
     * Pixels the upper body drops: none up to the start angle, then linearly to the crouch drop at
     * the end angle. A crouching body is already down.
     */
    public static float getUpperBodyDropPixels(AbstractClientPlayer player, float leanAngle) {
        float start = LeaningOrNotConfig.COMMON.thirdPersonBodyDropStartAngle.get().floatValue();
        float end = LeaningOrNotConfig.COMMON.thirdPersonBodyDropEndAngle.get().floatValue();
        float angle = Math.abs(leanAngle);
        if (player.isCrouching() || angle <= start) {
            return 0.0F;
        }
        if (angle >= end) {
            return CROUCH_BODY_DROP;
        }
        return CROUCH_BODY_DROP * (angle - start) / (end - start);
    }

    /**
     * The view turned about the hips by the angle: r·sin(angle) along the player's right and
     * r·(1 − cos(angle)) down, with r from the hips to the eye.
     */
    static Vec3 getViewOffset(Player player, float angle) {
        double radius = player.getEyeHeight() - HIP_HEIGHT;
        double radians = angle * Mth.DEG_TO_RAD;
        return getRight(player).scale(radius * Math.sin(radians)).add(0.0D, -radius * (1.0D - Math.cos(radians)), 0.0D);
    }

    /**
     * The render offset, also the collision offset, is half of the view's horizontal part.
     */
    static Vec3 getRenderOffset(Vec3 viewOffset) {
        return new Vec3(viewOffset.x, 0.0D, viewOffset.z).scale(0.5D);
    }

    /**
     * The player's right: it looks along (-sin yaw, 0, cos yaw).
     */
    static Vec3 getRight(Player player) {
        double yaw = player.getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
    }

    // The offsets live in EntityMixin and are reached by reflection, as the other files do.
    static void setLeanOffsets(Player player, Vec3 viewOffset, Vec3 renderOffset) {
        try {
            player.getClass().getMethod("lon$setLeanOffsets", Vec3.class, Vec3.class).invoke(player, viewOffset, renderOffset);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    static Vec3 getOffset(Player player, String getter) {
        try {
            Vec3 offset = (Vec3) player.getClass().getMethod(getter).invoke(player);
            return offset == null ? Vec3.ZERO : offset;
        } catch (ReflectiveOperationException ignored) {
            return Vec3.ZERO;
        }
    }
}
