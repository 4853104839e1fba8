package com.brarira.leaningornot.server;

import com.brarira.leaningornot.LeanDirection;
import com.brarira.leaningornot.config.LeaningOrNotConfig;
import com.brarira.leaningornot.network.LeanSyncMessage;
import com.brarira.leaningornot.network.LeanViewSyncMessage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "leaningornot")
public final class LeaningOrNotServerEvents {
    private LeaningOrNotServerEvents() {
    }

    /**
     * Handle player tick. If the player should not be allowed to lean, lean state will be cleared
     * @param event the player tick event
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        // Only players who are currently leaning are checked, so non-leaning players cost one
        // lookup per tick.
        if (event.getEntity() instanceof ServerPlayer player && ServerLeaningData.getDirection(player) != LeanDirection.NONE) {
            boolean sprintLeanBlocked = player.isSprinting() && !LeaningOrNotConfig.COMMON.allowLeanWhileSprinting.get();
            boolean airLeanBlocked = !player.onGround() && !LeaningOrNotConfig.COMMON.allowAirLeaning.get();
            // Either blocked condition ends the lean on the server and then tells trackers, so
            // server state changes before anyone is notified.
            if (sprintLeanBlocked || airLeanBlocked) {
                ServerLeaningData.clear(player);
                resetLeanOffsets(player);
                // Trackers get a NONE direction with a zero amount, and separately a zero view
                // offset, so both the pose and the camera shift are reset.
                PacketDistributor.sendToPlayersTrackingEntity(
                        player,
                        new LeanSyncMessage(player.getId(), LeanDirection.NONE, false, 0.0F)
                );
                syncViewOffsetToTrackingPlayers(player, Vec3.ZERO);
            }
        }
    }

    /**
     * Handle start tracking. Sends the player who has started tracking another player the tracked player's view offset
     * @param event the start tracking event
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer trackingPlayer && event.getTarget() instanceof ServerPlayer trackedPlayer) {
            // A newly tracking player has missed earlier syncs, so it gets the tracked player's
            // current offset once here.
            PacketDistributor.sendToPlayer(trackingPlayer, new LeanViewSyncMessage(trackedPlayer.getId(), getViewOffset(trackedPlayer)));
        }
    }

    /**
     * Handle player logged out, removes lean state
     * @param event the event
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Lean state is cleared on logout so a stale direction is not left behind for that
            // player.
            ServerLeaningData.clear(player);
        }
    }

    /**
     * Resets a player's lean offsets to zero
     * @param player the player
     */
    private static void resetLeanOffsets(ServerPlayer player) {
        try {
            // If the player class has no such method, the reset is skipped without error.
            player.getClass().getMethod("lon$setLeanOffsets", Vec3.class, Vec3.class, Vec3.class)
                    .invoke(player, Vec3.ZERO, Vec3.ZERO, Vec3.ZERO);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Get view offset from a player
     * @param player the player
     * @return the view offset, if found, otherwise Vec3.ZERO
     */
    private static Vec3 getViewOffset(ServerPlayer player) {
        try {
            Vec3 offset = (Vec3) player.getClass().getMethod("lon$getViewOffset").invoke(player);
            // A missing or null offset is sent as zero, so a new tracker never receives a null
            // vector.
            return offset == null ? Vec3.ZERO : offset;
        } catch (ReflectiveOperationException ignored) {
            return Vec3.ZERO;
        }
    }

    /**
     * Sync a player's view offset
     * @param player the player
     * @param viewOffset the view offset
     */
    private static void syncViewOffsetToTrackingPlayers(ServerPlayer player, Vec3 viewOffset) {
        PacketDistributor.sendToPlayersTrackingEntity(
                player,
                new LeanViewSyncMessage(player.getId(), viewOffset)
        );
    }
}
