/*
 * Server-to-client payload carrying a remote player's entity id, direction, leaning flag and
 * angle. On the client, handle finds the entity in the current level. It skips the entity if it is
 * missing, not a client player, or the local player. Otherwise it starts the remote lean at the
 * sent angle or stops it. The direction is sent but not read by handle.
 */
package com.brarira.leaningornot.network;

import com.mojang.logging.LogUtils;
import com.brarira.leaningornot.LeanDirection;
import com.brarira.leaningornot.client.ClientLeaningData;
import com.brarira.leaningornot.config.LeaningOrNotConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class LeanSyncMessage implements CustomPacketPayload {
    public static final Type<LeanSyncMessage> TYPE = new Type<>(LeaningOrNotNetworkWrapper.id("lean_sync"));
    public static final StreamCodec<FriendlyByteBuf, LeanSyncMessage> STREAM_CODEC =
            StreamCodec.ofMember(LeanSyncMessage::encode, LeanSyncMessage::decode);

    public final int entityId;
    public final LeanDirection direction;
    public final boolean isLeaning;
    public final float angle;

    public LeanSyncMessage(int entityId, LeanDirection direction, boolean isLeaning, float angle) {
        this.entityId = entityId;
        this.direction = direction;
        this.isLeaning = isLeaning;
        this.angle = angle;
    }

    @Override
    public Type<LeanSyncMessage> type() {
        return TYPE;
    }

    /**
     * The entity id is a VarInt; the write order must match decode.
     */
    public static void encode(LeanSyncMessage msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.entityId);
        buf.writeEnum(msg.direction);
        buf.writeBoolean(msg.isLeaning);
        buf.writeFloat(msg.angle);
    }

    public static LeanSyncMessage decode(FriendlyByteBuf buf) {
        return new LeanSyncMessage(buf.readVarInt(), buf.readEnum(LeanDirection.class), buf.readBoolean(), buf.readFloat());
    }

    public static void handle(LeanSyncMessage msg, IPayloadContext ctx) {
        ClientLevel world = Minecraft.getInstance().level;
        // Messages arriving with no loaded level are dropped.
        if (world == null) return;
        Entity entity = world.getEntity(msg.entityId);
        
        if(LeaningOrNotConfig.CLIENT.debugLogging.get())
            LogUtils.getLogger().info("Received lean sync for entity {}, found: {}", msg.entityId, entity != null);
        
        if (entity instanceof AbstractClientPlayer player) {
            // Skip updating local player
            if (player == Minecraft.getInstance().player) {
                return;
            }
            
            if(LeaningOrNotConfig.CLIENT.debugLogging.get())
                LogUtils.getLogger().info("Applying lean to remote player: {}, leaning: {}", player.getName().getString(), msg.isLeaning);
            
            // Apply lean on the client
            if (msg.isLeaning) {
                ClientLeaningData.applyLeaningRemote(player, msg.angle);
            } else {
                ClientLeaningData.stopLeaningRemote(player);
            }
        }
    }
}
