package com.brarira.leaningornot.client;

import java.util.Map;
import java.util.WeakHashMap;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;
import com.brarira.leaningornot.LeanDirection;
import com.brarira.leaningornot.config.LeaningOrNotConfig;
import com.brarira.leaningornot.network.LeanCollisionMessage;
import com.brarira.leaningornot.network.LeanMessage;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * The local player's lean: keys, hold or toggle, Alt incremental lean, the wall probe, the lean
 * speed, the offsets and the messages to the server.
 */
@EventBusSubscriber(modid = "leaningornot", value = Dist.CLIENT)
public final class LeaningOrNotClientEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final KeyMapping LEAN_LEFT = new KeyMapping("key.leaningornot.lean_left", InputConstants.KEY_Z, "key.categories.leaningornot");
    public static final KeyMapping LEAN_RIGHT = new KeyMapping("key.leaningornot.lean_right", InputConstants.KEY_C, "key.categories.leaningornot");

    /**
     * Degrees the Alt target moves each tick that a lean key is held.
     */
    private static final float INCREMENTAL_STEP = 1.0F;

    /**
     * Degrees the angle moves each tick at a leanSpeed of 1.
     */
    private static final float LEAN_RATE = 5.0F;

    /**
     * One-block cover height: the crouching probe runs just under one block above the feet.
     */
    private static final double COVER_PROBE_HEIGHT = 0.9D;

    /**
     * The view stops this far short of the first solid block; the probe steps by PROBE_STEP.
     */
    private static final double WALL_MARGIN = 0.1D;
    private static final double PROBE_STEP = 1.0D / 64.0D;

    private static final Map<LocalPlayer, LeanState> STATES = new WeakHashMap<>();

    private LeaningOrNotClientEvents() {
    }

    private static final class LeanState {
        private int toggledSide;
        private boolean incremental;
        private float incrementalTarget;
        private float angle;
    }

    @EventBusSubscriber(modid = "leaningornot", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModBusEvents {
        private ModBusEvents() {
        }

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(LEAN_LEFT);
            event.register(LEAN_RIGHT);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        LeanState state = STATES.computeIfAbsent(player, key -> new LeanState());
        LeaningOrNotConfig.Common common = LeaningOrNotConfig.COMMON;
        int held = (LEAN_RIGHT.isDown() ? 1 : 0) - (LEAN_LEFT.isDown() ? 1 : 0);
        float target;
        if (Screen.hasAltDown()) {
            // Incremental lean starts from the current angle and keeps what it reached.
            if (!state.incremental) {
                state.incremental = true;
                state.incrementalTarget = state.angle;
            }
            float maximum = common.incrementalLeanAngle.get().floatValue();
            state.incrementalTarget = Mth.clamp(state.incrementalTarget + held * INCREMENTAL_STEP, -maximum, maximum);
            target = state.incrementalTarget;
            // Presses while Alt is held do not toggle.
            while (LEAN_LEFT.consumeClick() || LEAN_RIGHT.consumeClick()) {
                continue;
            }
        } else {
            state.incremental = false;
            while (LEAN_LEFT.consumeClick()) {
                state.toggledSide = state.toggledSide == -1 ? 0 : -1;
            }
            while (LEAN_RIGHT.consumeClick()) {
                state.toggledSide = state.toggledSide == 1 ? 0 : 1;
            }
            int side = LeaningOrNotConfig.CLIENT.holdLean.get() ? held : state.toggledSide;
            target = side * common.normalLeanAngle.get().floatValue();
        }

        // The server refuses these leans without telling the leaner, so they end here too.
        boolean sprintLeanBlocked = player.isSprinting() && !common.allowLeanWhileSprinting.get();
        boolean airLeanBlocked = !player.onGround() && !common.allowAirLeaning.get();
        if (sprintLeanBlocked || airLeanBlocked) {
            state.toggledSide = 0;
            state.incrementalTarget = 0.0F;
            target = 0.0F;
        }

        target = limitByWall(player, target, common.lowerWallProbeWhileCrouching.get());
        float step = LEAN_RATE * common.leanSpeed.get().floatValue();
        float previousAngle = state.angle;
        state.angle += Mth.clamp(target - state.angle, -step, step);
        ClientLeaningData.setLocalLeanAngle(player, state.angle);

        Vec3 viewOffset = ClientLeaningData.getViewOffset(player, state.angle);
        ClientLeaningData.setLeanOffsets(player, viewOffset, ClientLeaningData.getRenderOffset(viewOffset));
        if (state.angle != previousAngle) {
            LeanDirection direction = state.angle < 0.0F
                    ? LeanDirection.LEFT
                    : state.angle > 0.0F ? LeanDirection.RIGHT : LeanDirection.NONE;
            if (LeaningOrNotConfig.CLIENT.debugLogging.get()) {
                LOGGER.info("Lean {} from {} to {} degrees", direction, previousAngle, state.angle);
            }
            PacketDistributor.sendToServer(new LeanMessage(direction, state.angle != 0.0F, state.angle));
            PacketDistributor.sendToServer(new LeanCollisionMessage(ClientLeaningData.getOffset(player, "lon$getHitboxOffset"), viewOffset));
        }
    }

    /**
     * Cuts the target so that the view's sideways shift stops short of the first solid block on
     * the lean side, probed at eye height or, crouching, at one-block cover height.
     */
    private static float limitByWall(LocalPlayer player, float target, boolean lowerWhileCrouching) {
        if (target == 0.0F) {
            return target;
        }
        double radius = player.getEyeHeight() - ClientLeaningData.HIP_HEIGHT;
        double wanted = radius * Math.sin(Math.abs(target) * Mth.DEG_TO_RAD);
        double probeY = player.isCrouching() && lowerWhileCrouching ? player.getY() + COVER_PROBE_HEIGHT : player.getEyeY();
        Vec3 side = ClientLeaningData.getRight(player).scale(Math.signum(target));
        for (double distance = 0.0D; distance <= wanted + WALL_MARGIN; distance += PROBE_STEP) {
            Vec3 point = new Vec3(player.getX(), probeY, player.getZ()).add(side.scale(distance));
            if (!player.level().noCollision(player, AABB.ofSize(point, 1.0E-3D, 1.0E-3D, 1.0E-3D))) {
                double allowed = Math.max(0.0D, distance - WALL_MARGIN);
                if (allowed >= wanted) {
                    return target;
                }
                return Math.signum(target) * (float) Math.toDegrees(Math.asin(allowed / radius));
            }
        }
        return target;
    }
}
